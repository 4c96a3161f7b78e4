/*
 * Exposes native actions to page JavaScript through @JavascriptInterface methods, which run on a
 * WebView background thread rather than the UI thread. Commands that change the screen or the
 * browser become Messages tagged with a JSCallNativeHandler code and are posted to inHandler,
 * which acts on them later. Calls that must return a value go straight to the activity and answer
 * synchronously. Message payloads travel in the one shared data Bundle, each stored under
 * ConstantAgxb.AGXB_PREFIX plus the numeric code, which is the same key the handler reads back.
 */
package com.unicom.zing.qrgo.jsNative.entity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.jsNative.common.ConstantAgxb;
import com.unicom.zing.qrgo.jsNative.handler.JSCallNativeHandler;
import com.unicom.zing.qrgo.jsNative.util.DownloadUtil;
import com.unicom.zing.qrgo.jsNative.util.UIMessageBuilder;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.Map;

/**
 * JSCallNativeBridge
 */
public class JSCallNativeBridge {
    /**
     * Target of the direct calls, and the context used to start activities and downloads.
     */
    protected AGXBWebViewActivity mActivity;

    /**
     * Receives every posted command; its handleMessage switch decides what each code does.
     */
    protected JSCallNativeHandler inHandler;

    /**
     * One Bundle shared by all sendMessageWithData calls; keys differ per code, so each command's
     * last value stays under its own key as others are added.
     */
    protected Bundle data;

    protected WebView mBrowser;

    public JSCallNativeBridge(AGXBWebViewActivity inActivity,
                              JSCallNativeHandler inHandler) {
        this.mActivity = inActivity;
        this.inHandler = inHandler;
        // The WebView is captured once at construction, so a WebView the activity creates later is
        // not picked up here.
        this.mBrowser = inActivity.getWebView();
        this.data = new Bundle();
    }

    @JavascriptInterface
    public void reload() {
        // No-payload commands post only the code, and the handler then calls the matching activity
        // method.
        sendMessage(JSCallNativeHandler.RELOAD);
    }

    @JavascriptInterface
    public void stopLoading() {
        sendMessage(JSCallNativeHandler.STOP_LOADING);
    }

    @JavascriptInterface
    public void goBack() {
        sendMessage(JSCallNativeHandler.GO_BACK);
    }

    @JavascriptInterface
    public void goBackController(String s) {
        // The string travels to the handler under prefix + GO_BACKCONTROLLOR and reaches
        // activity.goBackController.
        sendMessageWithData(JSCallNativeHandler.GO_BACKCONTROLLOR, s);
    }

    @JavascriptInterface
    public void goHome() {
        sendMessage(JSCallNativeHandler.GO_HOME);
    }

    @JavascriptInterface
    public void goForward() {
        sendMessage(JSCallNativeHandler.GO_FORWARD);
    }

    @JavascriptInterface
    public void setTitle(String str) {
        // Example: setTitle("Home") stores "Home" under "B_E_250" (SET_TITLE is 0xFA, 250) and
        // posts code 250; the handler reads that key and calls setPageTitle.
        sendMessageWithData(JSCallNativeHandler.SET_TITLE, str);
    }

    @JavascriptInterface
    public void setRightButton(String p) {
        sendMessageWithData(JSCallNativeHandler.SET_RIGHT_BUTTON, p);
    }

    @JavascriptInterface
    public void toggleNavigationBar(String p) {
        sendMessageWithData(JSCallNativeHandler.TOGGLE_NAVIGATION_BAR, p);
    }

    @JavascriptInterface
    public void toggleSuspendBar(String p) {
        sendMessageWithData(JSCallNativeHandler.TOGGLE_SUSPEND_BAR, p);
    }

    @JavascriptInterface
    public void popOut(String p) {
        sendMessageWithData(JSCallNativeHandler.POP_OUT, p);
    }

    @JavascriptInterface
    public void alert(String p) {
        sendMessageWithData(JSCallNativeHandler.ALERT, p);
    }

