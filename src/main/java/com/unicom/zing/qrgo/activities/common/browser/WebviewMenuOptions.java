/*
 * Drives the top-right popup menu of a WebView page. The options come from a MenuOptionConfig that
 * is built from Intent extras, passed in, or rebuilt from a JSON string by setMenuWithOptions.
 * init() must run after construction: it parses the menu list, inflates the popup, hides every
 * option, reveals the configured ones and wires the menu button to open the popup. Each option
 * acts on the shared WebView or activity. SMS share first asks the backend for the remaining
 * message count, and the result goes through MyHandler to startSmsShare on the handler's thread.
 */
package com.unicom.zing.qrgo.activities.common.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.common.QrPopularizeActivity;
import com.unicom.zing.qrgo.activities.common.browser.entities.MenuOptionConfig;
import com.unicom.zing.qrgo.entities.browser.BrowserMenu;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.MashgoLoginUtils;
import com.unicom.zing.qrgo.util.ShareUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 此类用来处理页面的右上角的弹出菜单的功能;
 * 主要包含以下功能:
 * <p/>
 * 刷新
 * 首页
 * 分享
 * 二维码推广
 * 短信推广
 */
public class WebviewMenuOptions {


    /**
     * Message what code for a successful remaining-SMS query; arg1 carries remain and arg2 carries
     * total.
     */
    private static final int GET_REMAIN_SUCCEZE = 0x01;



    private BaseActivity mActivity;
    public WebView mBrowser;
    private View mBtnMenuView;


    private View mBtnGoHome;
    private View mBtnQrPopularize;
    private View mBtnRefresh;
    private View mBtnShare;
    private View mBtnSmsShare;
    /**
     * Popup holding the option buttons; it is rebuilt on every init(), and openMenu also builds it
     * when it is still null.
     */
    private PopupWindow browserMenu;
    /**
     * Options to reveal, parsed from the menus JSON in initMenuConfig; it stays null while that
     * string is blank or an empty array.
     */
    private List<BrowserMenu> mMenuConfig;
    /**
     * Current settings, read at click time by the option handlers and replaced wholesale by
     * setMenuWithOptions.
     */
    private MenuOptionConfig mOptionConfig;
    /**
     * Message what code for a failed query; MyHandler answers it by starting SMS share with -1 for
     * both counts.
     */
    public static final int GET_REMAIN_FAILURE = 0x02;
    /**
     * Every constructor creates it with Handler's no-arg form, so it is bound to the Looper of the
     * constructing thread, and all posts and SMS messages run there.
     */
    private MyHandler myHandler;



    /**
     * Builds the config from Intent extras; menu button visibility is left alone until init()
     * runs.
     */
    public WebviewMenuOptions(BaseActivity activity, Intent intent, WebView webView, View menuView) {
        myHandler=new MyHandler(activity);
        String sharePageTitle = intent.getStringExtra("NAME");
        //  title 的优先级问题;
        //  name:跳转页面的 title ; 2: 作为分享时的 title ;
        String sharePageTitle2 = intent.getStringExtra("SHARE_COPY");
        String strMenus = intent.getStringExtra("MENU_CONFIG");
        String qrValue = intent.getStringExtra("QR_VALUE");
        String shareImgUrl = intent.getStringExtra("SHARE_IMG");
        // 1:可编辑
        // 2:不可编辑
        String shareEditable = "2".equals(intent.getStringExtra("SHARE_EDITABLE")) ? "false" : "true";
        String smsShareStr = intent.getStringExtra("SMS_SHARE_STRING");
        MenuOptionConfig config = new MenuOptionConfig();
        config.setQrValue(qrValue);
        config.setShareImgUrl(shareImgUrl);
        config.setShareEditable(shareEditable);
        config.setSmsShareStr(smsShareStr);
        config.setPageTitle(sharePageTitle);
        config.setMenus(strMenus);
        config.setSharePageTitle(sharePageTitle2);
        mActivity = activity;
        mOptionConfig = config;
        mBrowser = webView;
        mBtnMenuView = menuView;
        // 开启 Drawing Cache
        mBrowser.setDrawingCacheEnabled(true);


    }

