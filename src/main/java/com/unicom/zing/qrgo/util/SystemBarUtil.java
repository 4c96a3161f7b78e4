package com.unicom.zing.qrgo.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Colours the status bar: the window's own status bar colour from Lollipop on, a tinted view under
 * a translucent status bar on KitKat.
 */
public final class SystemBarUtil {
    /** color: "#rrggbb" or "#aarrggbb". */
    public static void setStatusBar(Activity activity, String color) {
        // An unknown colour string throws IllegalArgumentException before any window flag is
        // touched.
        int argb = Color.parseColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect while the window draws its own system bar
            // backgrounds.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(argb);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The manager is built after the translucent flag is added, because it reads the
            // window flags when it is created.
            SystemBarTintManager tint = new SystemBarTintManager(activity);
            tint.setStatusBarTintEnabled(true);
            tint.setStatusBarTintColor(argb);
        }
    }
}
