/*
 * Handles the download-complete broadcast for the one download whose id is held in sId. If the
 * finished file is an APK with this app's package name and the same signing certificates, it opens
 * the system package installer on it. onReceive queries DownloadManager for the local file name
 * and URI. isSignedAsThisApp reads the archive's signatures through PackageManager and compares
 * them with those of the installed app. sId must be set before the broadcast arrives, or the
 * broadcast is ignored.
 */
package com.unicom.zing.qrgo.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Static so the code that enqueues the download can record its id here; broadcasts for any
     * other id are ignored.
     */
    public static long sId;

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is absent, which matches only if sId is also -1.
        long refence = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (sId == refence) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
            myDownloadQuery.setFilterById(refence);
            Cursor myDownload = downloadManager.query(myDownloadQuery);
            // With no row for the id nothing is installed, but the cursor is still closed below.
            if (myDownload.moveToFirst()) {
                int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String fileName = myDownload.getString(fileNameIdx);
                String fileUri = myDownload.getString(fileUriIdx);
                if (!TextUtils.isEmpty(fileName)) {
                    // The suffix check alone would accept any APK; the signature check limits
                    // installs to archives of this same app.
                    if (fileName.endsWith(".apk") && isSignedAsThisApp(context, fileName)) {
                        Intent i = new Intent();
                        //Intent的flag为Intent.FLAG_ACTIVITY_NEW_TASK
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //设置Intent的action属性ACTION_VIEW
                        i.setAction(Intent.ACTION_VIEW);
                        //Intent的data属性是file的Uri，这是一个本地存储文件的路径
                        i.setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
                        //调用系统安装程序--覆盖安装
                        context.startActivity(i);
                    }
                }
            }
            myDownload.close();
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isSignedAsThisApp(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        // An unparsable archive, one with no signatures, or one for a different package is
        // rejected before any comparison.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both arrays must hold the same
            // certificates in the same order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, the result counts as a mismatch.
            return false;
        }
    }
}
