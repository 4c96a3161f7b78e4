/*
 * Provides a base for a banner carousel: a ViewPager of banner images with a row of dots and an
 * edit button. Subclasses supply the layout, the editor activity class and fillBanners, which
 * turns mDisplayBanners into image and dot views. setBanners parses a JSON array into all banners
 * and visible banners, then posts fillBanners. It then starts a loop that advances one page every
 * LOOP_DELAY_MS. The edit button sends the full list to the editor; a RESULT_OK reply runs back
 * through setBanners and is forwarded to the host activity, which must implement
 * OnBannerEditReturnListener.
 */
package com.unicom.zing.qrgo.fragments.decorate;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.decorate.banner.BannerActivity;
import com.unicom.zing.qrgo.adapter.SimplePageAdapter;
import com.unicom.zing.qrgo.entities.decorate.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.apache.commons.lang3.StringUtils;

public abstract class HomepageBannerFragment extends Fragment{

    // Fragment中的元素
    protected ViewPager mBannersViewPager;
    protected ViewGroup mDotsArea;
    protected ViewGroup mBtnBannerEditor;
    protected ImageView mBannerEditorIco;
    protected TextView mBannerEditorText;

    // 保存Banner View和对应的小圆点View
    protected List<ImageView> mBannersView = new ArrayList<ImageView>();
    /**
     * These two lists are parallel by index: dot i belongs to banner view i, and onPageSelected
     * relies on that.
     */
    protected List<ImageView> mDotsView = new ArrayList<ImageView>();
    // Banner轮播形式的Adapter
    protected SimplePageAdapter mBannersAdapter;
    //Banner的滑动监听
    protected ViewPager.OnPageChangeListener mBannerChangeListener;

    // Banner页面编辑的回调
    protected static final int BANNER_EDIT_REQUEST_CODE = 123456;
    // Banner自动滚动之间的时间间隔
    protected static final long LOOP_DELAY_MS = 3000;

    // Banner页面编辑返回数据的Fragment响应
    public interface OnBannerEditReturnListener {
        public void onBannerEditReturn(String data);
    }
    // Fragment内部保存实例化的Activity
    public OnBannerEditReturnListener context;

    // 保存的Banner相关信息
    protected List<Banner> mBanners = new ArrayList<Banner>();
    /**
     * Holds the banners whose hideFlag is not "1", in their original order; only these get views.
     */
    protected List<Banner> mDisplayBanners = new ArrayList<Banner>();

    // Page的ID和Module的ID
    protected String mPageId;
    protected String mModuleId;

    // Handler
    protected Handler mHandler = new Handler();
    /**
     * This handler is kept separate so that removeCallbacks on it cancels only the auto-scroll
     * chain. Both handlers bind to the Looper of the thread that constructs the fragment.
     */
    protected Handler mLoopHandler = new Handler();
    protected FinalBitmap mFinalBitmap= FinalBitmap.create(QRGApplication.getContext());

