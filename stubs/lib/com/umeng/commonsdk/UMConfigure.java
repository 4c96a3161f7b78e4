// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (analytics service setup). Nothing leaves
// the machine: it only records that analytics is set up and whether MobclickAgent logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    /**
     * Unlike Umeng, this stub ignores the key and channel.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) Log.i("UMConfigure", "analytics set up for " + context.getPackageName());
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
