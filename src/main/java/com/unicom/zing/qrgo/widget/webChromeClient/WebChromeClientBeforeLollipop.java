/*
 * Handles image upload before API 21 through the openFileChooser overloads. The one- and
 * three-argument versions pass on to the two-argument one, which stores the callback and shows the
 * menu only when no request is pending. onReceive hands the result to the callback unchanged and
 * then clears it. afterChosePic turns the picked content Uri into a file path through a MediaStore
 * query and accepts only bmp, jpg or jpeg. It compresses the image into compressPath and returns
 * that file's Uri, or null on any failure.
 */
package com.unicom.zing.qrgo.widget.webChromeClient;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;

import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.FileUtils;
import com.unicom.zing.qrgo.util.LogUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * WebView上传图片，用于Android 5.0以下版本
 */
@SuppressWarnings("all")
public class WebChromeClientBeforeLollipop extends GeneralWebChromeClient {

    public WebChromeClientBeforeLollipop(Activity activity) {
        super(activity);
    }

    public WebChromeClientBeforeLollipop(Fragment fragment) {
        super(fragment);
    }

    public void openFileChooser(ValueCallback<Object> uploadMsg, String acceptType) {
        // While a callback is pending, a new request is neither stored nor shown.
        if (mUploadMessage == null) {               // 兼容所有版本
            LogUtil.i("sys general");
            setUploadMessage(uploadMsg);
            showUploadMenu();
        }
    }

    // For Android < 3.0
    public void openFileChooser(ValueCallback<Object> uploadMsg) {
        LogUtil.i("sys < 3.0");
        // Passes an empty accept type.
        openFileChooser(uploadMsg, "");
    }

    // For Android > 4.1
    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        LogUtil.i("sys > 4.1");
        openFileChooser(uploadMsg, acceptType);
    }

    public ValueCallback<Object> getUploadMessage() {
        return mUploadMessage;
    }

    /**
     * The pending WebView callback; it is null between requests.
     */
    private ValueCallback<Object> mUploadMessage;                // 通知对象

    public void setUploadMessage(ValueCallback message) {
        mUploadMessage = message;
    }

    @Override
    public void onReceive(Object result) {
        // The result, a Uri or null, goes to the callback as it is; afterwards the field is null
        // again so a new request can be accepted.
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    @Override
    public Uri afterChosePic(Intent data) {
        Uri result = null;

        String[] proj = {MediaStore.Images.Media.DATA};
        // Asks MediaStore for the DATA column of the picked content Uri. A null cursor is reported
        // as an unsupported format, and the method then returns null.
        Cursor cursor = getActivity().managedQuery(data.getData(), proj, null, null, null);
        if (cursor == null) {
            ActivityUtil.showTip("上传的图片仅支持bmp或jpg或jpeg格式");
        } else {
            // 获取所选图片在在SD卡上的路径，即scheme=file条件下的DATA,形如：/mnt/sdcard/image/a.jpg
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            if (!StringUtils.isBlank(path)) {
                // The suffix check ignores case: "IMG.PNG" becomes "img.png", matches none of the
                // three suffixes, shows the tip and leaves the result null.
                path = path.toLowerCase();
                if (path.endsWith(".bmp") || path.endsWith(".jpg") || path.endsWith(".jpeg")) {    // 只支持bmp、jpg、jpeg格式，压缩后上传
                    // The compressed copy is written to the shared compressPath, and its file Uri
                    // is what gets uploaded.
                    File newFile = FileUtils.compressFile(path, compressPath);
                    result = Uri.fromFile(newFile);
                } else {
                    ActivityUtil.showTip("上传的图片仅支持bmp或jpg或jpeg格式");
                }
            }
        }
        return result;
    }
}
