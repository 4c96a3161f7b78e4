// Stand-in for Mob's ShareSDK (cn.sharesdk.framework.ShareSDK, share service). Nothing leaves the
// machine: initSDK only records the application context that OnekeyShare needs.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isInitialized() {
        return context != null;
    }
}
