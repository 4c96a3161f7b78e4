/*
 * Drives a workbench screen: it shows a greeting and a head image, loads order and scan counts
 * from the backend, and fills a grid of menus whose taps start each menu's processor. onCreateView
 * caches the host activity and application, inflates the layout and calls init, which wires the
 * views, may show a guide, measures the stats panel and starts the stats and menu requests. Stats
 * come back through getOrderInfoOnLine into showAllData, and pulling the header down repeats that
 * request. Menus come from initMenus, which merges server and locally saved menus into mDragDatas,
 * the list behind the grid. The fragment stays on the EventBus from onCreate to onDestroy, and
 * taps on summary tiles may open an error page instead of their target when the developer or group
 * is missing.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.activities.order.OrderListActivity;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.activities.setting.UserInfoActivity;
import com.unicom.zing.qrgo.activities.work.data_and_statistics.ScanStatisticActivity;
import com.unicom.zing.qrgo.adapter.menus_adapter.DragAdapter;
import com.unicom.zing.qrgo.adapter.workbench.WorkbenchMenuAdapter;
import com.unicom.zing.qrgo.entities.common.AbsentParameter;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.eventBusMessage.RefreshWorkUIMessage;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.DragGridView;
import com.unicom.zing.qrgo.widget.DragGridViewNew;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives clicks on its own tiles through onClick and the pull-down gesture through
 * onHeaderRefresh.
 */
public class FrgWorkStage extends BaseWorkStageFragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener {

    public static final String LOG_TAG = FrgWorkStage.class.getSimpleName();

    public WorkbenchMenuAdapter adapter;

    private TextView wellcomWorlds;
    private TextView userName;
    private TextView todaysOrder;
    private TextView todaysQRCode;
    private TextView unSendingOrder;
    private TextView toMonthOrder;
    private ImageView headIcon;
    private PullToRefreshView pullToRefreshView;
    private LinearLayout todayOrders;
    private RelativeLayout todayScanQuantity;
    private RelativeLayout unsendOrders;
    private LinearLayout mDataLay;
    private FrameLayout box;
    private LinearLayout mWorkMenusLinearLayout;
    /**
     * Created with the fragment; it delays the guide animation and posts the stats result into
     * showAllData.
     */
    private Handler handler = new Handler();
    private View workStage;
    /**
     * Natural height of the stats panel from measureView, given to mDragGridViewNew as its top
     * height.
     */
    private int mDataLayHeight;
    private LinearLayout.LayoutParams mLayoutParams;
    private DragGridViewNew mDragGridViewNew;
    private DragGridView menus;
    /**
     * Backing list for the menu grid: findViews gives this same object to DragAdapter, initMenus
     * clears and refills it, and item clicks index into it by position.
     */
    private List<Menu> mDragDatas;
    private ImageButton btnScanner;
    private DragAdapter mDragAdapter;
    private RelativeLayout headIco;
    private FinalBmpActivity activity;
    private QRGApplication application;
    private List<Menu> localMenuBeans;
    private Dialog dialog;

    /**
     * Menus per grid row; showAvailableMenus multiplies the rows that fit on screen by this.
     */
    private static final int MENU_ROW_AMOUNT = 4;
    private ImageView mPullUpTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, outliving the view, so events can arrive while no
        // view exists; update checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // activity and application must be set before init runs, because showMenuPullUpGuide and
        // the request builders read them.
        activity = (FinalBmpActivity) getActivity();
        application = (QRGApplication) activity.getApplication();
        workStage = inflater.inflate(R.layout.frg_working_desk, container, false);
        init(workStage);
        Util.i("reCreate*************");
        return workStage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every return to the foreground, so a new name or head image set in other
        // screens shows up.
        setNameWelcome();
        setHeadIcon();
        Log.i("test","frgMessage再次可见了");
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init(View workStage) {
        // Must exist before findViews, which hands this list to DragAdapter.
        mDragDatas = new ArrayList<>();
        findViews(workStage);


        showMenuPullUpGuide();


        // Only the header pull is enabled; it triggers onHeaderRefresh, which re-requests the
        // stats.
        pullToRefreshView.setCanPullDown(true);
        pullToRefreshView.setCanPullUp(false);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        menus.setCanDrag(false);
        // Measures the stats panel before any layout pass so its height is known now;
        // mDataLayHeight feeds setTopHeight at the end of init.
        measureView(mDataLay);
        mDataLayHeight = mDataLay.getMeasuredHeight();
        btnScanner.setOnClickListener(this);
        // Starts the stats request; the menu request starts in initMenus below, and both results
        // arrive later through callbacks.
        getOrderInfoOnLine();

        headIco.setOnClickListener(this);
        setNameWelcome();
        initMenus();
        todayOrders.setOnClickListener(this);
        todayScanQuantity.setOnClickListener(this);
        unsendOrders.setOnClickListener(this);

        todayOrders.setFocusable(false);
        todayScanQuantity.setFocusable(false);
        unsendOrders.setFocusable(false);

        setHeadIcon();

        mDragGridViewNew.setTopHeight(mDataLayHeight);

    }

