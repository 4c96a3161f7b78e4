// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport (crash reporting service).
// Nothing is reported off the machine: an uncaught exception is written to the log, then handed
// on to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean installed;

    /**
     * The appId and isDebug are ignored here, unlike in Bugly.
     */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports of " + context.getPackageName() + " go to the log");
        if (installed) return;
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in thread " + t.getName(), e);
                if (previous != null) previous.uncaughtException(t, e);
            }
        });
    }
}
