/*
 * Runs one version check each time the service is created, then stops itself. It reads the local
 * version name and last-check time, then posts the version parameter to the backend.
 * determineLevel saves the check time and the server's latest version in shared info. It then
 * compares the local version with supportTo and recommendTo. Below supportTo opens
 * UpgradeDialogActivity as a forced update, below recommendTo as an optional one, otherwise the
 * application's update listener is told it succeeded. A network failure retries up to TRY_TIMES
 * more times before the listener hears of the failure.
 */
package com.unicom.zing.qrgo.services.upgrade;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class CheckForUpdatesService extends Service {
    private static final String PACKAGE_NAME_360 = "com.qihoo.appstore";
    private static final String SPVERSIONCODE = "spversioncode";
    private static final String VERSIONCODE = "versioncode";
    private static final String VERSION_CODE = "versionCode";
    private static final String UPDATE_URL = "updateUrl";
    public static final String LAST_CHECK_TIME = "lastCheckTime";
    public static final String LATEST_VERSION_ON_SERVER = "TheLatestVersion";
    public static final String SKIP_VERSION_NAME = "skip_me";
    public static final String SKIP_VERSION_KEY = "skip";
    public static final String ISFORCE_UPDATE = "isForce_update";
    /**
     * Parsed from Config when the class loads; a missing or non-numeric value throws
     * NumberFormatException at that point.
     */
    public static final long TIME_SLOT = Long.parseLong(Config.getStr("updateCheckInterval"));
    /**
     * Retries after the first attempt: with 2, a request is sent at most three times.
     */
    public static final int TRY_TIMES = 2;
    /**
     * Counts retries for this service instance and is never reset.
     */
    int tryTimes = 0;
    private QRGApplication application;
    private String localVersion, lastCheckTime, updateUrl;

    private Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run first, because checkNewVersion sends localVersion as the version
        // parameter.
        init();
        checkNewVersion();
    }

    private void init() {
        application = (QRGApplication) getApplication();
        // Shared info under the skip key holds the last check time and latest server version that
        // determineLevel writes.
        Map<String, String> sharedInfo = application.getSharedInfo(SKIP_VERSION_KEY);
        if (sharedInfo != null) {
            lastCheckTime = sharedInfo.get(LAST_CHECK_TIME);
        }

        getLocalVersion();

    }

    private void checkNewVersion() {
        final BackendService service = new BackendService(this).logTag(getClass().getSimpleName());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", "a");
        Log.i("versionName", "versionName:" + localVersion);
        parameters.put("version", localVersion);

        service.silence(true).progressDialogContent("正在检查版本…").setProgressDialogCancelable(false).parameters(parameters).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                if (response != null)
                    determineLevel(response);
                // The service stops after every successful response, whether or not a dialog was
                // opened.
                service.dismissProgressDialog();
                CheckForUpdatesService.this.stopSelf();
            }
            @Override
            protected void onNetworkFailure() {
                // The retry starts a new request; failure is reported and the service stopped
                // only when no retries are left.
                if (tryTimes < TRY_TIMES) {
                    tryTimes++;
                    service.dismissProgressDialog();
                    // Each retry builds a new BackendService and callback in a fresh call.
                    checkNewVersion();
                    return;
                }
                service.dismissProgressDialog();
                if (application.getUpdateListener() != null)
                    application.getUpdateListener().onFailed();
                CheckForUpdatesService.this.stopSelf();
            }
        });

        service.post("query-server/user/versionCheck?suitType=a");
    }

    private void determineLevel(Map<String, Object> response) {
        // Each value is read from the rspBody map and concatenated with an empty string, so a
        // missing key becomes the text "null" rather than a Java null.
        String supportVersion = "" + ((Map) response.get("rspBody")).get("supportTo");
        String recommendVersion = "" + ((Map) response.get("rspBody")).get("recommendTo");
        String newVersion = "" + ((Map) response.get("rspBody")).get("versionId");

        Map<String, String> map = application.getSharedInfo(SKIP_VERSION_KEY);
        if (map == null) map = new HashMap<>();
        // Saved before the comparison, so the time is recorded even when no update is needed.
        map.put(LAST_CHECK_TIME, "" + System.currentTimeMillis());
        map.put(LATEST_VERSION_ON_SERVER, newVersion);
        application.saveSharedInfo(SKIP_VERSION_KEY, map);
        updateUrl = "" + ((Map) response.get("rspBody")).get("downloadUrl");

        // A name like 1.2.3test becomes 1.2.3, so every part parses as an integer in
        // compareVersion.
        if (localVersion.endsWith("test")) {
            localVersion = localVersion.substring(0, localVersion.length() - 4);
        }
        // supportTo is tested first, so a version below both thresholds gets the forced dialog.
        // Example: local 1.2.0 with supportTo 1.3.0 is forced; local 1.3.1 with supportTo 1.3.0
        // and recommendTo 1.4.0 is optional.
        if (compareVersion(localVersion, supportVersion)) {
            showUpdateDialog(((Map) response.get("rspBody")), true);
        } else if (compareVersion(localVersion, recommendVersion)) {
            showUpdateDialog(((Map) response.get("rspBody")), false);
        } else {
            //无需更新
            if (application.getUpdateListener() != null)
                application.getUpdateListener().onSuccess();
        }

    }

    private void showUpdateDialog(Map<String, String> data, boolean isForce) {
        application.NewVersion = "" + data.get("versionId");
        Intent intent = new Intent(this, UpgradeDialogActivity.class);
        // Every rspBody entry becomes a string extra under its own key, which is how
        // UpgradeDialogActivity gets versionId, versionContent and downloadUrl.
        for (String key : data.keySet()) {
            intent.putExtra(key, "" + data.get(key));
        }
        intent.putExtra(ISFORCE_UPDATE, isForce);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 判断是否需要联网检查更新：本地版本已知，且距上次检查已超过TIME_SLOT
     *
     * @return
     */
    private boolean canCheckUpdateInfo() {
        boolean isNeedCheck = false;
        if (localVersion == null) {
            return isNeedCheck;
        }
        //TIME_SLOT时间内不联网检查是否有更新
        if (lastCheckTime != null) {
            long beginTime = Long.parseLong(lastCheckTime);
            long lastTime = System.currentTimeMillis() - beginTime;
            // Example: with TIME_SLOT 86400000 and the last check 90000000 ms ago, 86400000 <
            // 90000000, so a check is due.
            if (TIME_SLOT < lastTime) isNeedCheck = true;
        } else {
            isNeedCheck = true;
        }
        return isNeedCheck;
    }

    private void updateCheckInfo(String lastVersionCode, boolean isForce) {

        // A dialog opens only when the given version string differs from localVersion.
        if (lastVersionCode.equals(localVersion)) {
        } else {
            showADialogToUpdataActivity(lastVersionCode, isForce);
        }
    }

    private void showADialogToUpdataActivity(String lastVersionCode, boolean isForce) {
        Intent intent = new Intent();
        // localVersion and updateUrl must both be non-empty, or no dialog is started.
        if (!TextUtils.isEmpty(localVersion)) {
            intent.putExtra(VERSION_CODE, lastVersionCode);
            if (!TextUtils.isEmpty(updateUrl)) {
                intent.putExtra(UPDATE_URL, updateUrl);
                intent.putExtra(ISFORCE_UPDATE, isForce);
                intent.setClass(application, UpdateDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void getLocalVersion() {

        try {
            localVersion = application.getVersionName();
            Log.i("VersionName", "localVersion: " + localVersion);
        } catch (Exception e) {
            LogUtil.i(e.toString());
        }
    }

    /**
     * Returns true only when current is strictly lower than foreign. It compares dot-separated
     * parts as integers from left to right. Example: 1.2.10 against 1.3.0 stops at 2 < 3 and gives
     * true; 1.10 against 1.9 gives false, since 10 > 9. Equal versions, or versions with different
     * part counts such as 1.2 and 1.2.0, give false. A non-numeric part throws
     * NumberFormatException.
     */
    public static boolean compareVersion(String current, String foreign) {
        String[] curVs = current.split("\\.");
        String[] forVs = foreign.split("\\.");
        if (curVs.length == forVs.length) {
            for (int i = 0; i < curVs.length; i++) {
                if (Integer.parseInt(curVs[i]) > Integer.parseInt(forVs[i])) {
                    return false;
                } else if (Integer.parseInt(curVs[i]) < Integer.parseInt(forVs[i])) {
                    return true;
                }
            }
        }
        return false;
    }

}
