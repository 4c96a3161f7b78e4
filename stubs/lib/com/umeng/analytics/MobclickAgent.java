// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (page analytics). Nothing leaves the
// machine: page resumes and pauses go to the log when UMConfigure.setLogEnabled(true).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onResume(Context context) {
        if (UMConfigure.isLogEnabled()) Log.i("MobclickAgent", "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        if (UMConfigure.isLogEnabled()) Log.i("MobclickAgent", "pause " + context.getClass().getName());
    }
}
