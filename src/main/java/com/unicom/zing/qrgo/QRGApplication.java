/*
 * Holds process-wide state for the app. It reads URL prefixes from Config, defines image file
 * paths, and at startup sets up crash reporting, analytics and the AES default key. It also stores
 * static references to itself and its context. Named SharedPreferences files act as string maps
 * through the save, get and clean helpers, and a single update listener can be registered for
 * other code to fetch.
 */
package com.unicom.zing.qrgo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.unicom.zing.qrgo.util.AesUtils;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.Map;

public class QRGApplication extends Application {

    /**
     * These are read from Config once, when the class loads, and stay fixed for the life of the
     * process.
     */
    public static final String ADDRESS_PREFIX = Config.getStr("commonUrlPrefix");
    public static final String PORTAL_PREFIX = Config.getStr("portalUrlPrefix");
    public static final String MASHGO_LOGIN_URL_PREFIX = Config.getStr("mashgoLoginUrlPrefix");
    public static final String MASHGO_LOGIN_URL_SUFFIX = Config.getStr("mashgoLoginUrlSuffix");
    public static final String IMG_URL_PREFIX = Config.getStr("imageUrlPrefix");

    public static final String IMAGE_PATH = "/QRCodeGo2/";
    /**
     * Every image path is built on IMAGE_PATH. For example, IMAGE_HEAD_NAME is
     * "/QRCodeGo2/HeadImage.jpg".
     */
    public static final String IMAGE_BIZ_QR_DIR = IMAGE_PATH+"BIZ/";
    public static final String IMAGE_BIZ_QRCODE = IMAGE_PATH+"BizQRCodeImage.jpg";
    public static final String IMAGE_USER_QRCODE = IMAGE_PATH+"QRCodeImage.jpg";
    public static final String IMAGE_HEAD_NAME = IMAGE_PATH+"HeadImage.jpg";
    public static final String IMAGE_HEAD_TEMP_FILE = IMAGE_PATH+"tempHead.jpg";

    /**
     * getUserInfo does not read this field; it loads the preferences file named "userInfo"
     * instead.
     */
    private Map<String, String> userInfo;
    public String NewVersion = null;

    private static Context con;

    private static QRGApplication app;

    private OnUpdateListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // getContext and getSelf return these statics, so both give null until onCreate has run.
        con = getApplicationContext();
        app = this;
        UMConfigure.init(this,null,null, UMConfigure.DEVICE_TYPE_PHONE,null);
        UMConfigure.setLogEnabled(true);
        // The key comes from the installed versionName, so it changes whenever the version name
        // changes.
        AesUtils.setDefaultKey(getVersionName());
    }

    //分包
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext so the secondary dex files are loaded before onCreate
        // touches their classes.
        MultiDex.install(this);
    }

    public Map<String, String> getUserInfo() {
        return getSharedInfo("userInfo");
    }

    public void setUserInfo(Map<String, String> info) {
        this.userInfo = info;
    }

    /**
     * Entries are merged into the existing file and nothing is cleared, so keys missing from info
     * keep their old values. commit writes synchronously.
     */
    public void saveSharedInfo(String key, Map<String, String> info) {
        SharedPreferences shared = this.getSharedPreferences(key,
                Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = shared.edit();
        for (String k : info.keySet()) {
            editor.putString(k, info.get(k));
        }
        editor.commit();
    }

    public Map<String, String> getSharedInfo(String key) {
        SharedPreferences shared = this.getSharedPreferences(key, Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
        // The cast is unchecked. getAll returns whatever types the file holds, while entries
        // written by saveSharedInfo are all strings.
        return (Map<String, String>) shared.getAll();
    }

    public void cleanSharedInfo(String key) {

        SharedPreferences shared = this.getSharedPreferences(key,
                Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = shared.edit();

        // clear followed by commit empties the whole named file.
        editor.clear();
        editor.commit();
    }

    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("获取版本号失败");
            // If the package lookup fails, the error is logged and an empty string is returned.
            return "";
        }
        String version = packInfo.versionName;

        LogUtil.i("######version"+version);

        return version;
    }

    public static Context getContext(){

        return con;
    }

    public static QRGApplication getSelf(){
        return app;
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and getUpdateListener
     * returns null until one is set.
     */
    public void setUpdateListener(OnUpdateListener listener){

        this.listener = listener;
    }

    public OnUpdateListener getUpdateListener(){
        return listener;
    }

    public interface OnUpdateListener{

        void onSuccess();

        void onFailed();
    }
}
