/*
 * A dialog-style activity that CheckForUpdatesService.showUpdateDialog opens. It shows versionId
 * and versionContent from its extras. Button text and layout depend on the forced flag. Updating
 * first needs the external-storage write permission. Once granted, downloadUrl is opened with an
 * ACTION_VIEW intent, so another app handles the download. Declining tells the application's
 * update listener it succeeded, finishes, and exits the app if the update is forced. Back is
 * swallowed and outside taps don't close the window.
 */
package com.unicom.zing.qrgo.services.upgrade;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.activities.login.LoginActivity;
import com.unicom.zing.qrgo.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

public class UpgradeDialogActivity extends BaseActivity implements View.OnClickListener {
    private TextView newVersionInfo;
    private Button btn_positive;
    private Button btn_negative;
    private String newVersionId;
    private String versionContent;
    private String updateUrl;
    private FrameLayout splitLine;
    /**
     * True for a forced update, read from ISFORCE_UPDATE; false when the extra is absent.
     */
    private boolean state;

    private DownloadManager downloadManager;
    private ProgressDialog updateProgressDialog;
    /**
     * Request code matched in onRequestPermissionsResult to resume updateNow.
     */
    private static final int UPDATE_AUTHORITY_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before the content is set, since window features can't be added after that.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.item_dialog_version_update);
        Intent intent = getIntent();
        state = intent.getBooleanExtra(CheckForUpdatesService.ISFORCE_UPDATE, false);
        newVersionId = intent.getStringExtra("versionId");
        versionContent = intent.getStringExtra("versionContent");
        updateUrl = intent.getStringExtra("downloadUrl");
        findViews();
        init();
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key code 4 is KEYCODE_BACK; it is kept from the default handling, while every other key
        // is passed on.
        return 4 == keyCode ? false : super.onKeyDown(keyCode, event);
    }

    private void findViews() {
        newVersionInfo = (TextView) findViewById(R.id.txt_new_function);
        splitLine = (FrameLayout) findViewById(R.id.lay_split_line);
        btn_positive = (Button) findViewById(R.id.btn_update_now);
        btn_negative = (Button) findViewById(R.id.btn_ask_later);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);
    }

    private void init() {
        newVersionInfo.setText("检测到新版本：v" + newVersionId + "\n" + versionContent);
        // The split line starts hidden and only the optional layout shows it. In the forced layout
        // the decline button is relabelled, but its visibility stays as the layout sets it.
        splitLine.setVisibility(View.GONE);
        if (!state) {
            btn_negative.setVisibility(View.VISIBLE);
            btn_positive.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
        } else {
            btn_positive.setText("立即更新");
            btn_negative.setText("退出应用");
            btn_positive.setBackgroundResource(R.drawable.dialog_iosstyle_single_btn);
            btn_positive.setVisibility(View.VISIBLE);
        }
    }

    private void updateNow() {
        //判断是否开启存储的权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, UPDATE_AUTHORITY_REQUEST);
        } else {
            // A null or blank URL does nothing.
            if (StringUtils.isNotBlank(updateUrl)) {
                Uri uri = Uri.parse(updateUrl);
                LogUtil.i(uri.toString());
                LogUtil.i("new version id", newVersionId);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri CONTENT_URL = Uri.parse(updateUrl);
                intent.setData(CONTENT_URL);
                // The download is handed to whatever app handles the URL; no DownloadManager
                // request is made here.
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_now:
                updateNow();
                break;
            case R.id.btn_ask_later:
                // Success is reported even on decline, the same signal CheckForUpdatesService
                // sends when no update is needed.
                if (application.getUpdateListener() != null)
                    application.getUpdateListener().onSuccess();
                finish();
                if (state)
                    LoginActivity.exitApp();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtil.i(JSON.toJSONString(grantResults));
        switch (requestCode) {
            case UPDATE_AUTHORITY_REQUEST:
                // An empty result array or a denial leaves the dialog open; the user must press
                // update again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateNow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registers a receiver that, for the completion broadcast carrying this id, dismisses the
     * progress dialog if it is showing, finishes and exits the app.
     */
    private void listener(final long Id) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ID == Id) {
                    if (updateProgressDialog != null) {
                        if (updateProgressDialog.isShowing()) {
                            updateProgressDialog.dismiss();
                        }
                    }
                    UpgradeDialogActivity.this.finish();
                    LoginActivity.exitApp();
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }
}
