/*
 * Picks the upload client by platform level: SDK_INT above 20 (API 21, Android 5.0, and later)
 * gets the onShowFileChooser subclass, and older levels get the openFileChooser subclass. There
 * are overloads for Activity and Fragment containers.
 */
package com.unicom.zing.qrgo.widget.webChromeClient;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

public class WebChromeClientChooser {

    public static GeneralWebChromeClient getWebChromeClient(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT > 20) {           // 兼容吧某些5.0之后的手机
            return new WebChromeClientAfterLollipop(activity);
        } else {
            return new WebChromeClientBeforeLollipop(activity);
        }
    }

    public static GeneralWebChromeClient getWebChromeClient(Fragment fragment) {
        if (Build.VERSION.SDK_INT > 20) {           // 兼容吧某些5.0之后的手机
            return new WebChromeClientAfterLollipop(fragment);
        } else {
            return new WebChromeClientBeforeLollipop(fragment);
        }
    }

}
