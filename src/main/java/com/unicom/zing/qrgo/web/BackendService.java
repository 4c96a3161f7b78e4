package com.unicom.zing.qrgo.web;

import android.app.Activity;
import android.content.Context;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.activities.login.LoginConfirmStep1Activity;
import com.unicom.zing.qrgo.activities.login.LoginConfirmStep2Activity;
import com.unicom.zing.qrgo.util.Util;

import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Chained client of the backend: collects the request parameters and display options, signs the
 * parameters (uid, timestamp, digest) and sends them with FinalHttp to the callback.
 */
public class BackendService {
    // Paths of the named calls (common/Vals has none of them).
    private static final String PATH_LOGIN = "user-server/login";
    private static final String PATH_LOGIN_BY_PASSWORD = "user-server/loginByPassword";
    private static final String PATH_CAPTCHA = "user-server/captcha";
    private static final String PATH_CAPTCHA_MODIFY_PASSWORD = "user-server/captcha4ModifyPassword";
    private static final String PATH_CHECK_CAPTCHA = "user-server/checkCaptcha";
    private static final String PATH_MODIFY_PASSWORD = "user-server/modifyPassword";

    private final Context mContext;
    private String mLogTag = BackendService.class.getSimpleName();
    /** Sorted, because the digest runs over the parameters in key order. */
    private TreeMap<String, String> mParameters = new TreeMap<String, String>();
    private BackendServiceCallback mCallback;
    private boolean mShowProgressDialog = true;
    private String mProgressDialogContent = "加载中…";
    private boolean mProgressDialogCancelable = true;
    private boolean mSilence = false;

    public BackendService(Context context) {
        mContext = context;
    }

    public BackendService logTag(String logTag) {
        mLogTag = logTag;
        return this;
    }

    public BackendService parameters(Map<String, String> parameters) {
        mParameters = new TreeMap<String, String>(parameters);
        return this;
    }

    public BackendService showProgressDialog(boolean show) {
        mShowProgressDialog = show;
        return this;
    }

    public BackendService progressDialogContent(String content) {
        mProgressDialogContent = content;
        return this;
    }

    public BackendService setProgressDialogCancelable(boolean cancelable) {
        mProgressDialogCancelable = cancelable;
        return this;
    }

    /** A silenced call shows no toast on failure. */
    public BackendService silence(boolean silence) {
        mSilence = silence;
        return this;
    }

    public BackendService callback(BackendServiceCallback callback) {
        mCallback = callback;
        callback.backendServiceCaller(this, mContext);
        return this;
    }

    /** Adds uid, timestamp and digest to the parameters without sending them. */
    public BackendService addSecurityParameters() {
        Util.conversionaPrametersToAjaxParams(QRGApplication.getSelf(), mParameters);
        return this;
    }

    public void post(String path) {
        send(false, path, Util.conversionaPrametersToAjaxParams(QRGApplication.getSelf(), mParameters), null);
    }

    public void get(String path) {
        send(true, path, Util.conversionaPrametersToAjaxParams(QRGApplication.getSelf(), mParameters), null);
    }

    public void postWithUserAgent(String path, String userAgent) {
        send(false, path, Util.conversionaPrametersToAjaxParams(QRGApplication.getSelf(), mParameters), userAgent);
    }

    public void getWithUserAgent(String path, String userAgent) {
        send(true, path, Util.conversionaPrametersToAjaxParams(QRGApplication.getSelf(), mParameters), userAgent);
    }

    /** Logs in with the phone number and SMS code saved under LoginActivity.USER_LOGIN_TEMP. */
    public void login() {
        send(false, PATH_LOGIN, signForLogin(QRGApplication.getSelf()), null);
    }

    /**
     * Logs in with the phone number and password saved under
     * LoginActivity.USER_LOGIN_BY_DIGEST_PASSWORD: the password's MD5, saved there, becomes the
     * login's secret (checkCodeStr), which also signs the later requests of the session.
     */
    public void loginByPassword(Activity activity) {
        QRGApplication app = (QRGApplication) activity.getApplication();
        Map<String, String> login = app.getSharedInfo(LoginActivity.USER_LOGIN_BY_DIGEST_PASSWORD);
        Map<String, String> secret = new TreeMap<String, String>();
        secret.put("userPhoneNum", login.get("userPhoneNum"));
        secret.put("checkCodeStr", login.get("password"));
        app.saveSharedInfo(LoginActivity.USER_LOGIN_TEMP, secret);
        send(false, PATH_LOGIN_BY_PASSWORD, signForLogin(app), null);
    }