    @JavascriptInterface
    public void confirm(String p) {
        sendMessageWithData(JSCallNativeHandler.CONFIRM, p);
    }

    @JavascriptInterface
    public void HUDMessage(String p) {
        sendMessageWithData(JSCallNativeHandler.WEB_PAGE_HUD_MESSAGE, p);
    }

    @JavascriptInterface
    public void HUDLoading(String p) {
        sendMessageWithData(JSCallNativeHandler.WEB_PAGE_HUD_LOADING, p);
    }

    @JavascriptInterface
    public void share(String p) {
        sendMessageWithData(JSCallNativeHandler.WEB_PAGE_SHARE, p);
    }

    @JavascriptInterface
    public void shareWithMiniProgram(String p) {
        // Called directly on the bridge thread rather than posted through the handler, unlike
        // share.
        mActivity.shareWithMiniProgram(p);
    }

    @JavascriptInterface
    public void HUDLoaded() {
        sendMessage(JSCallNativeHandler.WEB_PAGE_HUD_LOADED);
    }

    @JavascriptInterface
    public boolean canGoBack() {
        LogUtil.i("read bridge canGoBack");
        // Value-returning calls cannot wait for a posted message, so they query the activity
        // synchronously on the JavaScript bridge thread.
        return this.mActivity.canGoBack();
    }

    @JavascriptInterface
    public boolean canGoForward() {
        LogUtil.i("read bridge canGoForward");
        return this.mActivity.canGoForward();
    }

    @JavascriptInterface
    public boolean isLoading() {
        return this.mActivity.isLoading();
    }

    @JavascriptInterface
    public boolean btDtLink(String p) {
        return mActivity.btDtLink(p);
    }

    @JavascriptInterface
    public String btDtList() {
        return mActivity.btDtList();
    }

    @JavascriptInterface
    public void setMore(String moreInfo) {
        mActivity.setMore(moreInfo);
    }

    @JavascriptInterface
    public void btDtReadSimStart(String str) {
        sendMessageWithData(JSCallNativeHandler.BT_DT_READ_SIM_START, str);
    }

    @JavascriptInterface
    public String btDtReadSimResult() {
        // Read side of a start/result pair: btDtReadSimStart posts the start command, and the page
        // calls this to get what the activity returns.
        return mActivity.btDtReadSimResult();
    }

    @JavascriptInterface
    public void btDtWriteSimStart(String str) {
        sendMessageWithData(JSCallNativeHandler.BT_DT_WRITE_SIM_START, str);
    }

    @JavascriptInterface
    public String btDtWriteSimResult() {
        return mActivity.btDtWriteSimResult();
    }

    @JavascriptInterface
    public void btDtReadIdCardStart(String str) {
        sendMessageWithData(JSCallNativeHandler.BT_DT_READ_ID_CARD_START, str);
    }

    @JavascriptInterface
    public String qrcode(String s) {
        return mActivity.qrcode(s);
    }

    @JavascriptInterface
    public void saveQRCode(String s) {
        // Goes to the activity directly, whereas saveImageToAlbum below posts SAVE_QR and reaches
        // the activity's saveImageToAlbum through the handler.
        mActivity.saveQRCodesToAlbum(s);
    }

    @JavascriptInterface
    public void saveImageToAlbum(String s) {
        sendMessageWithData(JSCallNativeHandler.SAVE_QR, s);
    }

    @JavascriptInterface
    public void titlePaging(String s) {
        mActivity.titlePaging(s);
    }

    @JavascriptInterface
    public String btDtReadIdCardResult() {
        return mActivity.btDtReadIdCardResult();
    }

    @JavascriptInterface
    public boolean btDtSetBtType(String name) {
        return mActivity.setBtDtType(name);
    }

    @JavascriptInterface
    public void scanBarcode(String s) {
        mActivity.scanBarcode(s);
    }

    @JavascriptInterface
    public void scanICCID() {
        mActivity.scanICCID();
    }

    /**
     * 人脸识别
     *
     * @param json JS传来的参数
     */
    @JavascriptInterface
    public void faceCheck(String json) {
        mActivity.faceCheck(json);
    }

