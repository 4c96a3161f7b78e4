/*
 * Runs three timers on one Handler. Message 1 logs the stored UUID once, five seconds after
 * creation. Message 2 checks every three hours whether an activity of this app is on top; if not,
 * it closes all activities and stops the service. Message 0, sent from onDestroy, broadcasts
 * ServiceRestartReceiver.ACTION thirty seconds later to start the service again. isExit records a
 * failed foreground check so that a check still pending does nothing.
 */
package com.unicom.zing.qrgo.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.receiver.ServiceRestartReceiver;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.Util;

import java.util.List;
import java.util.Map;

public class InternetService extends Service {
    /**
     * Set once the foreground check fails; the delayed check tests it before calling lockActivity.
     */
    boolean isExit = false;
    /**
     * Counter appended to the UUID log line, incremented on each log.
     */
    int i = 1;
    /**
     * Created without a Looper argument, so it uses the looper of the thread constructing the
     * service. Each case delays its work with postDelayed instead of acting at once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    postDelayed(new Runnable() {
                        public void run() {
                            GetMessageOnWeb();
                        }
                    }, 5000);
                    break;
                case 0:
                    postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(
                                    ServiceRestartReceiver.ACTION);
                            sendBroadcast(intent);
                        }
                    }, 30000);
                    break;
                case 2:
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isExit) {
                                lockActivity();
                            }
                        }
                    }, 60*1000*180);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLoopService();
        sendDelayMessage(1);
        // Starts the first three-hour check; lockActivity sends 2 again to repeat it while the app
        // stays on top.
        handler.sendEmptyMessage(2);
    }

    public boolean checkTopActivity() {
        ComponentName name = getTopActivity(getApplication());
        if (name == null) {
            return false;
        }
        Util.i(getPackageName());
        Util.i(name.toString());
        // Only the package is compared, so any activity of this app on top counts as in the
        // foreground.
        return getPackageName().equals(name.getPackageName());
    }

    public boolean lockActivity() {
        boolean b = checkTopActivity();
        // On top, the next check is scheduled. Otherwise stopSelf leads to onDestroy, which queues
        // the restart broadcast.
        if (b) {
            handler.sendEmptyMessage(2);
        } else {
            ActivityUtil.exitAll();
            isExit = true;
            stopSelf();
            Util.i("EXIT!");
        }
        return isExit;
    }

    private void startLoopService() {
    }

    private void sendDelayMessage(int whichMessage) {

        Message message = new Message();
        message.what = whichMessage;
        // Goes through the same handler as the other messages, so handleMessage picks the delay
        // from what.
        handler.sendMessage(message);
    }

    private void GetMessageOnWeb() {
        QRGApplication app = (QRGApplication) getApplication();
        app.getUserInfo();

        // Reads the uuid entry from the shared info stored under the key UUID.
        Map<String, String> UuidMap = app.getSharedInfo("UUID");

        String UUID = UuidMap.get("uuid");
        Log.i("UUID", UUID + "*" + i++);
    }

    @Override
    public void onDestroy() {
        // Queued on the handler before super.onDestroy; the thirty-second broadcast fires after
        // this method returns.
        sendDelayMessage(0);
        super.onDestroy();
        Util.i("I'm Died");
    }

    /**
     * 获取系统中正在运行的任务,最多只是获取 1 个. 所需权限：
     * android.permission.GET_TASKS
     * 在AndroidManifest.xml 注册需要的权限：
     * <uses-permission
     * android:name="android.permission.GET_TASKS"></uses-permission>
     */
    @SuppressWarnings("deprecation")
    public ComponentName getTopActivity(Context context) {
        ComponentName cn = null;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos;
        ActivityManager am;
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single most recent task; a null or empty list gives null.
        runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0)
            cn = runningTaskInfos.get(0).topActivity;
        return cn;

    }

    /**
     * Same lookup as getTopActivity, but returns the top activity's class name, or null when no
     * task comes back.
     */
    public String getTopActivityName(Context context) {
        String className = null;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos;
        ActivityManager am;
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            className = cn.getClassName();
        }
        return className;
    }


}
