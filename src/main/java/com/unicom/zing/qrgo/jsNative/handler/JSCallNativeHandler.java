/*
 * Turns command codes posted by the JavaScript bridge into calls on the web activity.
 * handleMessage matches each message's what. Commands with a payload read it from the message
 * Bundle under ConstantAgxb.AGXB_PREFIX plus that same code, then pass the string to the matching
 * AgxbJsApiWebView method. Because it extends Handler, these calls run on the thread whose Looper
 * the handler is bound to, not on the JavaScript bridge thread.
 */
package com.unicom.zing.qrgo.jsNative.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unicom.zing.qrgo.jsNative.activities.AgxbJsApiWebView;
import com.unicom.zing.qrgo.jsNative.common.ConstantAgxb;
import com.unicom.zing.qrgo.util.LogUtil;

/**
 * UI 实际改动的类
 */
public class JSCallNativeHandler extends Handler {
    // title and webview controller
    public static final int RELOAD = 0xFF;
    /**
     * Codes serve both as switch labels and as Bundle key suffixes, so each must stay distinct; a
     * duplicate would route two commands to one case and one key.
     */
    public static final int STOP_LOADING = 0xFE;
    public static final int GO_BACK = 0xFD;
    public static final int GO_BACKCONTROLLOR = 0xE6;
    public static final int GO_HOME = 0xE5;
    public static final int GO_FORWARD = 0xFC;
    public static final int SET_TITLE = 0xFA;
    public static final int SET_RIGHT_BUTTON = 0xF9;
    public static final int TOGGLE_NAVIGATION_BAR = 0xFB;
    public static final int POP_OUT = 0xF8;
    public static final int ALERT = 0xF7;
    public static final int CONFIRM = 0xF6;

    // page hud
    public static final int WEB_PAGE_SHARE = 0xF2;
    public static final int WEB_PAGE_HUD_LOADED = 0xF3;
    public static final int WEB_PAGE_HUD_LOADING = 0xF4;
    public static final int WEB_PAGE_HUD_MESSAGE = 0xF5;

    // 蓝牙
    public static final int BT_DT_READ_ID_CARD_START = 0xEF;
    public static final int BT_DT_WRITE_SIM_START = 0xF0;
    public static final int BT_DT_READ_SIM_START = 0xF1;

    // 二维码
    public static final int CREATE_QR = 0xE2;
    public static final int SAVE_QR = 0xE3;
    public static final int TOGGLE_SUSPEND_BAR = 0xE4;
    public static final int PUSH_IN = 0xE1;

    /**
     * Target of every matched case.
     */
    private final AgxbJsApiWebView activity;

    public JSCallNativeHandler(AgxbJsApiWebView activity) {
        this.activity = activity;
    }

    private boolean getDataBoolean(Message msg, int action) {
        Bundle bundle = msg.getData();
        return bundle.getBoolean(ConstantAgxb.AGXB_PREFIX + action);
    }

    /**
     * Builds the key from msg.what, so a payload is found only if it was stored under the code the
     * message carries; e.g. SET_TITLE (0xFA) reads "B_E_250", and a missing key yields null.
     */
    private String getDataStr(Message msg) {
        Bundle bundle = msg.getData();
        return bundle.getString(ConstantAgxb.AGXB_PREFIX + msg.what);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case PUSH_IN:
                // 扩展 界面
                activity.pushIn(getDataStr(msg));
                break;
            case CREATE_QR:
                activity.qrcode(getDataStr(msg));
                break;
            // 保存二维码
            case SAVE_QR:
                // SAVE_QR comes from the bridge's saveImageToAlbum, not its saveQRCode, which
                // bypasses the handler.
                activity.saveImageToAlbum(getDataStr(msg));
                break;

            // title and webview controller
            case STOP_LOADING:
                // Browser-control codes carry no payload and just invoke the activity method.
                activity.stopLoading();
                break;

            case RELOAD:
                activity.reload();
                break;

            case GO_BACK:
                activity.goBack();
                break;

            case GO_BACKCONTROLLOR:
                // GO_BACKCONTROLLOR is the one navigation code with a string argument.
                activity.goBackController(getDataStr(msg));
                break;
            case GO_HOME:
                activity.goHome();
                break;
            case GO_FORWARD:
                activity.goForward();
                break;

            case SET_TITLE:
                // The bridge's setTitle arrives here and maps to setPageTitle.
                activity.setPageTitle(getDataStr(msg));
                break;

            case SET_RIGHT_BUTTON:
                activity.setRightButton(getDataStr(msg));
                break;

            case TOGGLE_NAVIGATION_BAR:
                activity.toggleNavigationBar(getDataStr(msg));
                break;

            case TOGGLE_SUSPEND_BAR:
                activity.toggleSuspendBar(getDataStr(msg));
                break;

            case POP_OUT:
                activity.popOut(getDataStr(msg));
                break;

            case ALERT:
                activity.alert(getDataStr(msg));
                break;

            case CONFIRM:
                activity.confirm(getDataStr(msg));
                break;

            // page hud
            case WEB_PAGE_HUD_MESSAGE:
                activity.HUDMessage(getDataStr(msg));
                break;

            case WEB_PAGE_HUD_LOADING:
                activity.HUDLoading(getDataStr(msg));
                break;

            case WEB_PAGE_SHARE:
                // WEB_PAGE_SHARE maps to shareUrl with the page's string argument.
                activity.shareUrl(getDataStr(msg));
                break;

            case WEB_PAGE_HUD_LOADED:
                activity.HUDLoaded();
                break;

            // 蓝牙
            case BT_DT_WRITE_SIM_START:
                // Only the start calls pass through here; the matching result getters on the
                // bridge query the activity directly.
                activity.btDtWriteSimStart(getDataStr(msg));
                break;

            case BT_DT_READ_SIM_START:
                activity.btDtReadSimStart(getDataStr(msg));
                break;

            case BT_DT_READ_ID_CARD_START:
                activity.btDtReadIdCardStart(getDataStr(msg));
                break;

            default:
                // Unrecognised codes are logged at info level and otherwise ignored.
                LogUtil.i("Invalid action:" + msg.what);
                break;
        }
    }
}
