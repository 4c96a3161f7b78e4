/*
 * Shows the installed version and whether a newer one is known, and runs a manual update check
 * against the backend. setVersionText compares the local version with the latest version cached
 * under "TheLatestVersion" in the "skip" shared-info map, and checkVersion refreshes that value
 * after each successful check. onResume reruns setVersionText, so the hint follows the cache. When
 * an update is found, a custom dialog opens, and its button opens the returned download URL. A
 * second path looks for the app-store helper package and either starts its SDK's manual update or
 * downloads its installer to external storage, requesting write permission first and retrying from
 * the permission callback.
 */
package com.unicom.zing.qrgo.fragments.about_assistant;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.ProgressListener;
import com.kymjs.rxvolley.http.RequestQueue;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.setting.AboutAssistantActivity;
import com.unicom.zing.qrgo.services.upgrade.CheckForUpdatesService;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AboutAssistantMainFragment extends Fragment implements
        View.OnClickListener {
    public static final String TAG = "AboutAssistantMainFragment";

    /**
     * 更新Dialog界面
     */
    private View updateDialog;
    private static final String PACKAGE_NAME_360 = "com.qihoo.appstore";
    /**
     * Holds the dialog most recently built by showAlertDialog, so onClick can dismiss it from
     * either button.
     */
    private AlertDialog alertDialog;

    /**
     * 版本提示的TextView
     */
    private TextView newVersionHist, textVersionHint;
    private TextView updateTitle;
    private TextView newVersionInfo;

    private Button btn_positive;
    private Button btn_negative;

    private TextView functionIntroduce;// 功能介绍

    private FrameLayout splitLine;
    private TextView textVersion;
    private TextView layCheckVersion;
    private String version;

    private DownloadManager downloadManager;

    /**
     * Version id from the last response that reported an update; updateNow only logs it.
     */
    private String newVersionId;
    private QRGApplication application;
    private AboutAssistantActivity activity;

    private FrameLayout flIsLoading;
    private TextView tvIsLoading;

    private ProgressDialog progressDialog;

    /**
     * 存放更新下载地址
     */
    private String updateUrl;


    private Context mContext;

    /**
     * Result of the latest write-permission check; both upLoad360AndInstall and the permission
     * callback set it.
     */
    private boolean writeAccepted;

    /**
     * Last percentage written to tvIsLoading; the progress listener redraws only when progress
     * rises at least one point above it.
     */
    int preProgress = 0;

    public static AboutAssistantMainFragment newInstance() {
        return new AboutAssistantMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.frg_about_assistant, null);
        // The cast throws unless the host is an AboutAssistantActivity. init runs after
        // application is set because setVersionText reads it.
        activity = (AboutAssistantActivity) getActivity();
        application = (QRGApplication) activity.getApplication();
        init(view);
        return view;
    }

    private void findViews(View v) {
        this.flIsLoading = (FrameLayout) v.findViewById(R.id.fl_isLoading);
        this.tvIsLoading = (TextView) v.findViewById(R.id.tv_loading);
        this.textVersion = (TextView) v.findViewById(R.id.txt_version);
        this.textVersionHint = (TextView) v.findViewById(R.id.version_hint);
        this.layCheckVersion = (TextView) v.findViewById(R.id.tv_checkupddate);
        this.functionIntroduce = (TextView) v.findViewById(R.id.tv_funindro);
        this.newVersionHist = (TextView) v.findViewById(R.id.txt_has_new_version);
    }

    private void init(View v) {
        findViews(v);
        setVersionText();
        this.layCheckVersion.setOnClickListener(this);
        this.functionIntroduce.setOnClickListener(this);
    }

    /**
     * 版本号文本赋值
     */
    private void setVersionText() {
        try {
            version = application.getVersionName();
            String theLatestVersionOnServer = application.getSharedInfo("skip").get("TheLatestVersion");
            int version_local;
            int version_server;
            // A trailing "test" is cut before the dots are removed, so "1.2.3test" becomes 123 and
            // "1.2.3" becomes 123 too.
            if (version.endsWith("test"))
                version_local = Integer.parseInt(version.substring(0, version.length() - 4).replace(".", ""));
            else
                version_local = Integer.parseInt(version.replace(".", ""));

            // An empty cache falls back to the application's NewVersion field. A cached "1.3.0"
            // becomes 130, which beats a local 123 and shows the new-version hint.
            if (StringUtils.isEmpty(theLatestVersionOnServer))
                version_server = Integer.parseInt(application.NewVersion.replace(".",""));
            else
                version_server = Integer.parseInt(theLatestVersionOnServer.replace(".",""));

            if (version_server > version_local)
                newVersionHist.setVisibility(View.VISIBLE);
            else
                textVersionHint.setVisibility(View.VISIBLE);
        }catch (Exception e){
            // A null version or any text that does not parse as a number ends here, and the screen
            // shows the up-to-date hint instead.
            e.printStackTrace();
            newVersionHist.setVisibility(View.GONE);
            textVersionHint.setVisibility(View.VISIBLE);
        }

        // A blank version shows a placeholder; otherwise it is shown with a "v" prefix, e.g.
        // "v1.2.3".
        String s = StringUtils.isBlank(version) ? "版本未知" : "v" + version;
        textVersion.setText(s);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检测版本
     */
    private void checkVersion() {
        // version is filled by setVersionText, so a blank value means the local version could not
        // be read and no request is sent.
        if (StringUtils.isBlank(version)) {
            ActivityUtil.showTip("未获取到当前版本信息");
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "a");
        parameters.put("version", version);
        // The request is fully configured before post sends it. The progress text is shown while
        // the request runs.
        BackendService service = new BackendService(activity).logTag(getClass().getSimpleName());
        service.parameters(parameters)
                .progressDialogContent("正在检查新版本…")
                .callback(new BackendServiceCallback() {
                    @Override
                    protected void handleSuccess(Map<String, Object> resMap) {
                        // The server's fields are read from the rspBody object inside the response
                        // map.
                        JSONObject resBody = (JSONObject) resMap.get("rspBody");
                        //存当前服务端的最新版本
                        Map<String, String> temp = application.getSharedInfo("skip");
                        temp.put("TheLatestVersion", "" + resBody.get("versionId"));
                        application.saveSharedInfo("skip",temp);

                        String respVersion = "" + resBody.get("versionId");
                        String MobileVersion = "";
                        // The "test" suffix is cut the same way as in setVersionText before the
                        // versions are compared.
                        if (version.endsWith("test"))
                            MobileVersion = version.substring(0, version.length() - 4);
                        else
                            MobileVersion = version;
                        // The local version is passed first and the server version second; a false
                        // result is treated as "already up to date".
                        boolean flag = CheckForUpdatesService.compareVersion(MobileVersion, respVersion);
                        if (!flag) {
                            ActivityUtil.showTip("当前已是最新版本");
                            return;
                        }
                        newVersionId = respVersion;
                        StringBuilder sb = new StringBuilder("当前版本过低，请立即更新v");
                        sb.append(newVersionId).append("\n");
                        sb.append(resBody.get("versionContent"));
                        // Only a positive label is passed, so the dialog shows just the update
                        // button. updateNow reads updateUrl when that button is tapped.
                        showAlertDialog("版本更新", sb.toString(), "立即更新", null);
                        updateUrl = "" + resBody.get("downloadUrl");
                    }

                    @Override
                    protected void onBizFailure(JSONObject response) {
                        // rspCode 为 0000 时按成功处理
                        if ("0000".equals(response.get("rspCode"))) {
                            // fastjson's JSONObject is a Map, so the raw response can go straight
                            // to handleSuccess, which reads rspBody from it.
                            handleSuccess(response);
                        } else {
                            super.onBizFailure(response);
                        }
                    }


                });
        service.post(
                "query-server/user/versionCheck?suitType=a");
    }

    /**
     * @param title    标题，必填
     * @param message  提示信息，必填
     * @param positive 确认按钮文字，可为null
     * @param negative 取消按钮文字，可为null
     */
    private void showAlertDialog(String title, String message, String positive, String negative) {
        // Each call builds a new dialog and inflates a new layout, replacing the fields that
        // onClick and the button listeners use.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        alertDialog = builder.create();
        updateDialog = activity.getLayoutInflater().inflate(R.layout.item_dialog_version_update, null);
        updateTitle = (TextView) updateDialog.findViewById(R.id.txt_dialog_version_title);
        newVersionInfo = (TextView) updateDialog.findViewById(R.id.txt_new_function);
        splitLine = (FrameLayout) updateDialog.findViewById(R.id.lay_split_line);
        btn_positive = (Button) updateDialog.findViewById(R.id.btn_update_now);
        btn_positive.setOnClickListener(this);
        btn_negative = (Button) updateDialog.findViewById(R.id.btn_ask_later);
        btn_negative.setOnClickListener(this);
        // The buttons and the divider all start hidden, and the branches below show only what the
        // labels ask for.
        splitLine.setVisibility(View.GONE);
        btn_positive.setVisibility(View.GONE);
        btn_negative.setVisibility(View.GONE);

        updateTitle.setText(title);
        newVersionInfo.setText(message);

        // A null negative shows only the positive button with its label, and a null positive shows
        // only the negative one. When both are given, both buttons and the divider show, but the
        // labels keep the layout's text.
        if (negative == null) {
            btn_positive.setText(positive);
            btn_positive.setVisibility(View.VISIBLE);
        } else if (positive == null) {
            btn_negative.setText(negative);
            btn_negative.setVisibility(View.VISIBLE);
        } else {
            btn_negative.setVisibility(View.VISIBLE);
            btn_positive.setVisibility(View.VISIBLE);
            splitLine.setVisibility(View.VISIBLE);
        }
        // show() runs first so that setContentView then replaces the content the dialog set up
        // with the inflated custom layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(updateDialog);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rereads the cached server version, so a check made while the screen was away is
        // reflected.
        setVersionText();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the two main-screen entries and both dialog buttons.
        switch (v.getId()) {
            case R.id.tv_checkupddate:
                checkVersion();
                return;
            case R.id.tv_funindro:// 功能介绍
                activity.shiftFragment(17);
                return;

            case R.id.btn_ask_later:
                alertDialog.dismiss();
                break;
            case R.id.btn_update_now:
                // The download URL is opened before the dialog is dismissed.
                updateNow();
                alertDialog.dismiss();
                break;
        }


    }

    private void updateNow() {
        // With no update found yet, updateUrl is null and the tap does nothing; otherwise the URL
        // is handed to whatever app handles VIEW.
        if (updateUrl != null){
            Uri path = Uri.parse(updateUrl);
            Util.i("update url:" + path.toString() + "\n" + "versionId:" + newVersionId);
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(updateUrl);
            it.setData(content_url);
            startActivity(it);
        }
    }

    /**
     * 启动360下载器
     */
    public void check360UpdataVersion() {
        try {
            // The SDK is initialised with an accent colour and asked to update this app's own
            // package; any exception is logged and dropped.
            UpdateHelper.getInstance().init(getActivity(), R.color.green_71cb4f);
            String packageName = getPackageName();
            UpdateHelper.getInstance().manualUpdate(packageName);
        } catch (Exception e) {
            Log.i("360", e.toString());
            e.printStackTrace();
        }
    }

    private String getPackageName() {
        return getActivity().getPackageName();
    }

    /**
     * 手机安装360手机助手的情况下才可使用360更新
     */
    private void check360MobieHelperExist() {
        // A null package list leads to neither the update nor the install prompt.
        List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            int len = packages.size();
            // Returns on the first match; the install prompt is reached only when no installed
            // package matches.
            for (int i = 0; i < len; i++) {
                PackageInfo pinfo = packages.get(i);
                if (pinfo != null && "com.qihoo.appstore".equals(pinfo.packageName)) {
                    check360UpdataVersion();
                    return;
                }
            }
            //弹框引导下载
            showDialogIsInstall360();
        }
    }

    /**
     * 提醒下载360手机助手
     */
    private void showDialogIsInstall360() {
        // Confirming starts the installer download; cancelling only shows a failure toast.
        new AlertDialog.Builder(getActivity())
                .setTitle("安装提示")
                .setMessage("更新码上购，请确认是否安装")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        upLoad360AndInstall();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Toast.makeText(getActivity(),"更新失败",Toast.LENGTH_SHORT).show();
                    }
                })
                .create().show();
    }

    private void upLoad360AndInstall() {
        ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                Log.i("360", "transferredBytes:" + transferredBytes + ";totalSize:" + totalSize);
                // Truncated percentage, e.g. 512000 of 2048000 bytes gives 25. 999 of 1000 gives
                // 99, so 100 is reached only when the file is fully transferred.
                final int progress = (int)((float) transferredBytes / totalSize * 100);//计算下载进度
                tvIsLoading.setVisibility(View.VISIBLE);
                if (progress - preProgress >= 1){
                    tvIsLoading.setText("下载进度：" + progress + "%");
                    preProgress = progress;
                }
                Log.i("360", "progress:" + progress + ";Thread:" + Thread.currentThread().getName());
                // At 100 the loading overlay is hidden and the package installer opens the file at
                // the same path the download writes to.
                if (progress == 100){//下载完毕，开始安装
                    flIsLoading.setVisibility(View.INVISIBLE);
                    File FileToInstall = new File(Environment.getExternalStorageDirectory()+"/360mobile.apk");
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setDataAndType(Uri.fromFile(FileToInstall), "application/vnd.android.package-archive");
                    startActivity(mIntent);
                }
            }
        };

        // Each callback only defers to the superclass; the async success callback also logs the
        // body as text.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }

            /**
            * 异步线程回调
            */
            @Override
            public void onSuccessInAsync(byte[] t) {
                super.onSuccessInAsync(t);
                Log.i("360",new String(t));
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        };

        Log.i("360", android.os.Environment.getExternalStorageDirectory() + "/360mobile.apk");
        // 检查权限
        writeAccepted = getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.unicom.zing.qrgo") == PackageManager.PERMISSION_GRANTED;
        if (writeAccepted){
            String status = Environment.getExternalStorageState();
            // If external storage is not mounted, nothing is downloaded and the user sees no
            // message.
            if (Environment.MEDIA_MOUNTED.equals(status)){
                String cachePath = Environment.getExternalStorageDirectory() + "/rxcache";
                File cacheDir = new File(cachePath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                flIsLoading.setVisibility(View.VISIBLE);
                // A new queue caching under "rxcache" is built for each download and set as
                // RxVolley's queue before the download is queued.
                RequestQueue mQueue = RequestQueue.newRequestQueue(cacheDir);
                RxVolley.setRequestQueue(mQueue);
                RxVolley.download(
                        android.os.Environment.getExternalStorageDirectory() + "/360mobile.apk",
                        "http://downloads.example/44300404751/4760001/43900265701", // 下载地址
                        progressListener, callback);
            }
        }else {
            // Request code 1 is the case that onRequestPermissionsResult handles by retrying the
            // download.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("360","申请权限回调");
        writeAccepted = false;
        switch (requestCode){
            case 1:
                // Only the first result is read. The retry below checks the permission again
                // itself, so this value is overwritten there.
                writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;
                upLoad360AndInstall();
                break;

        }

    }
}
