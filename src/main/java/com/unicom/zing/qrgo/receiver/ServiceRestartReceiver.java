/*
 * Starts InternetService again whenever it receives a broadcast. ACTION is the action that
 * InternetService broadcasts 30 seconds after its onDestroy, so a destroyed service gets
 * restarted.
 */
package com.unicom.zing.qrgo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unicom.zing.qrgo.services.InternetService;
import com.unicom.zing.qrgo.util.Util;

public class ServiceRestartReceiver extends BroadcastReceiver {

    public static final String ACTION = "RESTART_INTERNET_SERVICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context,
                InternetService.class); // 重启InternetService这个service
        context.startService(i);
        Util.i("Go restart");
    }
}