    @JavascriptInterface
    public void pushIn(String s) {
        mActivity.pushIn(s);
    }

    /**
     * Not annotated, so JavaScript reaches it only through downloadFile, which has already dropped
     * null or empty input.
     */
    public void downloadFileFromJs(String json) {
        // The JSON object is read into an untyped Map, and url and fileName are cast to String.
        Map map = JSON.parseObject(json, Map.class);

        // Without a url key nothing is downloaded and only an error is logged.
        if (map.containsKey("url")) {
            String url = (String) map.get("url");
            if (map.containsKey("fileName")) {
                String fileName = (String) map.get("fileName");
                DownloadUtil.downloadFileToLocal(mActivity, url, fileName);
            } else {
                // A missing fileName is passed as null, leaving the name choice to DownloadUtil.
                DownloadUtil.downloadFileToLocal(mActivity, url, null);
            }
        } else {
            LogUtil.e("JSCallNativeBridge", "url不能为空");
        }
    }

    @JavascriptInterface
    public void downloadFile(String json) {
        // Null or empty JSON is dropped silently, without logging.
        if (!TextUtils.isEmpty(json)) {
            downloadFileFromJs(json);
        }
    }

    @JavascriptInterface
    public void logout() {
        LogUtil.i("logout");
        mActivity.logout();
    }

    @JavascriptInterface
    public void authWechat(String callback) {
        mActivity.authWechat(callback);
    }


    @JavascriptInterface
    public void livingCertificate(String type) {
        mActivity.livingCertificate(type);
    }

    @JavascriptInterface
    public void nfcReadIdCardStartSR(String callback) {
        mActivity.nfcReadIdCardStartSR(callback);
    }

    @JavascriptInterface
    public String nfcReadIdCardResultSR() {
        // Returns the same activity result as btDtReadIdCardResult.
        return mActivity.btDtReadIdCardResult();
    }

    @JavascriptInterface
    public boolean enableNfcInMsgo() {
        return mActivity.enableNfcInMsgo();
    }

    @JavascriptInterface
    public void scanSingleICCID(String data) {
        mActivity.scanSingleICCID(data);
    }

    @JavascriptInterface
    public void customCamera(String isVideo) {
        mActivity.customCamera(isVideo);
    }

    @JavascriptInterface
    public void goToLogin() {
        // Starts LoginActivity straight from the bridge thread with the web activity as context;
        // no handler message is involved.
        Intent intent = new Intent(mActivity, LoginActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * @desc 内嵌webview下拉刷新
     */
    @JavascriptInterface
    public void enableSwipeRefresh(String isEnable) {
        mActivity.enableSwipeRefresh(isEnable);
    }

    @JavascriptInterface
    public String positioningTask(String data) {
        return mActivity.positioningTask(data);
    }

    @JavascriptInterface
    public void signature(String id) {
        mActivity.signature(id);
    }

    /**
     * Null data logs an error and posts nothing. A Boolean goes in with putBoolean and a non-empty
     * String with putString, both under prefix + what. An empty String or any other type stores
     * nothing, yet the message is still posted with the Bundle, so the handler finds any value
     * stored for that code earlier, or null.
     */
    protected <T> void sendMessageWithData(int what, T data) {
        if (data == null) {
            LogUtil.e("JSCallNativeBridge", "No Data In Message");
        } else {
            if (data instanceof Boolean) {
                this.data.putBoolean(ConstantAgxb.AGXB_PREFIX + what, (Boolean) data);
            } else if (data instanceof String && !TextUtils.isEmpty((String) data)) {
                this.data.putString(ConstantAgxb.AGXB_PREFIX + what, (String) data);
            }
            inHandler.sendMessage(UIMessageBuilder.getNewMessage(what, this.data));
        }
    }

    protected void sendMessage(int what) {
        // Posts a message carrying only the code, built by UIMessageBuilder.
        inHandler.sendMessage(UIMessageBuilder.getNewMessage(what));
    }
}
