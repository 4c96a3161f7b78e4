/*
 * Hosts the "我的微厅" web page in a WebView inside a work-stage fragment, with a back button, a
 * pop-up options menu and phone-dial and SMS-share hooks. init builds the view at creation and
 * update rebuilds it when an event-bus refresh brings changed user info. Both paths hide the
 * browser when the stored user info has a blank groupId. Otherwise they sign an assist_cert cookie
 * from login data and load the home page from MashgoLoginUtils. Hall SMS settings are fetched on
 * creation and again from showMenus when their stored timestamp is older than the configured
 * interval. They decide whether the menu's SMS entry shows. That entry queries the remaining SMS
 * quota and hands the result through MyHandler to startSmsShare.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.eventBusMessage.RefreshWorkUIMessage;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.MashgoLoginUtils;
import com.unicom.zing.qrgo.util.Md5;
import com.unicom.zing.qrgo.util.ShareUtil;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.util.UserDataWriter;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.webChromeClient.GeneralWebChromeClient;
import com.unicom.zing.qrgo.widget.webChromeClient.WebChromeClientChooser;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class FrgWebView extends BaseWorkStageFragment implements View.OnClickListener {

    private WebView browser;

    private GeneralWebChromeClient mWebChromeClient;

    private View mBtnBack;

    private View mBtnOptions;
    private TextView title;


    //提供按钮组：分享、刷新、主页、二维码推广
    private PopupWindow popupWindow;
    /**
     * Status-bar offset in pixels, measured once on the first showMenus call and reused for every
     * later placement of the popup.
     */
    int topHeight = 0;
    private View mBtnShare;
    private View mBtnRefresh;
    private View mBtnGoHome;
    private View mBtnQrPopularize;
    private View mBtnSms;

    /**
     * Hall SMS settings as last read from UserDataReader in showMenus; read for
     * "hallSmsTimestamp", "hallSmsDisplay" and "hallSmsContent".
     */
    private Map mHallSmsConfig;

    public String pageTitle;
    /**
     * Snapshot of the "userInfo" shared info; update compares against it so the page is reloaded
     * only when the user data really changed.
     */
    private Map<String, String> mUserInfoMap;
    private QRGApplication application;

    public BaseActivity mActivity = null;
    private ImageView errorPic;

    /**
     * Starts the SMS-config request before any view exists and registers for RefreshWorkUIMessage;
     * the registration is undone in onDestroy. The handler is created here, so it exists before
     * any SMS menu click can post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateHallSmsConfig();
        EventBus.getDefault().register(this);
        myHandler = new MyHandler(getActivity());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached once and kept across view recreations; callers such as
        // startSmsShare and the share action rely on it.
        if (mActivity == null)
            mActivity = (BaseActivity) getActivity();

        View rootView = init(mActivity);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on each RefreshWorkUIMessage. It does nothing until onCreateView has set mActivity, and
     * nothing when the user info equals the stored snapshot. Unlike init, a blank groupId here
     * also hides the options button. The clients are recreated after loadUrl, so the new
     * WebViewClient handles later navigations.
     */
    @Override
    public void update() {
        if (mActivity != null) {
            Map<String, String> map = application.getSharedInfo("userInfo");
            if (!Util.equalsStringMap(map, mUserInfoMap)) {
                mUserInfoMap = map;
                if (StringUtils.isBlank(map.get("groupId"))) {
                    browser.setVisibility(View.GONE);
                    errorPic.setVisibility(View.VISIBLE);
                    mBtnBack.setVisibility(View.GONE);
                    mBtnOptions.setVisibility(View.GONE);
                } else {
                    mBtnOptions.setVisibility(View.VISIBLE);
                    browser.setVisibility(View.VISIBLE);
                    errorPic.setVisibility(View.GONE);
                    // The cookie is written before loadUrl so the first home-page request already
                    // carries assist_cert.
                    setCookies2WebView(MashgoLoginUtils.getHomePageUrl());
                    browser.getSettings().setJavaScriptEnabled(true);
                    browser.getSettings().setDomStorageEnabled(true);
                    browser.loadUrl(MashgoLoginUtils.getHomePageUrl());
                    setWebViewClient();
                    setWebChromeClient();
                }
            }
        }
    }

    /**
     * Builds the view for the first time: it wires the back and options buttons and then shows
     * either the error picture or the configured browser, depending on groupId.
     */
    private View init(Activity activity) {
        View rootView = findViews(activity);

        application = QRGApplication.getSelf();

        Map<String, String> map = application.getSharedInfo("userInfo");
        mUserInfoMap = map;

        // The WebViewClient is installed on both branches, so the back button's visibility is
        // tracked even before a page loads.
        setWebViewClient();
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browser.goBack();
            }
        });

        title.setText("我的微厅");

        mBtnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenus();
            }
        });
        if (StringUtils.isBlank(map.get("groupId"))) {
            browser.setVisibility(View.GONE);
            errorPic.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.GONE);

        } else {
            browser.setVisibility(View.VISIBLE);
            errorPic.setVisibility(View.GONE);
            browser.setDrawingCacheEnabled(true);
            setCookies2WebView(MashgoLoginUtils.getHomePageUrl());
            WebSettings webSet = browser.getSettings();
            //添加JS解析
            webSet.setJavaScriptEnabled(true);
            //添加缓存支持
            webSet.setDomStorageEnabled(true);

            // Only the API-21+ branch sets the mixed-content mode, because setMixedContentMode
            // does not exist on older releases.
            browser.getSettings().setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT >= 21) {
                webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Path is built from the package name, e.g. package "a.b" gives
            // "/data/data/a.b/databases/".
            String databaseDir = "/data/data/" + browser.getContext().getPackageName() + "/databases/";
            browser.getSettings().setDatabasePath(databaseDir);
            browser.loadUrl(MashgoLoginUtils.getHomePageUrl());
            Util.i("微厅url:" + MashgoLoginUtils.getHomePageUrl());
            setWebChromeClient();
        }

        return rootView;
    }

    private WebViewClient viewClient;
    private MyHandler myHandler;

    /**
     * Refreshes the SMS settings only when shouldUpdateHallSmsConfig allows it. The request is
     * asynchronous, so the menu being shown still uses the map read just before.
     */
    private void checkHallSmsConfig() {
        if (shouldUpdateHallSmsConfig())
            updateHallSmsConfig();
    }

    /**
     * A missing or blank timestamp forces an update. Otherwise elapsed millis are compared with
     * Config "updateCheckInterval": last 1,000,000, now 1,500,000 and interval 600,000 give
     * 500,000 ≤ 600,000, so no update.
     */
    private boolean shouldUpdateHallSmsConfig() {
        boolean shouldUpdate = true;
        String lastCheckTimeStr = MapUtils.getStr(mHallSmsConfig, "hallSmsTimestamp");
        if (!StringUtils.isBlank(lastCheckTimeStr)) {
            Long currentTime = System.currentTimeMillis();
            Long lastCheckTime = Long.parseLong(lastCheckTimeStr);
            Long checkInterval = Long.parseLong(Config.getStr("updateCheckInterval"));
            if (currentTime - lastCheckTime <= checkInterval)
                shouldUpdate = false;
        }
        return shouldUpdate;
    }

    /**
     * Posts an empty parameter map silently, with no progress dialog. On success it stores
     * body["smsPromotionConfig"] through UserDataWriter; mHallSmsConfig itself is only refreshed
     * on the next showMenus.
     */
    private void updateHallSmsConfig() {
        Map<String, String> params = new HashMap<>();
        BackendService service = new BackendService(getActivity());
        service.logTag(this.getClass().getSimpleName())
                .parameters(params)
                .showProgressDialog(false)
                .silence(true)
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> body) {
                        Map<String, String> config = (Map<String, String>) body.get("smsPromotionConfig");
                        UserDataWriter.setHallSmsConfig(config);


                    }
                });
        service.post("xmas-user/hallConfig/sms");
    }

    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult matches it to resume
     * dialing.
     */
    public static final int CALL_PHONE_REQUEST = 1;
    /**
     * Last tel: URI seen by the WebViewClient, kept in a field so the permission callback can
     * reuse it after the user answers.
     */
    private Uri dialUri = null;

    /**
     * No-op without a stored URI. Without CALL_PHONE it only asks for the permission, and the dial
     * screen then opens from onRequestPermissionsResult.
     */
    private void dial() {
        if (dialUri != null) {
            Activity activity = this.getActivity();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST);
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, dialUri);
                startActivity(intent);
            }
        }
    }


    /**
     * The cookie value is Md5.digest of captcha, uid, phone number and captcha again, joined with
     * "$". It is set for urlStr with path "/" and the fixed domain, then CookieSyncManager sync is
     * started.
     */
    private void setCookies2WebView(String urlStr) {
        Map<String, String> allUserInfo = getAllUserInfo();
        String checkCodeStr = UserDataReader.captcha();
        String uid = UserDataReader.uid();
        // The phone number comes from the "userLogin" preferences, which getAllUserInfo merges in,
        // and is "" when absent.
        String userPhoneNum = allUserInfo.get("userPhoneNum");
        List<String> cookie_param = new ArrayList<>();
        cookie_param.add(checkCodeStr);
        cookie_param.add(uid);
        cookie_param.add(userPhoneNum);
        cookie_param.add(checkCodeStr);
        String cookie_param_str = StringUtils.join(cookie_param, "$");
        String cookie_cert = "assist_cert=" + Md5.digest(cookie_param_str);
        String cookie_part = "path=/";
        String cookie_domain = "domain=.portal.example";
        CookieManager man = CookieManager.getInstance();
        man.setAcceptCookie(true);
        man.setCookie(urlStr, cookie_cert + "; " + cookie_part + "; " + cookie_domain);
        CookieSyncManager.createInstance(getActivity()).startSync();
    }

    /**
     * Merges every "userInfo" preference into a sorted map, drops "desc", then adds checkCodeStr
     * and userPhoneNum from "userLogin", each defaulting to "".
     */
    private Map<String, String> getAllUserInfo() {
        SharedPreferences userInfoSharedPref = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences userLoginSharedPref = getActivity().getSharedPreferences("userLogin", Activity.MODE_PRIVATE);
        Map<String, String> allInfo = new TreeMap<>();
        allInfo.putAll((Map<String, String>) userInfoSharedPref.getAll());
        allInfo.remove("desc");
        allInfo.put("checkCodeStr", userLoginSharedPref.getString("checkCodeStr", ""));
        allInfo.put("userPhoneNum", userLoginSharedPref.getString("userPhoneNum", ""));
        return allInfo;
    }


    /**
     * inflate with a root attaches frg_webview to emptyBox and returns emptyBox, so the returned
     * view is the RelativeLayout wrapper and the lookups search inside it.
     */
    private View findViews(Activity activity) {
        RelativeLayout emptyBox = (RelativeLayout) activity.getLayoutInflater().
                inflate(R.layout.item_empty_box,null);

        View rootView  = activity.getLayoutInflater().inflate(R.layout.frg_webview,emptyBox);
        browser = (WebView) rootView.findViewById(R.id.web_browser);
        mBtnBack = rootView.findViewById(R.id.img_go_back);
        mBtnOptions = rootView.findViewById(R.id.img_show_more);
        title = (TextView) rootView.findViewById(R.id.txt_web_title);
        errorPic = (ImageView) rootView.findViewById(R.id.img_error_page);
        return rootView;
    }


    /**
     * The popup and its buttons are built only on the first call. Every call re-reads the SMS
     * settings, possibly starts a refresh and sets the SMS entry's visibility before showing the
     * menu.
     */
    public void showMenus() {

        if (null == popupWindow) {

            //计算顶部标题栏高度，仅在首次调用时执行，
            {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // r.top of the visible display frame is the height taken by the status bar, e.g.
                // 60 pixels, pushing the popup 60 pixels lower.
                topHeight = r.top;
            }

            ViewGroup menuView = (ViewGroup) getActivity().getLayoutInflater()
                    .inflate(R.layout.item_webview_options, null);

            mBtnShare = menuView.findViewById(R.id.menu_option_share);
            mBtnRefresh = menuView.findViewById(R.id.menu_option_refresh);
            mBtnGoHome = menuView.findViewById(R.id.menu_option_home);
            mBtnQrPopularize = menuView.findViewById(R.id.menu_option_qr);
            mBtnSms = menuView.findViewById(R.id.menu_option_sms);

            mBtnShare.setVisibility(View.VISIBLE);
            mBtnRefresh.setVisibility(View.VISIBLE);
            mBtnGoHome.setVisibility(View.VISIBLE);
            // The QR entry is always hidden and gets no click listener. The SMS entry starts
            // hidden and is switched on per call below.
            mBtnQrPopularize.setVisibility(View.GONE);
            mBtnSms.setVisibility(View.GONE);

            mBtnShare.setOnClickListener(this);
            mBtnRefresh.setOnClickListener(this);
            mBtnGoHome.setOnClickListener(this);
            mBtnSms.setOnClickListener(this);

            popupWindow = new PopupWindow(menuView,
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    true);
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // The background drawable is set alongside outside-touchable, so outside touches reach
            // the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setTouchInterceptor(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean r = false;
                    // Only ACTION_OUTSIDE is consumed and dismisses the menu; touches on the menu
                    // items pass through to their click listeners.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        r = true;
                    }

                    return r;
                }
            });
        }

        mHallSmsConfig = UserDataReader.hallSmsConfig();
        checkHallSmsConfig();

        if (supportSmsPromotion())
            mBtnSms.setVisibility(View.VISIBLE);
        else
            mBtnSms.setVisibility(View.GONE);

        // Anchored to the browser's parent, 10dp from the right edge and 50dp plus the status-bar
        // height from the top.
        popupWindow.showAtLocation((View) browser.getParent(), Gravity.RIGHT | Gravity.TOP,
                Util.dp2px(getActivity(), 10), Util.dp2px(getActivity(), 50) + topHeight);
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so "TRUE" shows the SMS entry while
     * "yes" or "1" keep it hidden.
     */
    private boolean supportSmsPromotion() {
        String supportStr = MapUtils.getStr(mHallSmsConfig, "hallSmsDisplay");
        boolean supportSmsPromotion = false;
        if (!StringUtils.isBlank(supportStr))
            supportSmsPromotion = Boolean.valueOf(supportStr);
        return supportSmsPromotion;
    }

    /**
     * Replaces the client each time it is called, so only the most recent instance is attached.
     */
    private void setWebViewClient() {
        viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView webView, String url) {
                super.shouldOverrideUrlLoading(webView, url);
                LogUtil.i("loadUrl=" + url);
                // Web links load in this same WebView and tel: links go to the dialer. Because
                // true is always returned, any other scheme is neither loaded nor passed on.
                if (StringUtils.startsWith(url, "http://") || StringUtils.startsWith(url, "https://")) {
                    webView.loadUrl(url);
                } else if (StringUtils.startsWith(url, "tel:")) {
                    dialUri = Uri.parse(url);
                    dial();
                }
                return true;
            }

            // The back button is shown only when the WebView has history to go back to.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                if (browser.canGoBack())
                    mBtnBack.setVisibility(View.VISIBLE);
                else
                    mBtnBack.setVisibility(View.GONE);
            }
        };
        browser.setWebViewClient(viewClient);
    }

    private void setWebChromeClient() {
        mWebChromeClient = WebChromeClientChooser.getWebChromeClient(this);
        browser.setWebChromeClient(mWebChromeClient);
    }

    /**
     * Share sends the current URL and title and is skipped when the URL is null or empty. Refresh
     * reloads and home reloads the home page. SMS starts a quota request, and its answer arrives
     * later through MyHandler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBtnShare.getId()) {
            String shareUrl = browser.getUrl();
            if (shareUrl != null && !shareUrl.isEmpty()) {
                pageTitle = browser.getTitle();
                ShareUtil.sharePage(mActivity, pageTitle, null, shareUrl, null);
            }
        } else if (id == mBtnRefresh.getId()) {
            browser.reload();
        } else if (id == mBtnGoHome.getId()) {
            browser.loadUrl(MashgoLoginUtils.getHomePageUrl());
        } else if (id == mBtnSms.getId()) {
            // Without a groupId, only the popup is closed and no quota request is sent.
            if(StringUtils.isBlank(mUserInfoMap.get("groupId"))){
                if (null != popupWindow)
                    popupWindow.dismiss();
                return;
            }
            Map<String, String> params = new TreeMap<>();
            params.put("uid", application.getUserInfo().get("uid"));
            final Map<String, String> param = params;
            BackendService service = new BackendService(application);
            service.logTag(this.getClass().getSimpleName())
                    .parameters(param)
                    .showProgressDialog(false)
                    .callback(new BackendServiceCallback() {
                        @Override
                        protected void handleSuccess(Map<String, Object> body) {
                            Log.i("smsRemain", "获取剩余条数成功" + body.toString());
                            // Remaining and total counts travel as arg1 and arg2 of the message so
                            // the share intent is built on the handler's thread. A non-"0" code
                            // posts the failure message instead.
                            if (body.get("code").equals("0")) {
                                int remainSms = (Integer) body.get("remain");
                                int totalSms = (Integer) body.get("total");
                                Message msg = myHandler.obtainMessage(GET_REMAIN_SUCCEZE, remainSms, totalSms);
                                msg.sendToTarget();
                            } else {
                                Message msg = myHandler.obtainMessage(GET_REMAIN_FAILURE);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        protected void onBizFailure(JSONObject body) {
                            super.onBizFailure(body);
                        }

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                            super.onFailure(e, errorNo, strMsg);
                            Log.i("smsRemain", "获取剩余条数失败");
                            Message msg = myHandler.obtainMessage(GET_REMAIN_FAILURE);
                            msg.sendToTarget();
                        }
                    });
            service.post("/xmas-user/sms/queryRemain");
        }
        // The menu closes right after the request is sent, before any quota answer.
        popupWindow.dismiss();
    }

    /**
     * Builds the SMS share intent from the configured "hallSmsContent" and the counts as strings.
     * For example, 5 remaining of 20 gives "5" and "20", and a failed query gives "-1" and "-1".
     */
    private void startSmsShare(int remainSms, int totalSms) {
        Intent intent
                = WebUtil.buildSmsShareIntent(mActivity, browser,
                MapUtils.getStr(mHallSmsConfig, "hallSmsContent"),
                remainSms + "", totalSms + "", null, null);
        mActivity.startActivity(intent);
    }

    private static final int GET_REMAIN_SUCCEZE = 1;
    public static final int GET_REMAIN_FAILURE = 2;

    /**
     * Receives the quota results posted from the request callbacks and opens the SMS share screen
     * through the enclosing fragment.
     */
    private class MyHandler extends Handler {
        WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_REMAIN_SUCCEZE:
                    int remainSms = msg.arg1;
                    int totalSms = msg.arg2;
                    startSmsShare(remainSms, totalSms);
                    break;
                case GET_REMAIN_FAILURE:
                    // Failure still opens the share screen, with -1 for both counts.
                    startSmsShare(-1, -1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts only while the chrome client has a pending upload callback. Cancel tells the client to
     * cancel. A camera result passes the camera URI and a chooser result passes the picked item.
     * Any other request code passes null to onReceive.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mWebChromeClient != null) {
            ValueCallback mUploadMessage = mWebChromeClient.getUploadMessage();
            if (mUploadMessage != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    mWebChromeClient.cancel();
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Object result = null;
                if (requestCode == GeneralWebChromeClient.REQ_CAMERA) {
                    mWebChromeClient.afterOpenCamera();
                    result = mWebChromeClient.getCameraUri();
                } else if (requestCode == GeneralWebChromeClient.REQ_CHOOSE) {
                    result = mWebChromeClient.afterChosePic(intent);
                }
                mWebChromeClient.onReceive(result);
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so update can touch views directly.
     */
    public void onEventMainThread(RefreshWorkUIMessage message) {
        update();
        LogUtil.i("FrgWebViewUpdate", "RefreshWorkUIMessage");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALL_PHONE_REQUEST) {
            // When granted, dial runs again with the stored URI. When denied, the dial screen is
            // still opened with that URI through ACTION_DIAL.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dial();
            } else if (dialUri != null) {
                startActivity(new Intent(Intent.ACTION_DIAL, dialUri));
            }
        }
    }
}