    /** Asks the backend to send an SMS code to the phone for logging in. */
    public void captcha(String phoneNo) {
        mParameters.put("userPhoneNum", phoneNo);
        send(false, PATH_CAPTCHA, toAjaxParams(), null);
    }

    /** Asks the backend to send an SMS code to the phone for resetting the password. */
    public void captcha4ModifyPassword(String phoneNo) {
        mParameters.put("userPhoneNum", phoneNo);
        send(false, PATH_CAPTCHA_MODIFY_PASSWORD, toAjaxParams(), null);
    }

    /** Checks the SMS code saved under LoginConfirmStep1Activity.USER_CHECK_CAPTCHA. */
    public void checkCaptcha() {
        Map<String, String> saved = QRGApplication.getSelf().getSharedInfo(LoginConfirmStep1Activity.USER_CHECK_CAPTCHA);
        mParameters.put("userPhoneNum", saved.get("userPhoneNum"));
        mParameters.put("checkCodeStr", saved.get("checkCodeStr"));
        send(false, PATH_CHECK_CAPTCHA, toAjaxParams(), null);
    }

    /**
     * Sets the password saved, as its MD5, under LoginConfirmStep2Activity.USER_MODIFY_PASSWORD,
     * proved by its SMS code; the MD5 is the secret loginByPassword signs with.
     */
    public void modifyPassword() {
        Map<String, String> saved = QRGApplication.getSelf().getSharedInfo(LoginConfirmStep2Activity.USER_MODIFY_PASSWORD);
        mParameters.put("userPhoneNum", saved.get("userPhoneNum"));
        mParameters.put("checkCodeStr", saved.get("checkCodeStr"));
        mParameters.put("password", saved.get("password"));
        send(false, PATH_MODIFY_PASSWORD, toAjaxParams(), null);
    }

    /** Login variant of the signature: the phone number stands where the uid stands later. */
    private AjaxParams signForLogin(QRGApplication app) {
        mParameters.put("userPhoneNum", app.getSharedInfo(LoginActivity.USER_LOGIN_TEMP).get("userPhoneNum"));
        mParameters.put("timestamp", String.valueOf(System.currentTimeMillis()));
        mParameters.put("digest", Util.MD5recoding(Util.getDigest(app, mParameters, true).toString()));
        return toAjaxParams();
    }

    private AjaxParams toAjaxParams() {
        AjaxParams params = new AjaxParams();
        for (Map.Entry<String, String> entry : mParameters.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }

    private void send(boolean get, String path, AjaxParams params, String userAgent) {
        String url = BaseActivity.buildCommonUrl(path);
        Util.i(mLogTag, (get ? "GET " : "POST ") + url);
        FinalHttp http = new FinalHttp();
        if (userAgent != null) {
            http.addHeader("User-Agent", userAgent);
        }
        AjaxCallBack<Object> callBack = mCallback;
        if (mCallback != null) {
            // Bound again, so a logTag set after callback() is the one the callback logs with.
            mCallback.backendServiceCaller(this, mContext);
        } else {
            callBack = new AjaxCallBack<Object>() {
            };
        }
        if (get) {
            http.get(url, params, callBack);
        } else {
            http.post(url, params, callBack);
        }
    }

    public Map<String, String> getParameters() {
        return mParameters;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public boolean isShowProgressDialog() {
        return mShowProgressDialog;
    }

    public String getProgressDialogContent() {
        return mProgressDialogContent;
    }

    public boolean isProgressDialogCancelable() {
        return mProgressDialogCancelable;
    }

    public boolean isSilence() {
        return mSilence;
    }

    /** Closes the callback's loading dialog. */
    public void dismissProgressDialog() {
        if (mCallback != null) {
            mCallback.dismissProgressDialog();
        }
    }
}
