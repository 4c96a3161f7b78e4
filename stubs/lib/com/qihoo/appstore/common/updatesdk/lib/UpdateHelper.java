// Stand-in for the 360 app store's update SDK (com.qihoo.appstore.common.updatesdk.lib.UpdateHelper).
// Nothing is fetched: manualUpdate hands the package over to the device's app store with a
// market:// intent, which throws when no store is installed (callers catch it).
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UpdateHelper {
    private static final UpdateHelper INSTANCE = new UpdateHelper();

    private Context context;

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    /** colorRes: the colour of the store's update dialog. */
    public void init(Context context, int colorRes) {
        this.context = context;
    }

    public void manualUpdate(String packageName) {
        if (context == null) {
            throw new IllegalStateException("UpdateHelper.init was not called");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
