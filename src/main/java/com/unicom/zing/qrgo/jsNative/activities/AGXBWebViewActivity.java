/*
 * Hosts a WebView whose pages call native features through a bridge object registered in
 * initWebView, and answers those calls by running "javascript:fn(arg)" through doJsCallback on the
 * UI thread. Navigation, dialogs, sharing, QR codes, scanning, camera, signature, card readers,
 * WeChat login and location are implemented as methods of the AgxbJsApiWebView interface. Work
 * started in another screen finishes in onActivityResult, which looks up the JS function name
 * stored under the request code in mResultCallbacks. Work that needs a permission is parked in
 * mPendingPermissionTasks until onRequestPermissionsResult. Card reader jobs run one at a time on
 * mBtExecutor against the single mBtDtReader. The static sPages list keeps open pages in creation
 * order so popOut can close back to a page tag.
 */
package com.unicom.zing.qrgo.jsNative.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unicom.msgo.wxapi.WXReceiver;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.browser.WebviewMenuOptions;
import com.unicom.zing.qrgo.activities.qrscanner.CaptureActivity;
import com.unicom.zing.qrgo.common.ConstantParam;
import com.unicom.zing.qrgo.jsNative.btDevice.BtDtReader;
import com.unicom.zing.qrgo.jsNative.btDevice.ConstantBtDtDeviceType;
import com.unicom.zing.qrgo.jsNative.btDevice.AZT.AZTReader;
import com.unicom.zing.qrgo.jsNative.btDevice.AZT.BtAZTHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.Rennevik.BtRennevikReader;
import com.unicom.zing.qrgo.jsNative.btDevice.Rennevik.BtRennevikUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.kaer8003.BtKaerNewReader;
import com.unicom.zing.qrgo.jsNative.btDevice.senter.BtSenterReader;
import com.unicom.zing.qrgo.jsNative.btDevice.senter.BtSenterUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.sunrise.BtSunriseReader;
import com.unicom.zing.qrgo.jsNative.btDevice.sunrise.BtSunriseUiHandler;
import com.unicom.zing.qrgo.jsNative.btDevice.sunrise.NfcSunriseReader;
import com.unicom.zing.qrgo.jsNative.entity.JSCallNativeBridgeWithNativeData;
import com.unicom.zing.qrgo.jsNative.handler.JSCallNativeHandler;
import com.unicom.zing.qrgo.jsNative.util.QrCreator;
import com.unicom.zing.qrgo.signatureversion.SignatureversionAativity;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.Logout;
import com.unicom.zing.qrgo.util.MashgoLoginUtils;
import com.unicom.zing.qrgo.util.ShareUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.util.location.LocationTool;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.webChromeClient.GeneralWebChromeClient;
import com.unicom.zing.qrgo.widget.webChromeClient.WebChromeClientChooser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.StringUtils;

/**
 * WebView 容器 + JS 桥：页面通过 window.AGXB 调用原生能力（JSCallNativeBridgeWithNativeData），
 * 需要改动界面的命令经 JSCallNativeHandler 回到主线程，结果通过 doJsCallback 回传给页面。
 * <p/>
 * 回调约定：参数就是回调函数名的命令（scanBarcode、scanSingleICCID、signature、btDt*Start、
 * nfcReadIdCardStartSR、authWechat）把结果交给该函数；JSON 参数里的 "callback" 同理；
 * scanICCID、customCamera、livingCertificate 没有回调参数，结果交给命令名加 "Callback" 的函数。
 * 字符串结果以 JS 字符串字面量传入。
 */
public class AGXBWebViewActivity extends BaseActivity implements AgxbJsApiWebView {

    /**
     * Global name that page scripts use to reach the bridge; renaming it breaks every page that
     * calls window.AGXB.
     */
    private static final String JS_INTERFACE_NAME = "AGXB";

    /**
     * These request codes are keys in mResultCallbacks and in onActivityResult, so they must stay
     * distinct from each other and from GeneralWebChromeClient.REQ_CAMERA and REQ_CHOOSE, which
     * onActivityResult checks first.
     */
    private static final int REQUEST_SCAN_BARCODE = 0x61;
    private static final int REQUEST_SCAN_ICCID = 0x62;
    private static final int REQUEST_SIGNATURE = 0x63;
    private static final int REQUEST_CAPTURE = 0x64;
    /**
     * Used only as a permission request code, to key the camera task in mPendingPermissionTasks;
     * it is never an activity result.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0x65;
    /**
     * Code for the repeating ICCID scan loop, kept apart from REQUEST_SCAN_ICCID because this one
     * reopens the scanner after each success.
     */
    private static final int REQUEST_SCAN_ICCIDS = 0x66;

    /** 打开的各个网页界面，用于 popOut 按页面标识回退 */
    private static final List<AGXBWebViewActivity> sPages = new ArrayList<>();

    /**
     * Created in onCreate and targeted by all navigation commands. setWebView only swaps this
     * field, so initWebView has to run again for a new view to get the settings, clients and
     * bridge.
     */
    protected WebView mWebView;
    /** 本界面布局里放 WebView 的容器 */
    private ViewGroup mWebContainer;
    /** 页面加载完成后是否检查登录状态（自带登录检查的界面在 super.onCreate 前置为 false） */
    protected boolean loadFinishCheckStatus = true;

