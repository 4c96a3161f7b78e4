/*
 * Edits a page module's banner list. The launching Intent supplies page and module ids plus a JSON
 * array of banners, and initData turns that array into Banner objects in mBanners. Subclasses
 * choose the layout and the grid adapter. Dragging in the grid reorders mBanners, and submitting
 * posts the list to the backend as an edit option. On success the activity finishes with RESULT_OK
 * and the banner JSON in the "data" extra; back, or missing ids, finish with RESULT_CANCELED.
 */
package com.unicom.zing.qrgo.activities.decorate.banner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.decorate.BannerAdapter;
import com.unicom.zing.qrgo.entities.decorate.Banner;
import com.unicom.zing.qrgo.util.ShowGuide;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class BannerActivity extends BaseActivity {

    /**
     * Shared working list: it is filled from the Intent, passed to the subclass adapter, reordered
     * by drags and serialized on submit.
     */
    protected List<Banner> mBanners = new ArrayList<>();
    protected String mPageId;
    protected String mModuleId;
    protected Button mBtnSubmit;
    protected ImageView mBtnBack;
    protected TextView mTitle;
    protected BannerAdapter mBannerAdapter;
    protected DragGridView mBannerGrid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes from the subclass, so getContentViewId must return a layout that holds
        // the banner_list, btn_submit, btn_back and txt_title views that findViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        init();
    }

    /**
     * Order matters here. initData writes to mTitle, so the views must be found first.
     * initFunction builds the adapter over mBanners, so the data must already be parsed.
     */
    private void init() {
        findViews();
        initData();
        initFunction();
    }

    private void initData() {
        mTitle.setText("banner编辑");
        mPageId = getIntent().getStringExtra("pageId");
        mModuleId = getIntent().getStringExtra("moduleId");

        String dataStr = getIntent().getStringExtra("data");
        // Each array element becomes a Map of string fields, and the keys read below must match
        // the ones the caller wrote.
        List<Map> list = JSON.parseArray(dataStr,Map.class);

        mBanners.clear();
        for(Map<String , String > m : list){
            Banner banner = new Banner();
            banner.setGoodsId(m.get("goodsId"));
            banner.setGoodsName(m.get("goodsName"));
            banner.setImgSrc(m.get("imgSrc"));
            banner.setImgLink(m.get("imgLink"));
            banner.setHideFlag(m.get("hideFlag"));
            banner.setImgTitle(m.get("imgTitle"));
            mBanners.add(banner);
        }


        ShowGuide guide = new ShowGuide(this);
        // The guide key follows the layout, so the simple and standard screens each get their own
        // guide.
        if (R.layout.aty_decorate_banner_simple == getContentViewId()) {
            guide.showGuideShader("bannerSimple");
        } else {
            guide.showGuideShader("bannerStandard");
        }

    }

    private void findViews() {
        mBannerGrid = (DragGridView) findViewById(R.id.banner_list);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mTitle = (TextView) findViewById(R.id.txt_title);
    }

    protected void initFunction() {
        mBannerAdapter = getBannerAdapter();
        mBannerGrid.setAdapter(mBannerAdapter);
        mBannerAdapter.sortData();

        mBannerGrid.setOnChangeListener(new DragGridView.OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                // Moves the dragged banner so the submitted order matches the grid. For example,
                // [A,B,C] with from 0 and to 2 becomes [B,C] after removal and [B,C,A] after
                // insertion.
                Banner b = mBanners.get(from);
                mBanners.remove(b);
                mBanners.add(to, b);
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBannerConfig();
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }

    protected void submitBannerConfig() {
        // Without both ids the save request cannot name a module, so the screen closes as
        // cancelled.
        if (StringUtils.isBlank(mPageId) || StringUtils.isBlank(mModuleId)) {
            showTip("无法完成请求");
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageId", mPageId);
        params.put("moduleId", mModuleId);
        // editOption is a JSON object that wraps the list, e.g. {"rollBanners":[...]}, while the
        // result extra set on success carries the bare array.
        params.put("editOption", getRequestBannerStr());

        BackendService service = new BackendService(this);
        service.showProgressDialog(true).parameters(params)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        Intent intent = new Intent();
                        intent.putExtra("data", getBannersStr());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // On failure the activity stays open, so the user can submit again.
                        super.onFailure(t, errorNo, strMsg);
                        showTip("请求失败");
                    }
                });
        service.post("xmas-ops/decorator/saveEditOption");
    }
    private String getRequestBannerStr() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("rollBanners", mBanners);
        return JSON.toJSONString(map);
    }

    private String getBannersStr() {
        return JSON.toJSONString(mBanners);
    }


    /**
     * Layout resource for the screen; initData also compares it with the simple layout to pick the
     * guide.
     */
    public abstract int getContentViewId();

    /**
     * Called once in initFunction, after mBanners has been filled from the Intent.
     */
    public abstract BannerAdapter getBannerAdapter();

}