    /**
     * Shows a full-screen guide dialog unless the workstageMenusDown or workstageMenus flag in the
     * isDecGuided record is already true.
     */
    private void showMenuPullUpGuide() {
        Map<String, String> showGuideState = application.getSharedInfo("isDecGuided");

        if (Boolean.parseBoolean(showGuideState.get("workstageMenusDown")) || Boolean.parseBoolean(showGuideState.get("workstageMenus")))
            return;

        final View shaderView = LayoutInflater.from(application).inflate(R.layout.guide_workstage_menus_pull_up, null);
        mPullUpTip = (ImageView) shaderView.findViewById(R.id.light_workstage_menus_pull_up);

        dialog = new Dialog(activity, R.style.shader_dialog);
        dialog.setContentView(shaderView);
        dialog.show();

        // After 600 ms the tip image animates in; the dialog becomes dismissable by a tap only
        // once that animation has ended.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shader_tip_show);
                mPullUpTip.setVisibility(View.VISIBLE);
                mPullUpTip.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        shaderView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 600);

        // Saved as soon as the dialog is shown rather than on dismiss, so leaving early still
        // counts as guided and later calls return at the check above.
        showGuideState.put("workstageMenusDown", "true");
        application.saveSharedInfo("isDecGuided", showGuideState);
    }

    /**
     * Looks up every view and builds the draggable grid, giving it its container layout and
     * pullToRefreshView and attaching the adapter over mDragDatas.
     */
    private void findViews(View workStage) {
        pullToRefreshView = (PullToRefreshView) workStage.findViewById(R.id.list_box);
        mDataLay = (LinearLayout) workStage.findViewById(R.id.lay_exit);
        headIcon = (ImageView) workStage.findViewById(R.id.img_head_icon);
        btnScanner = (ImageButton) workStage.findViewById(R.id.btn_qr_scanner);
        headIco = (RelativeLayout) workStage.findViewById(R.id.include_head);
        userName = (TextView) workStage.findViewById(R.id.txt_qr_username);
        wellcomWorlds = (TextView) workStage.findViewById(R.id.txt_usernumber);
        box = (FrameLayout) workStage.findViewById(R.id.box);
        todaysOrder = (TextView) workStage.findViewById(R.id.txt_today_orders);
        todaysQRCode = (TextView) workStage.findViewById(R.id.txt_today_codes);
        unSendingOrder = (TextView) workStage.findViewById(R.id.txt_today_tosend);
        toMonthOrder = (TextView) workStage.findViewById(R.id.txt_month_orders);


        menus = (DragGridView) workStage.findViewById(R.id.gri_stage_menu);
        todayOrders = (LinearLayout) workStage.findViewById(R.id.txt_message_type);
        todayScanQuantity = (RelativeLayout) workStage.findViewById(R.id.lay_scaning);
        unsendOrders = (RelativeLayout) workStage.findViewById(R.id.lay_unsend_orders);
        mWorkMenusLinearLayout = (LinearLayout) workStage.findViewById(R.id.frg_desk_menu_container);


        mDragGridViewNew = (DragGridViewNew) workStage.findViewById(R.id.frg_work_dragGridView);
        mDragGridViewNew.setParentLayout(mWorkMenusLinearLayout);
        mDragGridViewNew.setPullToRefreshView(pullToRefreshView);
        mDragGridViewNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each menu carries its own processor; any exception from starting it is shown as
                // a tip with its message.
                try {
                    mDragDatas.get(position).getMenuProcessor().start();
                }catch (Exception e){
                    ActivityUtil.showTip(e.getMessage());
                }
            }
        });
        mDragAdapter = new DragAdapter(getActivity(), mDragDatas);
        mDragGridViewNew.setAdapter(mDragAdapter);
    }

    /**
     * Picks a greeting by the current hour: 2 to 8, 9 to 16 and 17 to 22 each get their own line,
     * and 23, 0 and 1 fall to the outer else; at 14:30 the format yields 14, giving the
     * working-hours line.
     */
    private void setNameWelcome() {
        Map<String, String> user = ((QRGApplication) activity.getApplication()).getUserInfo();
        userName.setText(user.get("userName"));

        // HH gives 00 to 23, so the parsed hour is always 0 to 23.
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Integer hour = Integer.valueOf(sdf.format(new Date()));
        if (hour >= 2 && hour <= 22) {
            if (hour >= 2 && hour < 9) {
                wellcomWorlds.setText("时间还早，再睡会儿吧");
            } else if (hour >= 9 && hour < 17) {
                wellcomWorlds.setText("快快乐乐工作，轻轻松松赚钱");
            } else {
                wellcomWorlds.setText("长得好看的，都有人约了");
            }
        } else {
            wellcomWorlds.setText("帅的人都已经睡了，而丑的人还在通宵");
        }
    }

    /**
     * 获取用户头像
     */
    private void setHeadIcon() {
        // Uses the head image stored under QRCodeGo2 on external storage when the file exists, and
        // the bundled default image otherwise.
        File temp = new File(Environment.getExternalStorageDirectory() + "/QRCodeGo2/HeadImage.jpg");
        if (temp.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(temp));
                headIcon.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.img_default_head);
            headIcon.setImageDrawable(drawable);
        }
    }

    /**
     * go to scanner activity
     */
    private void goScannerAty() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Counts as unbound when BoundID or isBound is blank, or isBound is the text false; isBound
     * true with a blank BoundID is still unbound.
     */
    private boolean isUnBound() {
        String isBound = application.getSharedInfo("BOUND_USER_INFO").get("isBound");
        String BoundId = application.getSharedInfo("BOUND_USER_INFO").get("BoundID");
        if (StringUtils.isBlank(BoundId) || StringUtils.isBlank(isBound) || "false".equals(isBound)) {
            return true;
        }
        return false;
    }


    /**
     * A missing or blank groupId in the user info counts as no group.
     */
    private boolean isNoGroup() {
        String hasGroupId = application.getUserInfo().get("groupId");
        if (StringUtils.isBlank(hasGroupId)) {
            return true;
        }
        return false;
    }

    /**
     * go to scanStatistic activity
     */
    private void goScanStatisticActivity() {
        Intent intent = null;

        String name = "扫码量";

        // The bound check runs first, so a user missing both sees the developer message; the error
        // page gets the tile title for its header.
        if (isUnBound()) {
            intent = new Intent(activity, ErrorPageActivity.class);
            intent.putExtra("absentParam", AbsentParameter.DEVELOPER.getValue());
            intent.putExtra("title", name);
        } else if (isNoGroup()) {
            intent = new Intent(activity, ErrorPageActivity.class);
            intent.putExtra("absentParam", AbsentParameter.GROUP.getValue());
            intent.putExtra("title", name);
        } else {
            intent = new Intent(activity, ScanStatisticActivity.class);
        }

        startActivity(intent);
    }


    /**
     * go to user info activity
     */
    private void goToUserInfo() {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * get order info
     */
    private void getOrderInfoOnLine() {
        // Requests summary counts for the bound developer; the three callbacks and the unbound
        // branch each end the header refresh so the pull-down spinner stops.
        try {
            String devId = (String) ((QRGApplication) activity
                    .getApplication()).getSharedInfo("BOUND_USER_INFO").get("BoundID");
            //判断发展人id是否为空
            if (devId != null) {
                String groupId;
                Map<String, String> userInfo = ((QRGApplication) activity
                        .getApplication()).getSharedInfo("userInfo");
                //获取到线路id
                if (userInfo.get("groupId") == null) {
                    groupId = "";
                } else {
                    groupId = userInfo.get("groupId");
                }

                // A temporary WebView is made only to read the default user agent and is destroyed
                // afterwards; the token starting with AppleWebKit, such as AppleWebKit/537.36, is
                // kept, and if none matches the whole user-agent string is sent.
                WebView tempWebView = new WebView(getActivity());
                String userAgentString = tempWebView.getSettings().getUserAgentString();
                String[] userAgentInfo = StringUtils.split(userAgentString, " ");
                for (String s : userAgentInfo) {
                    if (StringUtils.startsWith(s, "AppleWebKit")) {
                        userAgentString = s;
                        break;
                    }
                }
                tempWebView.destroy();


                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("devId", devId);
                parameters.put("groupId", groupId);

                // Device brand, model and OS release travel with the two ids.
                parameters.put("brand", Build.BRAND);
                parameters.put("model", Build.MODEL);
                parameters.put("os", Build.VERSION.RELEASE);
                parameters.put("webkit", userAgentString);


                BackendService service = new BackendService(activity).logTag(getClass().getSimpleName());
                service.parameters(parameters)
                        .showProgressDialog(false)
                        .callback(new BackendServiceCallback() {
                            @Override
                            protected void handleSuccess(final Map<String, Object> response) {
                                // handler runs showAllData and the refresh end as a separate step
                                // posted from the callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAllData(response);
                                        pullToRefreshView.onHeaderRefreshComplete();
                                    }
                                });
                            }

                            @Override
                            protected void onBizFailure(JSONObject response) {
                                // Business-level and transport failures keep the base callback
                                // handling and only add stopping the refresh spinner.
                                super.onBizFailure(response);
                                pullToRefreshView.onHeaderRefreshComplete();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                pullToRefreshView.onHeaderRefreshComplete();
                            }
                        });
                service.get("xmas-stats/summary");
            } else {
                // Without a bound developer no request is made; the tip tells the user to bind one
                // in settings.
                showTip("未绑定发展人，请到设置中绑定");
                pullToRefreshView.onHeaderRefreshComplete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 重绘所有订单
     */
    private void showAllData(Map<String, Object> data) {
        // A null or empty response resets all four counters to the -- placeholder.
        if (data == null || data.isEmpty()) {
            todaysOrder.setText("--");
            toMonthOrder.setText("本月：--");
            todaysQRCode.setText("--");
            unSendingOrder.setText("--");
            return;
        }

        // A code of 2 shows the desc text as a tip and leaves the counters as they were.
        if ("2".equals(data.get("code"))) {
            showTip(MapUtils.getStr(data, "desc"));
            return;
        }

        // Each counter falls back to -- when its key is absent; the monthly value gets a label
        // prefix, so monthly 37 shows as the label followed by 37.
        todaysOrder.setText(MapUtils.getStr(data, "daily", "--"));
        toMonthOrder.setText("本月：" + MapUtils.getStr(data, "monthly", "--"));
        todaysQRCode.setText(MapUtils.getStr(data, "scan", "--"));
        unSendingOrder.setText(MapUtils.getStr(data, "undelivered", "--"));
    }


    @Override
    public void onClick(View v) {
        Util.i("clicked:" + v.getId());
        // Tile ids map to screens; lay_scaning and both order tiles pass through checks that may
        // open the error page instead.
        switch (v.getId()) {
            case R.id.btn_qr_scanner:
                goScannerAty();
                break;
            case R.id.include_head:
                goToUserInfo();
                break;
            case R.id.lay_scaning:
                goScanStatisticActivity();
                LogUtil.i("扫码量");
                break;
            case R.id.lay_unsend_orders:
                // The undelivered tile passes a status filter extra to the order list; the other
                // order tile opens it without one.
                Intent notDeliveryOrderQueryIntent = new Intent(this.getActivity(), OrderListActivity.class);
                notDeliveryOrderQueryIntent.putExtra("com.unicom.zing.qrgo.activities.order.query_order_status_key",
                        "未发货");
                navigateToOrderListActivity(notDeliveryOrderQueryIntent);
                break;
            case R.id.txt_message_type:
                Intent normalOrderQueryIntent = new Intent(this.getActivity(), OrderListActivity.class);
                navigateToOrderListActivity(normalOrderQueryIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the given intent unless the developer id is empty or the groupId in the userInfo
     * record is blank; then the error page starts instead, naming the developer as missing when
     * both are absent.
     */
    private void navigateToOrderListActivity(Intent intent) {
        Map<String, String> userInfo = QRGApplication.getSelf().getSharedInfo("userInfo");

        if (StringUtils.isEmpty(UserDataReader.developerId()) ||
                StringUtils.isBlank(userInfo.get("groupId"))) {
            String value;

            if (StringUtils.isEmpty(UserDataReader.developerId())) {
                value = AbsentParameter.DEVELOPER.getValue();
            } else {
                value = AbsentParameter.GROUP.getValue();
            }
            Bundle bundle = new Bundle();
            bundle.putString("absentParam", value);
            bundle.putString("title", "订单查询");
            intent = new Intent(this.getActivity(), ErrorPageActivity.class);
            intent.putExtras(bundle);
        }
        getActivity().startActivity(intent);
    }

    /**
     * Runs the same checks as the Intent version, but when both values exist it opens the order
     * query page in AGXBWebViewActivity with a URL built from params.
     */
    private void navigateToOrderListActivity(Map params) {
        Map<String, String> userInfo = QRGApplication.getSelf().getSharedInfo("userInfo");

        if (StringUtils.isEmpty(UserDataReader.developerId()) ||
                StringUtils.isBlank(userInfo.get("groupId"))) {
            String value;

            if (StringUtils.isEmpty(UserDataReader.developerId())) {
                value = AbsentParameter.DEVELOPER.getValue();
            } else {
                value = AbsentParameter.GROUP.getValue();
            }
            Bundle bundle = new Bundle();
            bundle.putString("absentParam", value);
            bundle.putString("title", "订单查询");
            Intent intent = new Intent(this.getActivity(), ErrorPageActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            String url = buildOrderQueryUrl(params);
            Intent intent = new Intent(this.getActivity(), AGXBWebViewActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("NAME", "订单查询");
            getActivity().startActivity(intent);
        }
    }

    /**
     * Joins each entry as key=value with the value URL-encoded in UTF-8 plus a trailing ampersand,
     * then drops the last ampersand; status a b yields the webPage base plus
     * order-query.html?status=a+b. Returns null when MapUtils.isEmpty reports the map empty.
     */
    private String buildOrderQueryUrl(Map<String, String> param) {
        if (MapUtils.isEmpty(param)) return null;
        String paramStr = "";

        for (Map.Entry<String, String> paramItem : param.entrySet()) {
            try {
                paramStr = paramStr + paramItem.getKey() +
                        "=" + URLEncoder.encode(paramItem.getValue(), "UTF-8") + "&";
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        return Config.getStr("webPage") + "order-query.html?" +
                StringUtils.substring(paramStr, 0, paramStr.length() - 1);

    }

    /**
     * Refreshes only the user name; the null check skips it when the view has not been created
     * yet.
     */
    @Override
    public void update() {
        if (userName != null) {
            Map<String, String> user = QRGApplication.getSelf().getUserInfo();
            userName.setText(user.get("userName"));
        }
    }

    /**
     * The refresh finishes from the request callbacks or the unbound branch in getOrderInfoOnLine.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        Util.i("Refresh start~~~~~");
        getOrderInfoOnLine();
    }

    /**
     * Measures a view that may not be laid out yet; without layout params it assumes match-parent
     * width and wrap-content height.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 and no padding, a match-parent or wrap-content width becomes
        // UNSPECIFIED, while a fixed width becomes an exact spec of that size.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; anything else is unspecified so the view
        // reports the full height of its content.
        if (height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * EventBus calls this on the main thread for each RefreshWorkUIMessage, reloading the user
     * name and fetching the menus again.
     */
    public void onEventMainThread(RefreshWorkUIMessage msg) {
        update();
        initMenus();
    }

    /**
     * Fetches the menu list, merges it with the saved menus, saves the result and refreshes the
     * grid; an exception while handling the response leaves the grid untouched.
     */
    public void initMenus() {
        new BackendService(activity)
                .logTag(LOG_TAG)
                .showProgressDialog(false)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> response) {
                        try {
                            final List<Menu> tempList = getMenuInfo(response);
                            // Refilled in place because the adapter was built on this same list
                            // object.
                            mDragDatas.clear();
                            mDragDatas.addAll(tempList);
                            try {
                                // If measuring the visible count throws, the adapter keeps its
                                // previous count, but the data change is still announced.
                                int count = showAvailableMenus();
                                mDragAdapter.setShowMenuCount(count);
                            } catch (Exception ignored) {

                            }
                            mDragAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    protected void onCommonBizFailure(String desc) {
                        showTip("获取菜单失败");
                    }

                    // Server menus replace equal local ones at the same index and new ones are
                    // appended, then local menus absent from the server are dropped, keeping saved
                    // order. For local [A, B, C] and server [B, D], the first loop gives [A, B, C,
                    // D] with B replaced, the second leaves [B, D], which is saved. Equality is
                    // Menu's equals.
                    private List<Menu> getMenuInfo(Map<String, Object> response) {
                        List<Menu> menuBeans = MenuProcessorContext.parseMenus(
                                response.get("menus").toString(), activity);
                        List<Menu> localMenu = MenuProcessorContext.getLocalMenus(activity);

                        for (Menu menu : menuBeans) {
                            if (localMenu.contains(menu)) {
                                int index = localMenu.indexOf(menu);
                                localMenu.remove(index);
                                localMenu.add(index, menu);
                            } else {
                                localMenu.add(menu);
                            }
                        }

                        // Iterates over a copy because removing from localMenu while iterating it
                        // would throw ConcurrentModificationException.
                        List<Menu> tempList = new ArrayList<>();
                        tempList.addAll(localMenu);

                        for (Menu menu : tempList) {
                            if (!menuBeans.contains(menu)) {
                                localMenu.remove(menu);
                            }
                        }

                        MenuProcessorContext.saveMenus(application, localMenu);
                        return localMenu;
                    }

                    // Number of menu slots that fit below the fixed parts of the screen, in whole
                    // rows of MENU_ROW_AMOUNT.
                    private int showAvailableMenus() {
                        int availableItemAmount = measureRowAmountAvailable() * MENU_ROW_AMOUNT;
                        return availableItemAmount;
                    }


                    // Integer division drops a partial row: 887 spare pixels with 270-pixel items
                    // give 3 rows, so 12 menus.
                    private int measureRowAmountAvailable() {
                        int itemHeight = Util.dp2px(90);
                        return measureRestHeight() / itemHeight;
                    }

                    // Subtracts fixed heights for the navigation bar plus one pixel, the header
                    // and the stats panel, each converted from dp by Util.dp2px, from the display
                    // height. If dp2px gave 3 pixels per dp, that is 160 + 240 + 633 = 1033, and a
                    // 1920-pixel display leaves 887.
                    private int measureRestHeight() {
                        final float pixel = 1;
                        float navHeight = pixel + Util.dp2px(53);
                        float headHeight = Util.dp2px(80);
                        float dataInfoHeight = Util.dp2px(211);
                        int otherHeight = (int) Math.ceil(navHeight + headHeight + dataInfoHeight);

                        Point point = new Point();
                        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(point);
                        int totalHeight = point.y;
                        return totalHeight - otherHeight;
                    }

                }).get("xmas-user/menu/list");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("test","frgMessage再次可见了");
    }
}