    /**
     * Passed to the bridge in initWebView; its queued messages are dropped in onDestroy so none
     * reach a destroyed page.
     */
    private JSCallNativeHandler mJsHandler;
    /**
     * Kept so onActivityResult and onRequestPermissionsResult can hand file-chooser and camera
     * results back to it.
     */
    private GeneralWebChromeClient mWebChromeClient;
    /**
     * Rebuilt from the intent by resetWebViewActivity. setMore creates one without an intent if
     * none exists yet.
     */
    private WebviewMenuOptions mMenuOptions;
    private RelativeLayout mHeaderView;
    private TextView mTitleView;
    private TextView mBtnRight;
    private View mBtnMore;
    /**
     * At most one progress dialog at a time. HUDLoading dismisses the previous one before showing
     * a new one.
     */
    private ProgressDialog mHud;

    /**
     * volatile because the WebViewClient writes it on the UI thread while isLoading may read it
     * from the bridge thread.
     */
    private volatile boolean mLoading;
    /**
     * True when the intent gave no page name; onPageFinished then copies the document title into
     * the header.
     */
    private boolean mTitleFromPage;
    /**
     * Matched by popOut; pushIn sets it to the opened URL, and it stays null for pages opened
     * without a tag, so those never match.
     */
    private String mPageTag;

    /**
     * The one active card reader. setBtDtType and nfcReader replace it on the UI thread and close
     * the old one first.
     */
    private BtDtReader mBtDtReader;
    /**
     * Single thread, so reader jobs run one after another in the order they were submitted and
     * never overlap on the same device.
     */
    private final ExecutorService mBtExecutor = Executors.newSingleThreadExecutor();

    /**
     * Tasks keyed by permission request code. A second request with the same code replaces the
     * waiting task before the first result arrives.
     */
    private final SparseArray<Runnable> mPendingPermissionTasks = new SparseArray<>();
    /**
     * Maps a request code to the JS function waiting for that result; the entry is removed when
     * the result is delivered, and a newer request with the same code overwrites it.
     */
    private final Map<Integer, String> mResultCallbacks = new HashMap<>();
    /**
     * Temporary file the camera app writes into; onCaptured reads it and deletes it.
     */
    private File mCaptureFile;
    /**
     * Collects scanned ICCIDs across the repeating scan loop; scanICCID starts a fresh list.
     */
    private List<String> mIccids = new ArrayList<>();
    /**
     * At most one registered receiver; authWechat unregisters the old one before registering a new
     * one.
     */
    private WXReceiver mWxReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header view, title view, back button and web container are all looked up after
        // setContentView, and the web container must exist before initWebView and
        // resetWebViewActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agxb_browser);
        // Pages are appended in creation order, so the newest page is always last, which popOut
        // relies on when it walks the list backward.
        sPages.add(this);
        // Must exist before initWebView, which hands it to the bridge.
        mJsHandler = new JSCallNativeHandler(this);

