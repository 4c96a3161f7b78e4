/*
 * A dialog-style activity that shows the version from its versionCode extra. On confirm, it
 * downloads updateUrl with DownloadManager into the public Downloads directory behind a progress
 * dialog. When the completion broadcast for that download arrives, it dismisses the dialog,
 * finishes and calls LoginActivity.exitApp. Declining finishes the activity and, for a forced
 * update, also exits the app. Back is ignored, so only the buttons close it. Its extras match
 * those that showADialogToUpdataActivity puts in CheckForUpdatesService.
 */
package com.unicom.zing.qrgo.services.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.activities.setting.AboutAssistantActivity;
import com.unicom.zing.qrgo.util.Util;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    private static final String VERSION_CODE = "versionCode";
    private static final String UPDATE_URL = "updateUrl";
    private TextView newVersionInfo;
    private FrameLayout splitLine;
    private Button btn_positive, btn_negative;
    private String versionCode, updateUrl;

    private DownloadManager downloadManager;
    private ProgressDialog updateProgressDialog;
    private boolean isForce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_version_update);
        // initViews must run before getInfo, which writes into the views it looks up.
        initViews();
        getInfo();
    }

    private void initViews() {
        newVersionInfo = (TextView) findViewById(R.id.txt_new_function);
        splitLine = (FrameLayout) findViewById(R.id.lay_split_line);
        btn_positive = (Button) findViewById(R.id.btn_update_now);
        btn_negative = (Button) findViewById(R.id.btn_ask_later);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ask_later:
                finish();
                // For a forced update, declining also exits the whole app.
                if (isForce)
                    LoginActivity.exitApp();
                break;
            case R.id.btn_update_now:
                updateNow();
                break;
        }
    }

    /**
     * Opens AboutAssistantActivity from the application context.
     */
    private void skipToUpdateActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutAssistantActivity.class);
        startActivity(intent);
    }

    public void getInfo() {
        Intent i = getIntent();
        versionCode = i.getStringExtra(VERSION_CODE);
        updateUrl = i.getStringExtra(UPDATE_URL);
        // A missing extra means an optional update.
        isForce = i.getBooleanExtra(CheckForUpdatesService.ISFORCE_UPDATE, false);
        // A missing versionCode extra is shown as "vnull".
        newVersionInfo.setText("检测到新版本：v" + versionCode + ",是否进入下载页进行更新");
        if (isForce)
            btn_negative.setText("退出");
    }

    /**
     * Overridden with an empty body so Back can't dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    private void updateNow() {
        // With no URL the button does nothing.
        if (updateUrl != null) {
            // Fetched once and reused on later presses.
            if (downloadManager == null)
                downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(updateUrl);
            Util.i("update url:" + uri.toString() + "\nversionId:" + versionCode);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Both mobile and Wi-Fi are allowed, and roaming as well, so the download isn't held
            // back by network type.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(true);
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("码上购");
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, "码上购.apk");
            updateProgressDialog = new ProgressDialog(this);
            updateProgressDialog.setMessage("下载中...");
            updateProgressDialog.show();
            // The id returned by enqueue is the only link between this request and its completion
            // broadcast.
            long Id = downloadManager.enqueue(request);
            listener(Id);
        }
    }

    /**
     * Registers a receiver on this activity for every download-complete broadcast. Only the one
     * that carries this download's id acts; other downloads are ignored.
     */
    private void listener(final long Id) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long ID = intent
                        .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ID == Id) {
                    if (updateProgressDialog != null) {
                        if (updateProgressDialog.isShowing()) {
                            updateProgressDialog.dismiss();
                        }
                    }
                    UpdateDialogActivity.this.finish();
                    // Once the file has downloaded, the app is exited.
                    LoginActivity.exitApp();
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }
}