    // 声明View的结构
    public abstract int getContentViewId();
    // 声明在View中填入Banner视图的操作
    protected abstract void fillBanners();
    // 获取Banner详细编辑页面对应的Activity
    public abstract Class<? extends BannerActivity> getBannerEditorClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that initView looks up; otherwise the later calls on
        // those fields fail with NullPointerException.
        View v = inflater.inflate(getContentViewId(), container, false);
        initView(v);
        initFunction();
        return v;
    }

    protected void initFunction(){
        mBtnBannerEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens only after setPageId and setModuleId have given non-blank
                // values; before that, a click does nothing.
                if (!StringUtils.isBlank(mPageId) && !StringUtils.isBlank(mModuleId)) {
                    Intent intent = new Intent(HomepageBannerFragment.this.getActivity(), getBannerEditorClass());
                    // The full list is sent, hidden banners included, so the editor sees every
                    // entry.
                    intent.putExtra("data", JSON.toJSONString(mBanners));
                    intent.putExtra("pageId", mPageId);
                    intent.putExtra("moduleId", mModuleId);
                    // Calling the fragment's own startActivityForResult routes the reply to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, BANNER_EDIT_REQUEST_CODE);
                }
            }
        });
    }

    protected void initView(View v){
        mBannersViewPager = (ViewPager) v.findViewById(R.id.banners_area);
        mDotsArea = (ViewGroup) v.findViewById(R.id.dots_area);
        mBtnBannerEditor = (ViewGroup) v.findViewById(R.id.btn_banner_edit);
        mBannerEditorIco = (ImageView) v.findViewById(R.id.banner_editor_ico);
        mBannerEditorText = (TextView) v.findViewById(R.id.banner_editor_text);

        mBannersAdapter = new SimplePageAdapter(getActivity(), mBannersView, true);
        mBannersViewPager.setAdapter(mBannersAdapter);

        mBannerChangeListener = getBannerChangeListener();
        mBannersViewPager.setOnPageChangeListener(mBannerChangeListener);
    }

    /**
     * Setting a new adapter makes the ViewPager rebuild its pages from scratch instead of keeping
     * pages it instantiated for the old views.
     */
    protected void clearAllViews(){
        mBannersView.clear();
        mDotsView.clear();
        mDotsArea.removeAllViews();

        mBannersAdapter = new SimplePageAdapter(getActivity(), mBannersView, true);
        mBannersViewPager.setAdapter(mBannersAdapter);
        mBannersAdapter.notifyDataSetChanged();
    }

    // 设置本View展示的数据
    public void setBanners(String banners) {
        // 先去除所有按钮的如循环操作
        mLoopHandler.removeCallbacks(mLoopRunnable);

        // 获取JSON数组
        List<Map> bannerList = JSON.parseArray(banners, Map.class);
        // 数据封装到对应的变量中 - 保存所有Banner
        mBanners.clear();
        // Each field is copied by key, so a key missing from the JSON leaves that field null.
        for (Map<String, String> banner : bannerList) {
            Banner tmpBanner = new Banner();
            tmpBanner.setGoodsId(banner.get("goodsId"));
            tmpBanner.setGoodsName(banner.get("goodsName"));
            tmpBanner.setImgSrc(banner.get("imgSrc"));
            tmpBanner.setImgLink(banner.get("imgLink"));
            tmpBanner.setHideFlag(banner.get("hideFlag"));
            tmpBanner.setImgTitle(banner.get("imgTitle"));
            mBanners.add(tmpBanner);
        }
        // 数据封装到对应的变量中 - 保存展示出来的Banner
        mDisplayBanners.clear();
        for (Banner banner : mBanners) {
            // A null hideFlag counts as visible. For example, flags "0", "1" and null keep the
            // first and third banners.
            if (!"1".equals(banner.getHideFlag())) {
                mDisplayBanners.add(banner);
            }
        }

        // 执行在View中填入Banner视图的操作
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fillBanners();
                // 设置轮播栏到中间位置
                mBannersViewPager.setCurrentItem(mDisplayBanners.size() * 1000, false);
            }
        });
        // 开启自动滚动
        mLoopHandler.postDelayed(mLoopRunnable, LOOP_DELAY_MS);
    }

    // Banner自动轮播的方法
    protected Runnable mLoopRunnable=new Runnable() {
        @Override
        public void run() {
            Log.i("mLoopRunnable","mBannersViewPager");
            // Each run schedules the next one, so the chain stops by itself when fewer than two
            // banners are visible. A single removeCallbacks also ends it.
            if(mDisplayBanners.size() > 1 && mBannersAdapter!=null) {
                // Keeps counting upward; the modulo in onPageSelected maps the growing position
                // back to a banner index.
                mBannersViewPager.setCurrentItem(mBannersViewPager.getCurrentItem() + 1);
                mLoopHandler.postDelayed(mLoopRunnable, LOOP_DELAY_MS);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the edit request is handled, and its data is applied locally
        // before being passed to the host.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BANNER_EDIT_REQUEST_CODE) {
                String returnData = data.getStringExtra("data");
                this.setBanners(returnData);
                // context was set in onAttach, so it is the host activity.
                context.onBannerEditReturn(data.getStringExtra("data"));

                // 设置修改后按钮的样式
                mBannerEditorIco.setVisibility(View.GONE);
                mBannerEditorText.setText("已修改");
                mBannerEditorText.setTextColor(0xffff9133);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending advance so the loop does not keep running after the fragment is
        // destroyed.
        mLoopHandler.removeCallbacks(mLoopRunnable);
        super.onDestroy();
    }

    // 展示Banner的ViewPager滚动时的响应事件
    protected ViewPager.OnPageChangeListener getBannerChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 根据当前页面更新小圆点的透明度
                for (int i = 0; i < mDotsView.size(); i++) {
                    int pos = position;
                    if (mBannersView.size() > 1) {
                        pos = position % mBannersView.size();
                    }
                    if (i == pos) {
                        mDotsView.get(i).setAlpha(1.0f);
                    } else {
                        mDotsView.get(i).setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    // 获取和设置页面的ID
    public String getPageId() {
        return mPageId;
    }
    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    // 获取和设置Module的ID
    public String getModuleId() {
        return mModuleId;
    }
    public void setModuleId(String moduleId) {
        this.mModuleId = moduleId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // Attaching to an activity that does not implement the listener fails here with a
            // clearer message, instead of failing later when an edit result arrives.
            context = (OnBannerEditReturnListener) activity;
        }catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBannerEditReturnListener");
        }
    }
}