        mHeaderView = getView(R.id.headerView);
        mTitleView = getView(R.id.pageTitle);
        // Attaching the header buttons to mHeaderView (attach set to true) lets the getView calls
        // below find them.
        getLayoutInflater().inflate(R.layout.agxb_header_buttons, mHeaderView, true);
        mBtnRight = getView(R.id.agxb_btn_right);
        mBtnMore = getView(R.id.agxb_btn_more);
        getView(R.id.agxb_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackBtn();
            }
        });

        // The WebView is built in code and added to the layout container; removeWeb later detaches
        // it only while this container is still its parent.
        mWebView = new WebView(this);
        ViewGroup container = mWebContainer = getView(R.id.webBrowser);
        container.addView(mWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pull-to-refresh only works when the container is a SwipeRefreshLayout. The spinner is
        // cleared right after reload starts, without waiting for the page to finish.
        if (container instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) container;
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mWebView.reload();
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        // Settings, clients and the bridge are installed before the first loadUrl in
        // resetWebViewActivity, so the first page already loads with window.AGXB present.
        initWebView();
        resetWebViewActivity(getIntent());
    }

    /**
     * 按 Intent 的 URL、NAME、MENU_CONFIG 等参数加载页面
     */
    protected void resetWebViewActivity(Intent intent) {
        // The tag comes only from the intent; pushIn puts the URL here.
        mPageTag = intent.getStringExtra(ConstantParam.INTENT_PARAMS_PAGE_TAG);
        String name = intent.getStringExtra(ConstantParam.INTENT_PARAMS_KEY_NAME);
        // A blank or missing name makes the page supply the title once it has loaded.
        mTitleFromPage = StringUtils.isBlank(name);
        setPageTitle(name);

        // The menu is rebuilt on each reset, so a reused activity takes the new intent's
        // MENU_CONFIG.
        mMenuOptions = new WebviewMenuOptions(this, intent, mWebView, mBtnMore);
        mMenuOptions.init();

        String url = intent.getStringExtra(ConstantParam.INTENT_PARAMS_KEY_URL);
        // With no URL the WebView stays empty and only a log line is written.
        if (url != null) {
            mWebView.loadUrl(url);
        } else {
            LogUtil.i("url为空");
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * 设置当前 WebView 并注册 JS 桥
     */
    public void initWebView() {
        // JavaScript must be on for the bridge to work; DOM storage, wide viewport and geolocation
        // serve the hosted pages.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        // Database path is built from the package name, e.g. /data/data/<package>/databases/.
        settings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        // Mixed content mode exists from API 21; compatibility mode lets an https page load some
        // http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 服务端凭 UA 中的 "Mashgo-Android/版本号" 识别客户端
        settings.setUserAgentString(settings.getUserAgentString() + " " + WebUtil.getUserAgent()
                + application.getVersionName());

        mWebView.setWebViewClient(new AgxbWebViewClient());
        mWebChromeClient = WebChromeClientChooser.getWebChromeClient(this);
        mWebView.setWebChromeClient(mWebChromeClient);

        // Local data is a new map holding userInfo, then userLogin. Because putAll runs second,
        // userLogin wins on duplicate keys.
        JSCallNativeBridgeWithNativeData bridge = new JSCallNativeBridgeWithNativeData(this, mJsHandler);
        Map<String, String> localData = new HashMap<>(application.getSharedInfo("userInfo"));
        localData.putAll(application.getSharedInfo("userLogin"));
        bridge.setLocalData(localData);
        // From the next page load, the bridge is visible to scripts as window.AGXB.
        mWebView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);
    }

    /**
     * 把 WebView 从本界面自己的布局中移出，以便放入别的容器（标签页已放进自己容器的 WebView 不动）
     */
    public void removeWeb() {
        if (mWebView != null && mWebView.getParent() == mWebContainer) {
            mWebContainer.removeView(mWebView);
        }
    }

    /**
     * Calls the function with no arguments, e.g. "done" becomes "javascript:done()".
     */
    public void doJsCallback(String js) {
        doJsCallback(js, "");
    }

    /**
     * Builds the call as text. For example, fn "onScan" with arg "\"123\"" gives
     * javascript:onScan("123"). A null arg gives empty parentheses, and a blank fn drops the
     * result with a log line. The call is posted to the UI thread because results come from the
     * bridge, reader and receiver threads as well.
     */
    public void doJsCallback(String fn, String arg) {
        if (StringUtils.isBlank(fn)) {
            LogUtil.e("AGXBWebViewActivity", "No js callback for: " + arg);
            return;
        }
        final String script = "javascript:" + fn + "(" + StringUtils.defaultString(arg) + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(script);
                }
            }
        });
    }

    /**
     * The header back button goes through goBack, which steps back in history or closes the page
     * when there is no history. It is protected so subclasses can change it.
     */
    protected void clickBackBtn() {
        goBack();
    }

    @Override
    public void onBackPressed() {
        // The system back key likewise steps back through page history before leaving the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class AgxbWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only pages of the app's own web host (urlHost, which holds the login cookie) open under
            // the bridge; another site goes to the browser below.
            if ((StringUtils.startsWith(url, "http://") || StringUtils.startsWith(url, "https://"))
                    && StringUtils.equals(Uri.parse(url).getHost(), Config.getStr("urlHost"))) {
                return false;
            }
            // A native screen (local://) or a portal page (external://) opens as a workbench menu does.
            if (StringUtils.startsWith(url, "local://") || StringUtils.startsWith(url, "external://")) {
                // Builds a one-entry workbench menu with id "0" around the URL. A RuntimeException
                // from parsing or starting it is shown as a tip, and returning true keeps the
                // WebView from trying the custom scheme itself.
                Map<String, String> menu = new HashMap<>();
                menu.put("id", "0");
                menu.put("url", url);
                try {
                    new MenuProcessorContext(menu, AGXBWebViewActivity.this).parse().getMenuProcessor().start();
                } catch (RuntimeException e) {
                    ActivityUtil.showTip(e.getMessage());
                }
                return true;
            }
            // Any other URL, including http(s) on a different host, goes to another app. tel:
            // opens the dialer (ACTION_DIAL only fills in the number), everything else uses
            // ACTION_VIEW. A missing handler is only logged, and the WebView never loads it.
            try {
                startActivity(new Intent(StringUtils.startsWith(url, "tel:") ? Intent.ACTION_DIAL
                        : Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                LogUtil.e("AGXBWebViewActivity", "No app for " + url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set on page start and cleared in onPageFinished or stopLoading; isLoading reports
            // it.
            mLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading = false;
            // The title is copied only when the intent gave none and the callback comes from this
            // page's own WebView.
            if (mTitleFromPage && view == mWebView) {
                setPageTitle(view.getTitle());
            }
            if (loadFinishCheckStatus) {
                checkLoginStatus(view);
            }
        }
    }

    private void checkLoginStatus(WebView view) {
        // Sends a silent check with no progress dialog, passing the WebView's user agent so the
        // server sees the same client string as the page. A success does nothing.
        BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        service.showProgressDialog(false).silence(true).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> map) {
            }

            @Override
            protected void onBizFailure(JSONObject json) {
                String rspCode = json.getString("rspCode");
                // rspCode "1003" calls Logout.logout(false); any other code except "0000" calls
                // Logout.logout(true); "0000" leaves the session alone.
                if ("1003".equals(rspCode)) {
                    Logout.logout(false);
                } else if (!"0000".equals(rspCode)) {
                    Logout.logout(true);
                }
            }
        });
        service.getWithUserAgent("query-server/user/checkLogin", view.getSettings().getUserAgentString());
    }

    // ------------------------------------------------------------------ 线程与参数

    /** WebView 只能在主线程操作；JS 桥线程上的同步命令在主线程执行并等待结果 */
    private <T> T callOnUiThread(Callable<T> task) {
        try {
            // Already on the main thread, the task runs directly; posting it and then blocking in
            // get() would wait on itself forever.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return task.call();
            }
            // From the bridge thread, the task is posted to the UI thread and get() blocks until
            // it has run.
            FutureTask<T> future = new FutureTask<>(task);
            runOnUiThread(future);
            return future.get();
        } catch (Exception e) {
            // Any failure, including an interrupt, gives null. Boolean callers compare with
            // Boolean.TRUE, so null reads as false.
            LogUtil.e("AGXBWebViewActivity", "ui call failed: " + e);
            return null;
        }
    }

    /**
     * Never returns null. When parsing gives null or throws, as with plain text like "Saved", the
     * result is an empty object, so getString then returns null instead of throwing.
     */
    private static JSONObject parseJson(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            return object == null ? new JSONObject() : object;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Accepts "true" in any case or "1", after trimming, e.g. " TRUE " is true; null, "yes" and
     * "0" are false.
     */
    private static boolean isTrue(String flag) {
        return "true".equalsIgnoreCase(StringUtils.trim(flag)) || "1".equals(StringUtils.trim(flag));
    }

    /**
     * Turns a Java string into a quoted, escaped JS string literal, e.g. ab"c becomes "ab\"c", so
     * results can be pasted into doJsCallback's argument list.
     */
    private static String jsString(String value) {
        return JSON.toJSONString(value);
    }

    /** 已有权限时直接执行，否则申请权限，获准后在主线程执行 */
    private void runWithPermission(final String permission, final int requestCode, final Runnable task) {
        // When already granted, the task runs at once on the caller's thread, which can be the
        // bridge thread.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            task.run();
        } else {
            // Otherwise the task is stored and the request is made on the UI thread;
            // onRequestPermissionsResult runs it only if granted. On denial the task is dropped
            // and the page gets no reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPendingPermissionTasks.put(requestCode, task);
                    ActivityCompat.requestPermissions(AGXBWebViewActivity.this, new String[]{permission}, requestCode);
                }
            });
        }
    }

    // ------------------------------------------------------------------ 导航

    @Override
    public void titlePaging(String json) {
        // The JSON is passed through unchanged; MultiTitleAGXBWebViewActivity reads it from
        // EXTRA_TILE.
        Intent intent = new Intent(this, MultiTitleAGXBWebViewActivity.class);
        intent.putExtra(MultiTitleAGXBWebViewActivity.EXTRA_TILE, json);
        startActivity(intent);
    }

    @Override
    public boolean canGoBack() {
        // Runs on the UI thread because WebView history must be read there; a failed call reports
        // false.
        return Boolean.TRUE.equals(callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mWebView.canGoBack();
            }
        }));
    }

    @Override
    public boolean canGoForward() {
        return Boolean.TRUE.equals(callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mWebView.canGoForward();
            }
        }));
    }

    /**
     * 在浏览历史中回退到最近一个地址包含 controller 的页面
     */
    @Override
    public void goBackController(String controller) {
        // Searches only entries behind the current one, newest first. For example, with current
        // index 4 and a match at index 1, goBackOrForward(-3) is called. With no match, or a null
        // controller, it falls back to goBack.
        WebBackForwardList history = mWebView.copyBackForwardList();
        int current = history.getCurrentIndex();
        for (int i = current - 1; i >= 0; i--) {
            if (StringUtils.contains(history.getItemAtIndex(i).getUrl(), controller)) {
                mWebView.goBackOrForward(i - current);
                return;
            }
        }
        goBack();
    }

    @Override
    public void goBack() {
        // With no history left, the page is closed instead.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    @Override
    public void goHome() {
        // Loads the home page in this same WebView, adding to its history instead of opening a new
        // screen.
        mWebView.loadUrl(MashgoLoginUtils.getHomePageUrl());
    }

    @Override
    public void reload() {
        mWebView.reload();
    }

    @Override
    public void stopLoading() {
        mWebView.stopLoading();
        // The flag is cleared here too, so isLoading reports false straight after a stop.
        mLoading = false;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    /**
     * 在新的网页界面打开 url，url 同时作为该界面的页面标识
     */
    @Override
    public void pushIn(String url) {
        // Opens a new page instance; because the URL is also the page tag, a later popOut(url) can
        // return to this page.
        Intent intent = new Intent(this, AGXBWebViewActivity.class);
        intent.putExtra(ConstantParam.INTENT_PARAMS_KEY_URL, url);
        intent.putExtra(ConstantParam.INTENT_PARAMS_PAGE_TAG, url);
        startActivity(intent);
    }

    /**
     * 关闭当前网页界面；key 为某个已打开界面的页面标识时，关闭其上的全部网页界面
     */
    @Override
    public void popOut(String key) {
        int target = -1;
        // Walks from the newest page to the oldest; a blank key skips the search, which leaves
        // target at -1.
        for (int i = sPages.size() - 1; i >= 0 && StringUtils.isNotBlank(key); i--) {
            if (key.equals(sPages.get(i).mPageTag)) {
                target = i;
                break;
            }
        }
        // With no match, only this page closes.
        if (target < 0) {
            finish();
            return;
        }
        // Otherwise every page above the match closes and the matched page stays. For example,
        // with pages [A, B, C, D] and the key on B, D and C finish.
        for (int i = sPages.size() - 1; i > target; i--) {
            sPages.get(i).finish();
        }
    }

    // ------------------------------------------------------------------ 标题栏与菜单

    @Override
    public void setPageTitle(final String title) {
        if (mTitleView != null) {
            // A null title shows as empty text.
            mTitleView.setText(StringUtils.defaultString(title));
        }
    }

    /**
     * 标题栏右侧按钮：{"title": 文字, "callback": 点击时调用的函数}，title 为空时隐藏
     */
    @Override
    public void setRightButton(String json) {
        final JSONObject param = parseJson(json);
        // A blank or missing title hides the button.
        String title = param.getString("title");
        if (StringUtils.isBlank(title)) {
            mBtnRight.setVisibility(View.GONE);
            return;
        }
        mBtnRight.setText(title);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback name is read from the captured JSON at click time; when it is
                // blank, doJsCallback only logs.
                doJsCallback(param.getString("callback"));
            }
        });
    }

    @Override
    public void setMore(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread. A menu is made without an intent only if
                // resetWebViewActivity has not built one.
                if (mMenuOptions == null) {
                    mMenuOptions = new WebviewMenuOptions(AGXBWebViewActivity.this, mWebView, mBtnMore);
                }
                mMenuOptions.setMenuWithOptions(json);
            }
        });
    }

    @Override
    public void toggleNavigationBar(String content) {
        // Only "true" or "1" shows the header; anything else, including null, hides it.
        mHeaderView.setVisibility(isTrue(content) ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示/隐藏首页底部的导航栏
     */
    @Override
    public void toggleSuspendBar(String content) {
        // Hides or shows the parent of the main nav button; when that view is not in this screen's
        // layout, nothing happens.
        View tab = findViewById(R.id.activity_index_radiobutton_nav_main);
        if (tab != null && tab.getParent() instanceof View) {
            ((View) tab.getParent()).setVisibility(isTrue(content) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void enableSwipeRefresh(final String enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only when the WebView's direct parent is a SwipeRefreshLayout; isTrue
                // decides enabled or disabled.
                ViewParent parent = mWebView.getParent();
                if (parent instanceof SwipeRefreshLayout) {
                    ((SwipeRefreshLayout) parent).setEnabled(isTrue(enable));
                }
            }
        });
    }

    // ------------------------------------------------------------------ 对话框与提示

    /**
     * 提示框：纯文本，或 {"title", "message", "callback"}（关闭时调用）
     */
    @Override
    public void alert(String content) {
        // Plain text parses to an empty object, so "Saved" shows with no title and message
        // "Saved". JSON without "message" shows its raw text. The dialog cannot be cancelled, so
        // the callback runs only through OK.
        final JSONObject param = parseJson(content);
        new AlertDialog.Builder(this)
                .setTitle(param.getString("title"))
                .setMessage(param.containsKey("message") ? param.getString("message") : content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doJsCallback(param.getString("callback"));
                    }
                })
                .show();
    }

    /**
     * 确认框：{"title", "message", "callback"}，以 true/false 调用 callback
     */
    @Override
    public void confirm(String content) {
        final JSONObject param = parseJson(content);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The argument goes in unquoted, so the page receives the boolean true for OK and
                // false for Cancel.
                doJsCallback(param.getString("callback"), String.valueOf(which == DialogInterface.BUTTON_POSITIVE));
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(param.getString("title"))
                .setMessage(param.containsKey("message") ? param.getString("message") : content)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    @Override
    public void HUDMessage(String message) {
        showTip(message);
    }

    @Override
    public void HUDLoading(String message) {
        // The old dialog is dismissed first so only one is ever shown; a blank message uses the
        // default loading text.
        HUDLoaded();
        mHud = ProgressDialog.show(this, null, StringUtils.defaultIfBlank(message, getString(R.string.loading)));
    }

    @Override
    public void HUDLoaded() {
        if (mHud != null) {
            mHud.dismiss();
            mHud = null;
        }
    }

    // ------------------------------------------------------------------ 分享、二维码、相册

    /**
     * 分享：{"title", "content", "url"(默认当前页), "img", "shareEditable"}
     */
    @Override
    public void shareUrl(String content) {
        final JSONObject param = parseJson(content);
        // An empty "url" falls back to the page's current address.
        final String url = StringUtils.defaultIfBlank(param.getString("url"), mWebView.getUrl());
        runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConstantParam.SHARE_REQUEST, new Runnable() {
            @Override
            public void run() {
                // shareEditable defaults to "true" when missing or blank.
                ShareUtil.sharePage(AGXBWebViewActivity.this, param.getString("title"), param.getString("content"),
                        url, param.getString("img"), StringUtils.defaultIfBlank(param.getString("shareEditable"), "true"));
            }
        });
    }

    /**
     * 分享到小程序：{"title", "url"(默认当前页), "img", "content"}
     */
    public void shareWithMiniProgram(String content) {
        final JSONObject param = parseJson(content);
        // The current URL is read on the UI thread through callOnUiThread before the share starts.
        final String url = StringUtils.defaultIfBlank(param.getString("url"), callOnUiThread(new Callable<String>() {
            @Override
            public String call() {
                return mWebView.getUrl();
            }
        }));
        // The permission check is posted to the UI thread, so an already-granted share also runs
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConstantParam.SHARE_REQUEST, new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.shareMiniPrograme(AGXBWebViewActivity.this, param.getString("title"), url,
                                param.getString("img"), param.getString("content"));
                    }
                });
            }
        });
    }

    /**
     * 生成二维码：{"content", "height", "width", "icon", "iconHeight", "iconWidth", "callback"}（尺寸单位 dp）。
     * 有 callback 时异步生成并回调，否则直接返回 'data:image/png;base64,...'
     */
    @Override
    public String qrcode(String content) {
        final JSONObject p = parseJson(content);
        final String callback = p.getString("callback");
        // Without a callback the image is made synchronously and returned directly to the calling
        // script. Missing sizes read as 0 through getIntValue.
        if (StringUtils.isBlank(callback)) {
            return new QrCreator(this).getQrBase64(p.getString("content"), p.getIntValue("height"),
                    p.getIntValue("width"), p.getString("icon"), p.getIntValue("iconHeight"), p.getIntValue("iconWidth"));
        }
        // With a callback, creation starts on the UI thread and an empty string is returned at
        // once; QrCreator delivers the image later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new QrCreator(AGXBWebViewActivity.this, callback).startCreateQr(p.getString("content"),
                        p.getIntValue("height"), p.getIntValue("width"), p.getString("icon"),
                        p.getIntValue("iconHeight"), p.getIntValue("iconWidth"));
            }
        });
        return "";
    }

    /**
     * 带背景的二维码存入相册：{"content", "icon", "title"(码上方文字), "text"(码下方文字)}
     */
    @Override
    public void saveQRCodesToAlbum(String content) {
        final JSONObject p = parseJson(content);
        runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConstantParam.SAVE_IMG_TO_ALBUM, new Runnable() {
            @Override
            public void run() {
                // 图标可能要下载，放到工作线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing title or text becomes an empty string.
                        new QrCreator(AGXBWebViewActivity.this).saveQrcodeWithBackPicture(p.getString("content"),
                                p.getString("icon"), StringUtils.defaultString(p.getString("title")),
                                StringUtils.defaultString(p.getString("text")));
                    }
                }).start();
            }
        });
    }

    /**
     * 把 base64 图片（可带 data: 前缀）存入相册
     */
    @Override
    public void saveImageToAlbum(final String imageData) {
        runWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ConstantParam.SAVE_IMG_TO_ALBUM, new Runnable() {
            @Override
            public void run() {
                // Runs on the caller's thread when permission is already granted, otherwise on the
                // UI thread after the grant.
                new QrCreator(AGXBWebViewActivity.this).saveQrToAlbum(imageData);
            }
        });
    }

    // ------------------------------------------------------------------ 扫码、拍摄、签名

    /** 在主线程启动 target，结果回调 callback */
    private void startForResult(final Class<?> target, final int requestCode, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is stored before the screen starts. A second request with the same
                // code before the result arrives overwrites it, so only the latest caller gets an
                // answer.
                mResultCallbacks.put(requestCode, callback);
                startActivityForResult(new Intent(AGXBWebViewActivity.this, target), requestCode);
            }
        });
    }

    @Override
    public void scanBarcode(String content) {
        // The argument is the callback name; the scanned text arrives as a JS string.
        startForResult(CaptureActivity.class, REQUEST_SCAN_BARCODE, content);
    }

    @Override
    public void scanSingleICCID(String paramObj) {
        startForResult(CaptureActivity.class, REQUEST_SCAN_ICCID, paramObj);
    }

    /**
     * 连续扫描多张卡的 ICCID，退出扫描后以 JSON 数组字符串调用 scanICCIDCallback
     */
    @Override
    public void scanICCID() {
        // Starts a new list, then onActivityResult reopens the scanner after each successful scan
        // until the user cancels.
        mIccids = new ArrayList<>();
        startForResult(CaptureActivity.class, REQUEST_SCAN_ICCIDS, "scanICCIDCallback");
    }

    /**
     * 人脸照片：{"callback"}，以 'data:image/jpeg;base64,...' 回调
     */
    @Override
    public void faceCheck(String json) {
        // Photo mode; a missing "callback" leaves a blank name, so the photo is dropped with a log
        // line.
        startCapture(false, parseJson(json).getString("callback"));
    }

    /**
     * 活体认证视频，以 'data:video/mp4;base64,...' 调用 livingCertificateCallback
     */
    @Override
    public void livingCertificate(String json) {
        // The argument is not read; this command always records video.
        startCapture(true, "livingCertificateCallback");
    }

    @Override
    public void customCamera(String json) {
        // "true" or "1" records video; anything else takes a photo.
        startCapture(isTrue(json), "customCameraCallback");
    }

    private void startCapture(final boolean video, final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runWithPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION, new Runnable() {
                    @Override
                    public void run() {
                        // A fixed path under external storage, capture.jpg or capture.mp4, so a
                        // new capture replaces the pending one.
                        mCaptureFile = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/upload_img/temp/capture" + (video ? ".mp4" : ".jpg"));
                        // Creates the folder if it is missing and deletes any old file, so a stale
                        // capture cannot be read back as a new one.
                        mCaptureFile.getParentFile().mkdirs();
                        mCaptureFile.delete();
                        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
                        // Stored under one shared code, so only the latest capture request gets
                        // its callback.
                        mResultCallbacks.put(REQUEST_CAPTURE, callback);
                        startActivityForResult(intent, REQUEST_CAPTURE);
                    }
                });
            }
        });
    }

    private void onCaptured() {
        if (mCaptureFile == null) { // made again while the camera was open: the asking page is gone
            return;
        }
        // The type follows the file extension, e.g. capture.mp4 gives "video/mp4" and capture.jpg
        // gives "image/jpeg".
        String type = mCaptureFile.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        byte[] bytes;
        try {
            bytes = Util.readStream(new FileInputStream(mCaptureFile));
        } catch (Exception e) {
            LogUtil.e("AGXBWebViewActivity", "capture not readable: " + e.getMessage());
            return;
        } finally {
            // The temporary file is deleted whether or not it could be read.
            mCaptureFile.delete();
        }
        // NO_WRAP keeps the base64 on one line; the data URL goes to the page as a quoted JS
        // string.
        doJsCallback(mResultCallbacks.remove(REQUEST_CAPTURE),
                jsString("data:" + type + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)));
    }

    /**
     * 手写签名，以 'data:image/jpg;base64,...' 回调 id 指定的函数
     */
    public void signature(String id) {
        // The id is the callback name; onActivityResult passes the "signature" extra on as a JS
        // string.
        startForResult(SignatureversionAativity.class, REQUEST_SIGNATURE, id);
    }

    // ------------------------------------------------------------------ 蓝牙/NFC 读卡器

    /**
     * 按类型名选择读卡器（ConstantBtDtDeviceType），没有对应实现的类型返回 false
     */
    @Override
    public boolean setBtDtType(final String btDtType) {
        // The reader is chosen and prepared on the UI thread. An unknown type returns false and
        // keeps the current reader.
        return Boolean.TRUE.equals(callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BtDtReader reader;
                if (ConstantBtDtDeviceType.BT_DT_DEVICE_TYPE_SUNRISE.equals(btDtType)) {
                    reader = new BtSunriseReader(new BtSunriseUiHandler(AGXBWebViewActivity.this), AGXBWebViewActivity.this);
                } else if (ConstantBtDtDeviceType.BT_DT_DEVICE_TYPE_KAER8003.equals(btDtType)) {
                    reader = new BtKaerNewReader(AGXBWebViewActivity.this);
                } else if (ConstantBtDtDeviceType.BT_DT_DEVICE_TYPE_SENTER.equals(btDtType)) {
                    reader = new BtSenterReader(new BtSenterUiHandler(), AGXBWebViewActivity.this);
                } else if (ConstantBtDtDeviceType.BT_DT_DEVICE_TYPE_AZT.equals(btDtType)) {
                    reader = new AZTReader(new BtAZTHandler(AGXBWebViewActivity.this), AGXBWebViewActivity.this);
                } else if (ConstantBtDtDeviceType.BT_DT_DEVICE_TYPE_RENNEVIK.equals(btDtType)) {
                    reader = new BtRennevikReader(new BtRennevikUiHandler(AGXBWebViewActivity.this), AGXBWebViewActivity.this);
                } else {
                    LogUtil.e("AGXBWebViewActivity", "Unsupported reader: " + btDtType);
                    return false;
                }
                // The old reader is closed only after the new one is built, then the new one is
                // readied and becomes current.
                closeBtDtReader();
                reader.ready();
                mBtDtReader = reader;
                return true;
            }
        }));
    }

    private void closeBtDtReader() {
        // Clearing the field makes later result and list calls see that no reader is selected.
        if (mBtDtReader != null) {
            mBtDtReader.close();
            mBtDtReader = null;
        }
    }

    @Override
    public String btDtList() {
        // Returns an empty JSON array when no reader is selected.
        return mBtDtReader == null ? "[]" : JSON.toJSONString(mBtDtReader.listDevices());
    }

    @Override
    public boolean btDtLink(String mac) {
        // 森瑞的配置（btConfig）在 btDtSetBtType 之后才到：此时再取读卡器
        if (mBtDtReader != null && !mBtDtReader.isReady()) mBtDtReader.ready();
        // Returns false when no reader has been selected.
        return mBtDtReader != null && mBtDtReader.link(mac);
    }

    /** 读写卡会阻塞，放到读卡线程依次执行 */
    private void runOnReader(final String callback, final ReaderTask task) {
        // Captures the current reader so a later setBtDtType does not change which device a queued
        // job uses.
        final BtDtReader reader = mBtDtReader;
        if (reader == null) {
            LogUtil.e("AGXBWebViewActivity", "No reader selected");
            // With no reader, the callback is still called with no arguments so the page is not
            // left waiting.
            doJsCallback(callback);
            return;
        }
        mBtExecutor.execute(new Runnable() {
            @Override
            public void run() {
                task.run(reader);
            }
        });
    }

    private interface ReaderTask {
        void run(BtDtReader reader);
    }

    @Override
    public void btDtReadSimStart(final String paramObj) {
        // The argument is both the callback name used when no reader is selected and the parameter
        // passed to the reader.
        runOnReader(paramObj, new ReaderTask() {
            @Override
            public void run(BtDtReader reader) {
                reader.readSimCard(paramObj);
            }
        });
    }

    /**
     * 写卡：{"imsi", "smsNo"}，结果由 btDtWriteSimResult 读取
     */
    @Override
    public void btDtWriteSimStart(String paramObj) {
        // Parsed before queueing. There is no callback here; the page polls btDtWriteSimResult.
        final JSONObject param = parseJson(paramObj);
        runOnReader(null, new ReaderTask() {
            @Override
            public void run(BtDtReader reader) {
                reader.writeSimCard(param.getString("imsi"), param.getString("smsNo"));
            }
        });
    }

    @Override
    public void btDtReadIdCardStart(final String paramObj) {
        // As with the SIM read, the argument is passed to the reader and also used as the fallback
        // callback name.
        runOnReader(paramObj, new ReaderTask() {
            @Override
            public void run(BtDtReader reader) {
                reader.readIdCard(paramObj);
            }
        });
    }

    @Override
    public String btDtReadSimResult() {
        // Returns null when no reader is selected, otherwise the reader's last result as JSON.
        return mBtDtReader == null ? null : JSON.toJSONString(mBtDtReader.getSimReadResult());
    }

    @Override
    public String btDtWriteSimResult() {
        return mBtDtReader == null ? null : JSON.toJSONString(mBtDtReader.getSimWriteResult());
    }

    @Override
    public String btDtReadIdCardResult() {
        return mBtDtReader == null ? null : JSON.toJSONString(mBtDtReader.getIdCardReadResult());
    }

    private NfcSunriseReader nfcReader() {
        return callOnUiThread(new Callable<NfcSunriseReader>() {
            @Override
            public NfcSunriseReader call() {
                // Keeps an existing NFC reader; any other reader is closed and replaced by a new
                // NFC reader on the UI thread.
                if (!(mBtDtReader instanceof NfcSunriseReader)) {
                    closeBtDtReader();
                    mBtDtReader = new NfcSunriseReader(new BtSunriseUiHandler(AGXBWebViewActivity.this), AGXBWebViewActivity.this);
                }
                return (NfcSunriseReader) mBtDtReader;
            }
        });
    }

    @Override
    public boolean enableNfcInMsgo() {
        // If the UI call failed, the reader is null; the call below then throws inside
        // callOnUiThread and the result becomes false.
        final NfcSunriseReader reader = nfcReader();
        return Boolean.TRUE.equals(callOnUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader.enableNfcInMsgo();
            }
        }));
    }

    @Override
    public void nfcReadIdCardStartSR(final String callback) {
        final NfcSunriseReader reader = nfcReader();
        // Queued on the reader thread, so it waits for any earlier reader jobs.
        mBtExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reader.readIdCardNfc(callback);
            }
        });
    }

    /**
     * 贴卡读证（NFC），结果回调 callback 指定的函数
     */
    @Override
    public void tapToSale(String callback) {
        // Same as nfcReadIdCardStartSR.
        nfcReadIdCardStartSR(callback);
    }

    // ------------------------------------------------------------------ 账号、定位

    @Override
    public void logout() {
        // Posted to the UI thread because it is called from the bridge.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logout.logout();
            }
        });
    }

    /**
     * 微信授权，拿到的 {openId, nickName} 以 JSON 字符串回调 callback 指定的函数
     */
    @Override
    public void authWechat(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one login request waits at a time; a new request drops the earlier receiver
                // and its callback.
                unregisterWxReceiver();
                mWxReceiver = new WXReceiver(AGXBWebViewActivity.this, callback, WebUtil.getUserAgent(), AGXBWebViewActivity.this);
                // The receiver is registered before the request is sent, so the result broadcast
                // cannot arrive before it is listening.
                registerReceiver(mWxReceiver, new IntentFilter(WXReceiver.ACTION_WXINFO));

                IWXAPI wxapi = WXAPIFactory.createWXAPI(AGXBWebViewActivity.this, "YOUR_WECHAT_APP_ID", true);
                wxapi.registerApp("YOUR_WECHAT_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // The scope asks for the user's profile, which WXReceiver turns into the
                // callback's openId and nickName.
                req.scope = "snsapi_userinfo";
                wxapi.sendReq(req);
            }
        });
    }

    private void unregisterWxReceiver() {
        if (mWxReceiver != null) {
            try {
                unregisterReceiver(mWxReceiver);
            } catch (IllegalArgumentException e) {
                // 已在收到结果时注销
            }
            // The field is cleared even when the receiver was already unregistered.
            mWxReceiver = null;
        }
    }

    /**
     * 返回 {latitude, longitude}；未授权时申请定位权限并返回 {}
     */
    public String positioningTask(String data) {
        // Without location permission, the request is posted and "{}" is returned at once. No task
        // is stored, so the page has to ask again after the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(AGXBWebViewActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ConstantParam.LOCATION_REQUEST);
                }
            });
            return "{}";
        }
        // Reads the location on the UI thread; a failed call returns null.
        return callOnUiThread(new Callable<String>() {
            @Override
            public String call() {
                return LocationTool.getInstans(AGXBWebViewActivity.this).getLocationInfo();
            }
        });
    }

    // ------------------------------------------------------------------ 结果

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File-chooser and camera results for the page's upload inputs go to the chrome client,
        // and only when it has an upload waiting. Cancel clears it; camera hands over the camera
        // URI; chooser hands over the picked item.
        if (requestCode == GeneralWebChromeClient.REQ_CAMERA || requestCode == GeneralWebChromeClient.REQ_CHOOSE) {
            if (mWebChromeClient != null && mWebChromeClient.getUploadMessage() != null) {
                if (resultCode == RESULT_CANCELED) {
                    mWebChromeClient.cancel();
                } else if (requestCode == GeneralWebChromeClient.REQ_CAMERA) {
                    mWebChromeClient.afterOpenCamera();
                    mWebChromeClient.onReceive(mWebChromeClient.getCameraUri());
                } else {
                    mWebChromeClient.onReceive(mWebChromeClient.afterChosePic(data));
                }
            }
            return;
        }
        // Checked before the RESULT_OK test because cancelling is the normal end of the loop. For
        // example, two scans then back give ["A","B"], which jsString wraps again, so the page
        // gets that JSON text as a string, not an array.
        if (requestCode == REQUEST_SCAN_ICCIDS) {
            if (resultCode == RESULT_OK && data != null) {
                mIccids.add(data.getStringExtra(CaptureActivity.EXTRA_RESULT));
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN_ICCIDS);
            } else {
                doJsCallback(mResultCallbacks.remove(requestCode), jsString(JSON.toJSONString(mIccids)));
            }
            return;
        }
        // For the other codes, a failed or cancelled result drops the stored callback and tells
        // the page nothing.
        if (resultCode != RESULT_OK) {
            mResultCallbacks.remove(requestCode);
            return;
        }
        switch (requestCode) {
            case REQUEST_SCAN_BARCODE:
            case REQUEST_SCAN_ICCID:
                // Missing result data is sent as an empty JS string.
                doJsCallback(mResultCallbacks.remove(requestCode),
                        jsString(data == null ? "" : data.getStringExtra(CaptureActivity.EXTRA_RESULT)));
                break;
            case REQUEST_SIGNATURE:
                doJsCallback(mResultCallbacks.remove(requestCode),
                        jsString(data == null ? "" : data.getStringExtra("signature")));
                break;
            case REQUEST_CAPTURE:
                onCaptured();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chrome client sees every permission result first and handles its own codes.
        if (mWebChromeClient != null) {
            mWebChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        Runnable task = mPendingPermissionTasks.get(requestCode);
        // The task is removed whatever the outcome, and it runs only if the first permission was
        // granted. An empty result array, as from an interrupted request, drops it.
        mPendingPermissionTasks.remove(requestCode);
        if (task != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            task.run();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first so popOut stops seeing this page while it shuts down.
        sPages.remove(this);
        HUDLoaded();
        unregisterWxReceiver();
        closeBtDtReader();
        // shutdown starts no new jobs but lets jobs already queued run to the end.
        mBtExecutor.shutdown();
        mJsHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // The WebView is detached from this layout before destroy, and super.onDestroy runs
            // last.
            removeWeb();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
