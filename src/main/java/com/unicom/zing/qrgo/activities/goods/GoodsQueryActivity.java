/*
 * Shows goods fetched from a backend query, split per category into promotion and common lists,
 * lets tabs switch between three categories, narrows the shown items by typed name text, and opens
 * a tapped item's detail page in WebBrowserActivity. getGoodsInfo fills six per-category lists,
 * setGoodsList copies one category's pair into promotionGoodsList and commonGoodsList, and
 * getDataSub narrows those two lists in place by name; the adapter is then refreshed with them.
 * curTypeFlag remembers the chosen category so that editing or clearing the search always rebuilds
 * from it. A touch listener, fed by this activity's own dispatchTouchEvent, slides the layTwo
 * header up or down on vertical swipes and moves the list's top margin to match, using header
 * heights measured in pre-draw listeners.
 */
package com.unicom.zing.qrgo.activities.goods;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.adapter.GoodsItemAdapter;
import com.unicom.zing.qrgo.entities.goods.Goods;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ClearEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品查询
 */
public class GoodsQueryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btn_left;
    private TextView title;
    private TextView btn_right;

    private TabLayout mTabGoodsType;

    /**
     * The six per-category lists start empty and are replaced as whole objects when a response
     * arrives; they are never filled in place.
     */
    private List<Goods> promotionPhoneList = new ArrayList<Goods>();// 热销手机列表
    private List<Goods> promotionNumCardList = new ArrayList<Goods>();// 热销号码列表
    private List<Goods> promotionNetCardList = new ArrayList<Goods>();// 热销上网卡
    /**
     * promotionGoodsList and commonGoodsList are the lists given to the adapter. They are only
     * cleared and refilled, never reassigned, so they stay the same instances for the life of the
     * activity.
     */
    private List<Goods> promotionGoodsList = new ArrayList<Goods>();// 热销商品

    private List<Goods> commonPhoneList = new ArrayList<Goods>();// 普通手机列表
    private List<Goods> commonNumCardList = new ArrayList<Goods>();// 普通号码列表
    private List<Goods> commonNetCardList = new ArrayList<Goods>();// 普通上网卡
    private List<Goods> commonGoodsList = new ArrayList<Goods>();// 普通商品

    /**
     * Holds the unfiltered copies while getDataSub refills the shown lists with matches only.
     */
    private List<Goods> promotionGoodsListTmp = new ArrayList<Goods>();// 只为筛选使用
    private List<Goods> commonGoodsListTmp = new ArrayList<Goods>();// 筛选使用

    /**
     * Category index 0, 1 or 2, matching the tab tags and the setGoodsList branches; set by
     * showSerResult and read by the search watcher.
     */
    private int curTypeFlag = 0;// 当前筛选类别（只为筛选使用）

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Created once when the class loads, under the app's own cache directory, and used as the disk
     * cache in the static ImageLoader configuration.
     */
    private static File cacheDir = StorageUtils.getOwnCacheDirectory(QRGApplication.getContext(), "imageloader/Cache");
    /**
     * ImageLoader 配置 <br/>
     */
    private static ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(QRGApplication.getContext()).threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5加密
            .tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100) // 缓存的文件数量
            .discCache(new UnlimitedDiscCache(cacheDir)).imageDownloader(new BaseImageDownloader(QRGApplication.getContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
            .writeDebugLogs().build();

    static {
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Items are cached in memory and on disk and drawn with rounded corners of radius 5; the
     * adapter receives these options together with the ImageLoader singleton that the static block
     * above initialised.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(5)).build();

    private ListView listView;
    private GoodsItemAdapter goodsItemAdapter;
    private RelativeLayout layTwo;
    private ClearEditText mSearchClearEditText;
    // 标题栏
    private RelativeLayout mHeadLay;
    // 无结果时图片
    private ImageView bg_no_goods;

    /**
     * Kept in a field and added to onTouchListeners in initViews, so it gets every touch event the
     * activity dispatches.
     */
    private MyOnTouchListener myOnTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_goods_query);
        // initViews must run before getViewHeight, because the pre-draw listeners need mHeadLay
        // and layTwo already found.
        initViews();
        getViewHeight();
        initPicLoadConfig();
        // handleSuccess calls goodsItemAdapter, so the adapter created on the next line must exist
        // by the time the response callback runs.
        getGoodsInfo();
        goodsItemAdapter = new GoodsItemAdapter(this, promotionGoodsList, commonGoodsList, imageLoader, options);
        listView.setAdapter(goodsItemAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 12 rows and 7 visible, hasSecondPage becomes true; the touch
                // listener only tracks swipes when this is true or the header is already hidden.
                if (totalItemCount > visibleItemCount) {
                    hasSecondPage = true;
                } else {
                    hasSecondPage = false;
                }
            }
        });
    }

    private void initViews() {
        findViews();
        // The tags 0, 1 and 2 come back in onTabSelected as the goodsType for showSerResult, so
        // tab order must match the setGoodsList branches.
        mTabGoodsType.addTab(mTabGoodsType.newTab().setText("手机").setTag(0));
        mTabGoodsType.addTab(mTabGoodsType.newTab().setText("号卡").setTag(1));
        mTabGoodsType.addTab(mTabGoodsType.newTab().setText("上网卡").setTag(2));
        mTabGoodsType.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getTag returns an Object, so the cast unboxes the stored Integer.
                showSerResult((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        title.setText("商品查询");
        btn_right.setText("筛选");
        // The filter button gets a label but stays hidden.
        btn_right.setVisibility(View.GONE);
        btn_left.setOnClickListener(this);
        mSearchClearEditText.setHint("输入商品名称");
        mSearchClearEditText.addTextChangedListener(new myTextWatcher());
        listView.setOnItemClickListener(new GoodsItemClick());
        myOnTouchListener = new MyOnTouchListener() {
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // The result is always false and the activity's dispatcher ignores it; the call
                // matters only for its effect on the header.
                return hasSecondPage || mIsTitleHide ? dispathTouchEvent(ev) : false;
            }
        };
        registerMyOnTouchListener(myOnTouchListener);
    }

    private void findViews() {
        title = (TextView) findViewById(R.id.txt_title);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_right = (TextView) findViewById(R.id.btn_right);
        mHeadLay = (RelativeLayout) findViewById(R.id.head_lay);
        layTwo = (RelativeLayout) findViewById(R.id.layTwo);
        listView = (ListView) findViewById(R.id.listView_promotion);
        mSearchClearEditText = (ClearEditText) findViewById(R.id.searchInput);
        bg_no_goods = (ImageView) findViewById(R.id.bg_no_goods);
        mTabGoodsType = (TabLayout) findViewById(R.id.tab_goods_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * 显示筛选结果
     *
     * @param goodsType 0.手机 1.号码卡 2.上网卡
     */
    private void showSerResult(int goodsType) {
        // Setting empty text fires afterTextChanged, which reloads the previous curTypeFlag
        // category; setGoodsList(goodsType) then replaces that content with the new category.
        mSearchClearEditText.setText(""); // 清除搜索内容
        setGoodsList(goodsType);
        curTypeFlag = goodsType;
        goodsItemAdapter.notifyDataSetChanged(promotionGoodsList, commonGoodsList);
    }

    /*
     * 搜索事件筛选相应的项
	 */
    private void getDataSub(CharSequence data) {
        // The shown lists are first copied into the temp lists, then refilled with only the items
        // whose name contains the text as a case-sensitive substring. For example, "Note" keeps
        // "Galaxy Note" but drops "note 3"; empty text would keep every item.
        promotionGoodsListTmp.clear();
        commonGoodsListTmp.clear();
        for (int i = 0; i < promotionGoodsList.size(); i++) {
            promotionGoodsListTmp.add(promotionGoodsList.get(i));
        }
        for (int i = 0; i < commonGoodsList.size(); i++) {
            commonGoodsListTmp.add(commonGoodsList.get(i));
        }
        promotionGoodsList.clear();
        commonGoodsList.clear();
        for (int i = 0; i < promotionGoodsListTmp.size(); i++) {
            if (promotionGoodsListTmp.get(i).getName().contains(data)) {
                promotionGoodsList.add(promotionGoodsListTmp.get(i));
            }
        }
        for (int i = 0; i < commonGoodsListTmp.size(); i++) {
            if (commonGoodsListTmp.get(i).getName().contains(data)) {
                commonGoodsList.add(commonGoodsListTmp.get(i));
            }
        }
    }

    /* 滚动标题栏所需要的成员变量 */
    private float lastX = 0.0f;
    /**
     * lastX and lastY are updated on ACTION_DOWN and on every move, so deltas are measured between
     * consecutive events, not from the start of the gesture.
     */
    private float lastY = 0.0f;
    private boolean isDown = false; // 向下滑动
    private boolean isUp = false; // 向上滑动
    /**
     * mIsTitleHide records whether layTwo is slid away; mIsAnim blocks new swipe handling until
     * MyAnimatorListener clears it at the end of the animation.
     */
    private boolean mIsTitleHide = false;
    private boolean mIsAnim = false;

    private boolean dispathTouchEvent(MotionEvent event) {
        if (!mIsAnim && true) {
            // Events that arrive while an animation runs are skipped entirely, so lastX, lastY,
            // isUp and isDown keep their values from the move that started it.
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            float dX;
            float dY;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // 获取坐标的变化值
                    dX = Math.abs(x - lastX);
                    dY = Math.abs(y - lastY);
                    boolean down = y - lastY > 0 ? true : false;
                    lastX = x;
                    lastY = y;
                    // 判断是上滑还是下滑
                    isUp = dX < 8 && dY > 4 && !mIsTitleHide && !down;
                    isDown = dX < 8 && dY > 4 && mIsTitleHide && down;

                    ObjectAnimator animator = null;
                    LogUtil.i("touch dy:" + dY + " lastY:" + y);

                    // Sliding by minus layTwo's height moves it fully above its laid-out position.
                    int animationOffsetY = -layTwo.getHeight();
                    if (isUp) {
                        animator = ObjectAnimator.ofFloat(layTwo, "translationY", 0, animationOffsetY);
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                        animator.addListener(new MyAnimatorListener());
                        // When hiding, the list's top margin drops to the head bar height at once;
                        // when showing, the margin is restored only in onAnimationEnd.
                        setMarginTop(height_include3);
                    } else if (isDown) {
                        animator = ObjectAnimator.ofFloat(layTwo, "translationY", animationOffsetY, 0);
                        animator.setDuration(300);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                        animator.addListener(new MyAnimatorListener());
                    } else {
                        // No qualifying swipe, so the hidden and animating flags stay unchanged.
                        break;
                    }
                    // The header state flips and further swipes are locked until the animation
                    // ends.
                    mIsTitleHide = !mIsTitleHide;
                    mIsAnim = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;
            }
        }
        return false;
    }

    private void setMarginTop(int height) {
        // The list's layout params are replaced by match-parent params whose only margin is the
        // given top offset.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, height, 0, 0);
        listView.setLayoutParams(layoutParam);
        listView.invalidate();
    }

    boolean hasMeasured_include3 = false;
    boolean hasMeasured_layTwo = false;
    int height_include3 = 0;
    int height_layTwo = 0;

    /**
     * Each pre-draw listener keeps reading its view's height until it first sees a non-zero value,
     * then freezes it. For example, a first pass reading 0 is retried, and a later 120 is stored
     * and marked measured. Returning true lets every draw go ahead, and the listeners stay
     * attached.
     */
    private void getViewHeight() {
        ViewTreeObserver vto_include3 = mHeadLay.getViewTreeObserver();
        vto_include3.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured_include3) {
                    // The head bar uses its measured height, while layTwo below uses its laid-out
                    // height.
                    height_include3 = mHeadLay.getMeasuredHeight();
                }
                if (height_include3 != 0) {
                    hasMeasured_include3 = true;
                }
                return true;
            }
        });

        ViewTreeObserver vto_layTwo = layTwo.getViewTreeObserver();
        vto_layTwo.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured_layTwo) {
                    height_layTwo = layTwo.getHeight();
                }

                if (height_layTwo != 0) {
                    hasMeasured_layTwo = true;
                }
                return true;
            }
        });
    }

    /**
     * Image loading is already configured by the static initializer, so nothing is done here.
     */
    private void initPicLoadConfig() {
    }

    public void getGoodsInfo() {
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        // A progress dialog is requested while the call runs; only the success path is handled
        // here.
        service.showProgressDialog(true).callback(new BackendServiceCallback() {
            @SuppressWarnings("unchecked")
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                // goodsList maps each category code to a map whose promotion and common entries
                // hold that category's goods.
                Map<String, Map<String, Object>> goodsData = (Map<String, Map<String, Object>>) response.get("goodsList");
                Map<String, Object> numcardData = goodsData.get("100000"); // 号码卡
                // An empty category map leaves that category's lists as they were, which is empty
                // on first load.
                if (numcardData.size() != 0) {
                    promotionNumCardList = getPromotion(numcardData);
                    commonNumCardList = getCommon(numcardData);
                }
                Map<String, Object> phoneData = goodsData.get("200000"); // 手机类别
                if (phoneData.size() != 0) {
                    promotionPhoneList = getPromotion(phoneData);
                    commonPhoneList = getCommon(phoneData);
                }
                Map<String, Object> netCardData = goodsData.get("300000"); // 上网卡
                if (netCardData.size() != 0) {
                    promotionNetCardList = getPromotion(netCardData);
                    commonNetCardList = getCommon(netCardData);
                }
                // After loading, category 0 is shown no matter which tab is selected, and
                // curTypeFlag is not changed.
                setGoodsList(0); //显示手机产品
                goodsItemAdapter.notifyDataSetChanged(promotionGoodsList, commonGoodsList);
            }
        });
        service.get("xmas-user/goods/query");
    }

    private List<Goods> getCommon(Map data) {
        // The entry's string form is parsed with fastjson as a JSON array of Goods; getPromotion
        // below does the same for promotion.
        return JSON.parseArray(data.get("common").toString(), Goods.class);
    }

    private List<Goods> getPromotion(Map data) {
        return JSON.parseArray(data.get("promotion").toString(), Goods.class);
    }

    /**
     * Picks one category's promotion and common lists, copies them into the two shown lists, then
     * updates the no-goods image.
     */
    private void setGoodsList(int goodsType) {
        promotionGoodsList.clear();
        commonGoodsList.clear();
        List<Goods> promotionList = null;
        List<Goods> commonList = null;
        // 按类别选取列表
        if (goodsType == 0) {
            promotionList = promotionPhoneList;
            commonList = commonPhoneList;
        } else if (goodsType == 1) {
            promotionList = promotionNumCardList;
            commonList = commonNumCardList;
        } else if(goodsType == 2) {
            promotionList = promotionNetCardList;
            commonList = commonNetCardList;
        }else {
            // For an unknown type both shown lists are left empty and hasGoodsCheck is skipped, so
            // the no-goods image keeps its previous state.
            return;
        }
        for (int i = 0; i < promotionList.size(); i++) {
            promotionGoodsList.add(promotionList.get(i));
        }
        for (int i = 0; i < commonList.size(); i++) {
            commonGoodsList.add(commonList.get(i));
        }
        hasGoodsCheck(promotionList,commonList);
    }

    private boolean netErr = false;
    /**
     * The no-goods image is shown only when both lists of the chosen category are empty and netErr
     * is false.
     */
    public void hasGoodsCheck(List<Goods> promotionList, List<Goods> commonList) {
        if (promotionList.size() == 0 && commonList.size() == 0 && !netErr) {
            bg_no_goods.setVisibility(View.VISIBLE);
        } else {
            bg_no_goods.setVisibility(View.GONE);
        }
    }

    private class MyAnimatorListener implements Animator.AnimatorListener {
        public void onAnimationStart(Animator animation) {
        }

        /**
         * isDown still holds the value from the swipe that started this animation, because moves
         * are not processed while mIsAnim is set; a downward swipe restores the margin to the head
         * bar plus layTwo heights.
         */
        public void onAnimationEnd(Animator animation) {
            if (isDown) {
                setMarginTop(height_include3 + height_layTwo);
            }
            mIsAnim = false;
        }

        public void onAnimationCancel(Animator animation) {
        }

        public void onAnimationRepeat(Animator animation) {
        }
    }

    private class GoodsItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 商品详情
            if (goodsItemAdapter.getItem(position) != null) {
                Intent intent = new Intent(GoodsQueryActivity.this, WebBrowserActivity.class);
                String detail = ((Goods) goodsItemAdapter.getItem(position)).getDetail();
                intent.putExtra("URL", detail);
                intent.putExtra("NAME", "商品详情");
                intent.putExtra("MENU_CONFIG", Util.configDefaultBrowserMenus());
                startActivity(intent);
            }
        }
    }

    /**
     * Updated on every scroll callback of the list and read by the touch listener.
     */
    private boolean hasSecondPage = false;

    private class myTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text restores the whole current category at once.
            if (s.length() == 0) {
                setGoodsList(curTypeFlag);
                goodsItemAdapter.notifyDataSetChanged(promotionGoodsList, commonGoodsList);
            } else {
                // 重新载入当前类别的数据后按输入内容筛选
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reloading the full category first means each filter starts from all
                        // items. For example, after "ab", deleting back to "a" widens the results
                        // again.
                        setGoodsList(curTypeFlag);
                        CharSequence data = mSearchClearEditText.getText();
                        getDataSub(data);
                        goodsItemAdapter.notifyDataSetChanged(promotionGoodsList, commonGoodsList);
                    }
                });
            }
        }
    }

    /**
     * Lets a component receive every touch event that the activity dispatches.
     */
    public interface MyOnTouchListener {
        public boolean dispatchTouchEvent(MotionEvent ev);
    }

    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * Each event goes to every registered listener before normal dispatch, and their results are
     * ignored, so the header can slide while the list still scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        // No duplicate check: registering the same listener twice makes it receive each event
        // twice.
        onTouchListeners.add(myOnTouchListener);
    }
}
