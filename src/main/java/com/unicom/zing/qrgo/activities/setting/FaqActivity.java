/*
 * Shows the help page from the configured faqUrl in a WebView, with a header back button, a popup
 * menu and a button that opens a feedback message screen. onCreate runs init, which looks up the
 * views, sets the title, and configures the WebView before loading the page. The back button first
 * walks the WebView's history and closes the activity only when there is none left. The popup menu
 * is built on the first tap of the menu button and then reused; of its four options, only refresh
 * is shown.
 */
package com.unicom.zing.qrgo.activities.setting;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.message.detail.MessageDetailBuilder;
import com.unicom.zing.qrgo.entities.browser.BrowserMenu;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.widget.webChromeClient.GeneralWebChromeClient;
import com.unicom.zing.qrgo.widget.webChromeClient.WebChromeClientChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaqActivity extends BaseActivity {
    /**
     * Static, so it is resolved once when the class is first loaded and shared by every instance.
     */
    private static final String TARGET_URL = Config.getStr("faqUrl");
    /**
     * Matches the cate "m" and type "8" entries in DUMMY_MESSAGE_DETAIL, joined by an underscore.
     */
    private static final String FEEDBACK_TYPE_CODE = "m_8";
    private WebView browser;
    private ImageView btnBack;
    private ImageView btnMenu;
    private PopupWindow browserMenu;
    private List<BrowserMenu> menuConfig;
    private TextView title;
    private Button mBtnGoFeedBack;

    private View mBtnRefresh;
    private View mBtnShare;
    private View mBtnGoHome;
    private View mBtnQrPopularize;

    private GeneralWebChromeClient mWebChromeClient;

    /**
     * Fixed detail map passed to the message-detail builder so the feedback screen can open
     * without a real message; id, time and brief are left empty.
     */
    private final static Map<String, Object> DUMMY_MESSAGE_DETAIL;

    static {
        DUMMY_MESSAGE_DETAIL = new HashMap<String, Object>();
        DUMMY_MESSAGE_DETAIL.put("id", "");
        DUMMY_MESSAGE_DETAIL.put("typeName", "吐槽");
        DUMMY_MESSAGE_DETAIL.put("cate", "m");
        DUMMY_MESSAGE_DETAIL.put("type", "8");
        DUMMY_MESSAGE_DETAIL.put("time", "");
        DUMMY_MESSAGE_DETAIL.put("brief", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_faq);
        init(getIntent());
    }

    private void initMenuConfig() {
        menuConfig = new ArrayList<BrowserMenu>();
        menuConfig.add(BrowserMenu.REFRESH);
    }

    private void init(Intent intent) {
        initViews();
        initFunctions(intent);
    }

    private void initFunctions(Intent intent) {
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);

        // Gives WebView database storage a directory under the app's private data folder, built
        // from the package name.
        browser.getSettings().setDatabasePath("/data/data/" + browser.getContext().getPackageName() + "/databases/");
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the WebView blocks mixed content by default; compatibility mode
            // lets an HTTPS page load some HTTP resources.
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 限制用户在当前 WebView 内打开页面。默认情况下如果用户在页面上点击一个链接，Android 会要求用户来选择用哪个 Activity 打开这个 URI。
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView, so it enters the history that the back button walks.
                view.loadUrl(url);
                return true;
            }
        });

        mWebChromeClient = WebChromeClientChooser.getWebChromeClient(this);
        browser.setWebChromeClient(mWebChromeClient);

        btnMenu.setVisibility(View.VISIBLE);

        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (browser.canGoBack()) {
                    browser.goBack();
                } else {
                    finish();
                }
            }
        });

        browser.loadUrl(TARGET_URL);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });

        mBtnGoFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fixed code and detail map, so every tap opens the same feedback screen.
                Intent intent = MessageDetailBuilder.buildMessageDetail(FaqActivity.this, FEEDBACK_TYPE_CODE, DUMMY_MESSAGE_DETAIL);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        findViews();
        title.setText("帮助与反馈");
        initMenuConfig();
    }

    private void findViews() {
        browser = (WebView) findViewById(R.id.web_browser);
        btnBack = (ImageView) findViewById(R.id.btn_return);
        btnMenu = (ImageView) findViewById(R.id.btn_browser_menu);
        title = (TextView) findViewById(R.id.title_browser);
        mBtnGoFeedBack = (Button) findViewById(R.id.btn_submit);
    }

    private void initBrowserMenu() {
        ViewGroup menuView = null;

        // Inflated with a null parent, so the popup relies on the WRAP_CONTENT sizes passed below
        // rather than any container's layout params.
        menuView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_webview_options, null);
        initMenuOptions(menuView);
        // The last argument makes the window focusable, so it receives key and touch input while
        // it is shown.
        browserMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 消失动画
        browserMenu.setAnimationStyle(R.style.popwin_anim_style);
        browserMenu.setOutsideTouchable(true);
        browserMenu.setTouchable(true);
        // A transparent background drawable is set so the popup can respond to outside touches and
        // back presses.
        browserMenu.setBackgroundDrawable(new ColorDrawable(0));

        browserMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch outside the popup dismisses it and is consumed; touches inside return
                // false and reach the menu items.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    browserMenu.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 初始化浏览器menu中的各个选项
     */
    private void initMenuOptions(final ViewGroup view) {
        mBtnRefresh = view.findViewById(R.id.menu_option_refresh);
        // Every option starts hidden and showMenuOptions then reveals the ones this screen uses,
        // so showing another option only needs a change there.
        mBtnRefresh.setVisibility(View.GONE);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                browserMenu.dismiss();
                refreshPage();
            }
        });

        mBtnShare = view.findViewById(R.id.menu_option_share);
        mBtnShare.setVisibility(View.GONE);

        mBtnGoHome = view.findViewById(R.id.menu_option_home);
        mBtnGoHome.setVisibility(View.GONE);

        mBtnQrPopularize = view.findViewById(R.id.menu_option_qr);
        mBtnQrPopularize.setVisibility(View.GONE);

        showMenuOptions();
    }

    public void openMenu() {
        // The first call builds and caches the popup; later calls reuse it, so the refresh
        // listener is set up only once.
        if (browserMenu == null) {
            initBrowserMenu();
        }
        // Looks up the platform status bar height so that the vertical offset clears it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resourceId);
        // The popup sits at the top-right of the browser's parent, shifted in by Util.dp2px(10)
        // and down by Util.dp2px(50) plus the status bar height in pixels.
        browserMenu.showAtLocation((View) browser.getParent(), Gravity.TOP | Gravity.RIGHT, Util.dp2px(10), (Util.dp2px(50)) + height);
    }

    private void showMenuOptions() {
        mBtnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新当前网页
     */
    private void refreshPage() {
        // Reloads the page currently shown, which after navigation may no longer be TARGET_URL.
        browser.reload();
    }
}
