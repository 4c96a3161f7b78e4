/*
 * Handles image upload on API 21 and later through onShowFileChooser. That method answers any
 * older pending callback with null, stores the new one and shows the upload menu. onReceive turns
 * a single Uri into a one-element array, passes Uri[] or null through unchanged, and then clears
 * the callback so each request is answered once.
 */
package com.unicom.zing.qrgo.widget.webChromeClient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.util.LogUtil;

// WebView上传图片，用于Android 5.0及以上版本
@SuppressWarnings("all")
public class WebChromeClientAfterLollipop extends GeneralWebChromeClient {
    /**
     * The pending WebView callback; it is null between requests.
     */
    private ValueCallback<Uri[]> mUploadMessage;

    /**
     * 增加 传入activity 的构造方法
     *
     * @param activity
     */
    public WebChromeClientAfterLollipop(Activity activity) {
        super(activity);
    }

    /**
     * 增加 传入fragment 的构造方法
     *
     * @param fragment
     */
    public WebChromeClientAfterLollipop(Fragment fragment) {
        super(fragment);
    }

    public ValueCallback<Uri[]> getUploadMessage() {
        return mUploadMessage;
    }

    public void setUploadMessage(ValueCallback message) {
        mUploadMessage = message;
    }

    @Override
    public void onReceive(Object result) {
        Uri[] uriArray;
        // A Uri from the camera path becomes a one-element array; a Uri[] from afterChosePic or
        // the null from cancel() is passed through as it is.
        if (result instanceof Uri) {
            uriArray = new Uri[]{(Uri) result};
        } else {
            Object uris = (Uri[]) result;
            uriArray = (Uri[]) uris;
        }
        // A pending callback is required here; clearing it afterwards keeps a second result from
        // reaching the same request.
        mUploadMessage.onReceiveValue(uriArray);
        mUploadMessage = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        LogUtil.i("sys > 5");
        // The WebView waits for an answer to each request, so an older pending callback is closed
        // with null before it is replaced.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue((Uri[]) null);
        }
        setUploadMessage(filePathCallback);

        showUploadMenu();

        // Returning true tells the WebView that this client will answer the callback.
        return true;
    }

    @Override
    public Uri[] afterChosePic(Intent data) {
        // data must not be null. With no data string the result is an empty array, otherwise a
        // one-element array with the picked content Uri.
        Uri result[] = new Uri[]{};

        String dataString = data.getDataString();
        if (dataString != null) {
            result = new Uri[]{Uri.parse(dataString)};
        }

        LogUtil.i(JSON.toJSONString(result));
        return result;
    }
}