    /**
     * 没有传( 或者传 null )过来的参数默认为隐藏 ;
     */
    public WebviewMenuOptions(BaseActivity activity, WebView webView, View view) {
        myHandler=new MyHandler(activity);
        MenuOptionConfig menuOptionConfig = new MenuOptionConfig();
        mActivity = activity;
        mOptionConfig = menuOptionConfig;
        mBrowser = webView;
        mBtnMenuView = view;
        mBrowser.setDrawingCacheEnabled(true);
        //  这边默认是隐藏
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the constructor returns; a later init() with a non-empty menu list
                // sets the button back to visible.
                mBtnMenuView.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Uses the prepared config as is; as with the other constructors, the button does nothing
     * until init() is called.
     */
    public WebviewMenuOptions(BaseActivity activity, MenuOptionConfig menuConfig, WebView webView, View view) {
        mActivity = activity;
        myHandler=new MyHandler(activity);
        mOptionConfig = menuConfig;
        mBrowser = webView;
        mBtnMenuView = view;
        mBrowser.setDrawingCacheEnabled(true);
    }

    /**
     * Order matters: initMenuConfig fills mMenuConfig before initBrowserMenu, whose option setup
     * reveals the listed entries. Calling init() again builds a fresh popup and replaces the click
     * listener.
     */
    public void init() {
        initMenuConfig();
        initBrowserMenu();
        mBtnMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
    }

    private void initBrowserMenu() {
        ViewGroup menuView = (ViewGroup) mActivity.getLayoutInflater().inflate(
                R.layout.item_webview_options, null);
        initMenuOptions(menuView);
        // The final true makes the popup focusable, so it can take key input together with the
        // background set below.
        browserMenu = new PopupWindow(menuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        browserMenu.setAnimationStyle(R.style.popwin_anim_style);
        browserMenu.setOutsideTouchable(true);
        browserMenu.setTouchable(true);
        // 需要添加以下的代码 , 才会响应 back 事件 ;
        browserMenu.setBackgroundDrawable(new ColorDrawable(0));
        // 设置监听 : 点击外部 使之消失 ;
        browserMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch dismisses the popup and returns true to consume the event; any
                // other touch returns false and goes on to the popup's own handling.
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    browserMenu.dismiss();
                    flag = true;
                }

                return flag;
            }
        });
    }


    /**
     * Finds each option view, hides it and binds its action; every action dismisses the popup
     * first. The closing showMenuOptions call then reveals only the configured options.
     */
    private void initMenuOptions(ViewGroup viewGroup) {
        mBtnRefresh = viewGroup.findViewById(R.id.menu_option_refresh);
        mBtnRefresh.setVisibility(View.GONE);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                Log.i("TAG", "点击了btRefresh");
                browserMenu.dismiss();
                Log.i("hugy", "mBrowser:" + mBrowser.isAttachedToWindow());
                mBrowser.reload();
            }
        });

        mBtnShare = viewGroup.findViewById(R.id.menu_option_share);
        mBtnShare.setVisibility(View.GONE);
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("TAG", "点击了btShare");
                browserMenu.dismiss();
                String url = mBrowser.getUrl();
                // Missing titles become empty strings, so with SHARE_COPY absent and NAME "Promo"
                // the shared title is "&Promo".
                String title = StringUtils.defaultString(mOptionConfig.getSharePageTitle());
                String name = StringUtils.defaultString(mOptionConfig.getPageTitle());
                String shareImgUrl = StringUtils.defaultString(mOptionConfig.getShareImgUrl());
                ShareUtil.sharePage(mActivity, title + "&" + name, null, url, shareImgUrl, mOptionConfig.getShareEditable());
            }
        });

        mBtnGoHome = viewGroup.findViewById(R.id.menu_option_home);
        mBtnGoHome.setVisibility(View.GONE);
        mBtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "点击了btGohome");
                browserMenu.dismiss();
                mBrowser.loadUrl(MashgoLoginUtils.getHomePageUrl());
            }
        });

        mBtnQrPopularize = viewGroup.findViewById(R.id.menu_option_qr);
        mBtnQrPopularize.setVisibility(View.GONE);
        mBtnQrPopularize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "点击了qrPopular");
                browserMenu.dismiss();
                // Passes the page title and the QR value from the current config as the QR_TITLE
                // and QR_VALUE extras.
                Intent intent = new Intent(mActivity, QrPopularizeActivity.class);
                intent.putExtra("QR_TITLE", mOptionConfig.getPageTitle());
                intent.putExtra("QR_VALUE", mOptionConfig.getQrValue());
                mActivity.startActivity(intent);
            }
        });

        mBtnSmsShare = viewGroup.findViewById(R.id.menu_option_sms);
        mBtnSmsShare.setVisibility(View.GONE);
        mBtnSmsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TAG", "点击了btsmsShare");
                browserMenu.dismiss();

                // Only uid is sent, taken from the user info map held by the application.
                Map<String, String> params = new TreeMap<>();
                params.put("uid", ((QRGApplication) mActivity.getApplication()).getUserInfo().get("uid"));
                BackendService service = new BackendService(mActivity)
                        .logTag(getClass().getSimpleName());
                service.parameters(params)
                        .showProgressDialog(false)
                        .callback(new BackendServiceCallback() {
                            @Override
                            protected void handleSuccess(Map<String, Object> data) {
                                Log.i("smsRemain", "获取剩余条数成功" + data.toString());
                                // A reply whose code is "0" must carry integer remain and total.
                                // For example, remain 30 and total 100 become a message with arg1
                                // 30 and arg2 100.
                                if (data.get("code").equals("0")) {
                                    int remain = (Integer) data.get("remain");
                                    int total = (Integer) data.get("total");
                                    myHandler.obtainMessage(GET_REMAIN_SUCCEZE, remain, total).sendToTarget();
                                } else {
                                    // Any other code still starts SMS share, with -1 for both
                                    // counts.
                                    myHandler.obtainMessage(GET_REMAIN_FAILURE).sendToTarget();
                                }
                            }
                            @Override
                            protected void onBizFailure(JSONObject jsonObject) {
                                super.onBizFailure(jsonObject);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                Log.i("smsRemain", "获取剩余条数失败");
                                // Transport failures also lead to SMS share with -1 counts, so the
                                // share screen still opens.
                                myHandler.obtainMessage(GET_REMAIN_FAILURE).sendToTarget();

                            }
                        });
                String tracker = "/xmas-user/sms/queryRemain";
                // The request is sent only after the callback is attached; the result reaches
                // startSmsShare through myHandler, not directly from the callback.
                service.post(tracker);


            }
        });
        showMenuOptions();
    }


    private void startSmsShare(int remain, int total) {
        // Counts are passed as strings, so the failure path sends "-1". The SMS title and image
        // are set by setMenuWithOptions; the intent constructor leaves them unset.
        Intent intent = WebUtil.buildSmsShareIntent(mActivity, mBrowser, mOptionConfig.getSmsShareStr(), remain + "", total + "", mOptionConfig.getSmsTitle(), mOptionConfig.getSmsImg());
        mActivity.startActivity(intent);
    }

    // 用以 保存 menu 对应的 View
    private Map<String, View> getMenuConfigMap() {
        // Built afresh from the current button fields, so it must run after initMenuOptions has
        // looked them up. The keys are the same BrowserMenu values that the menus JSON holds.
        Map<String, View> menuConfigMap = new HashMap<>();
        menuConfigMap.put(BrowserMenu.REFRESH.getValue(), mBtnRefresh);
        menuConfigMap.put(BrowserMenu.SHARE.getValue(), mBtnShare);
        menuConfigMap.put(BrowserMenu.HOME_PAGE.getValue(), mBtnGoHome);
        menuConfigMap.put(BrowserMenu.QR_POPULARIZE.getValue(), mBtnQrPopularize);
        menuConfigMap.put(BrowserMenu.SMS_SHARE.getValue(), mBtnSmsShare);
        return menuConfigMap;
    }

    private void openMenu() {
        if (browserMenu == null) {
            initBrowserMenu();
        }
        int statusHeight = 0;
        // The popup sits at the top right of the WebView's parent, 10dp in from the right edge and
        // 50dp plus the system status bar height down from the top.
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        statusHeight = resources.getDimensionPixelSize(resourceId);
        browserMenu.showAtLocation((View) mBrowser.getParent(), Gravity.TOP | Gravity.RIGHT, Util.dp2px(10.0F), Util.dp2px(50.0F) + statusHeight);
    }

    /**
     * Looks up the view for each configured option and shows it; the catch leaves the options
     * hidden when the lookup throws, for instance while mMenuConfig is null.
     */
    private void showMenuOptions() {
        try {
            Map<String, View> menuConfigMap = getMenuConfigMap();
            for (BrowserMenu menu : mMenuConfig) {
                menuConfigMap.get(menu.getValue()).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }


    }


    private void initMenuConfig() {

        String paramMenuConfig = mOptionConfig.getMenus();


        // A blank menus string or an empty JSON array hides the menu button and leaves mMenuConfig
        // as it was.
        if (StringUtils.isBlank(paramMenuConfig)) {
            mBtnMenuView.setVisibility(View.GONE);

        } else {
            // Expects a JSON array of strings, and each string is mapped to a BrowserMenu through
            // BrowserMenu.from.
            List<String> menuStringList = JSON
                    .parseArray(paramMenuConfig, String.class);
            if (menuStringList.size() == 0) {
                mBtnMenuView.setVisibility(View.GONE);
            } else {
                mBtnMenuView.setVisibility(View.VISIBLE);
                // A new list each time, so repeated init() calls do not pile up entries.
                mMenuConfig = new ArrayList<BrowserMenu>();
                for (String menuString :
                        menuStringList) {
                    mMenuConfig.add(BrowserMenu.from(menuString));
                }
            }
        }
    }

    /**
     * Rebuilds the whole config from a JSON object and reads only the keys share, sms, qr and
     * refresh. Config fields not set here are reset, because a fresh MenuOptionConfig replaces the
     * old one.
     */
    public void setMenuWithOptions(String param) {
        Map<String, Object> map = JSON.parseObject(param, Map.class);
        List<String> strMeuns = new ArrayList<>();
        MenuOptionConfig config = new MenuOptionConfig();
        // Each section that is present must be a JSON object, since it is cast to a map.
        Map<String, Object> shareObject = (Map<String, Object>) map.get("share");
        Map<String, Object> smsShareObject = (Map<String, Object>) map.get("sms");
        Map<String, Object> qrShareObject = (Map<String, Object>) map.get("qr");
        // Menus are added in the fixed order share, sms, qr, refresh; for example
        // {"qr":{...},"refresh":1} yields the QR_POPULARIZE value followed by the REFRESH value.
        if (shareObject != null) {
            strMeuns.add(BrowserMenu.SHARE.getValue());
            // shareEditable is stored as given, without the "2"-to-"false" mapping that the intent
            // constructor applies.
            config.setShareEditable(MapUtils.getStr(shareObject, "shareEditable"));
            config.setShareImgUrl(MapUtils.getStr(shareObject, "img"));
            config.setSharePageTitle(MapUtils.getStr(shareObject, "title"));
        }
        if (map.get("sms") != null) {
            strMeuns.add(BrowserMenu.SMS_SHARE.getValue());
            config.setSmsShareStr(MapUtils.getStr(smsShareObject, "content"));
            // save noneUse title/img
            config.setSmsTitle(MapUtils.getStr(smsShareObject, "noneUseTitle"));
            config.setSmsImg(MapUtils.getStr(smsShareObject, "noneUseImg"));
        }
        if (map.get("qr") != null) {
            strMeuns.add(BrowserMenu.QR_POPULARIZE.getValue());
            config.setPageTitle(MapUtils.getStr(qrShareObject, "title"));
            config.setQrValue(MapUtils.getStr(qrShareObject, "content"));
        }

        // Only the key's presence counts, and a JSON null value is treated as absent.
        if (map.get("refresh") != null) {
            strMeuns.add(BrowserMenu.REFRESH.getValue());
        }



        // Serialised back to a JSON array so that initMenuConfig parses it the same way as the
        // MENU_CONFIG extra.
        config.setMenus(JSON.toJSONString(strMeuns));

        mOptionConfig = config;

        // 通过 Handler 调用 init
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // init() runs later on the handler's thread, where it rebuilds the popup from the
                // new config and sets the menu button's visibility again.
                init();
            }
        });
    }



    /**
     * Non-static inner handler, so it can call startSmsShare on this instance; it turns both SMS
     * query outcomes into the share launch.
     */
    private  class MyHandler extends Handler {
        WeakReference<Activity> activity;


        public MyHandler(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_REMAIN_SUCCEZE:
                    startSmsShare(msg.arg1, msg.arg2);
                    break;
                case GET_REMAIN_FAILURE:
                    startSmsShare(-1, -1);
                    break;
                default:
                    break;

            }

        }

    }
}
