// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare). Nothing is
// shared off the machine: show() hands the collected share content to the callback on the main
// thread, as onComplete of a local platform, or onError when ShareSDK.initSDK was not called.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
    /** The action code a share reports. */
    public static final int ACTION_SHARE = 9;
    private static final Platform LOCAL = new Platform("Local");

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setNotification(int icon, String title) {
        params.put("notificationIcon", icon);
        params.put("notificationTitle", title);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setMiniProgram(boolean miniProgram) {
        params.put("miniProgram", miniProgram);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener listener = callback;
        // With no callback this returns at once; the real panel would still open.
        if (listener == null) return;
        final HashMap<String, Object> shared = new HashMap<String, Object>(params);
        final boolean ready = ShareSDK.isInitialized();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onComplete(LOCAL, ACTION_SHARE, shared);
                } else {
                    listener.onError(LOCAL, ACTION_SHARE, new IllegalStateException("ShareSDK.initSDK was not called"));
                }
            }
        });
    }
}
