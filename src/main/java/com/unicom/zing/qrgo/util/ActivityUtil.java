/*
 * Keeps a process-wide list of open activities, in the order they were last added, and shows
 * toasts from any thread. Activities call add and remove, getCurrentActivity reads the newest
 * entry, and exitAll empties the list and finishes what it held. The list methods share one lock,
 * the class lock, which exitAll also takes for its copy-and-clear step. Each showTip variant ends
 * in the private showTip, which runs the toast at once on the main thread and otherwise posts it
 * to the main-looper handler.
 */
package com.unicom.zing.qrgo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities (BaseActivity adds and removes itself) and toasts on the main
 * thread.
 */
public final class ActivityUtil {
    /**
     * Ordered oldest to newest; add keeps each activity in it at most once.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static synchronized void add(Activity activity) {
        // Removing first means adding an activity already in the list moves it to the end rather
        // than listing it twice.
        ACTIVITIES.remove(activity);
        ACTIVITIES.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    /** The activity added last and still open, or null. */
    public static synchronized Activity getCurrentActivity() {
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
    }

    /** Finishes every open activity. */
    public static void exitAll() {
        List<Activity> all;
        synchronized (ActivityUtil.class) {
            // The copy and the clear happen under the lock; the finish loop then runs without
            // holding it, and remove calls made meanwhile find an empty list.
            all = new ArrayList<Activity>(ACTIVITIES);
            ACTIVITIES.clear();
        }
        for (Activity activity : all) {
            // An activity already finishing is skipped, so finish is not called on it twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void showTip(String msg) {
        showTip(QRGApplication.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showTip(Activity activity, String msg) {
        // The toast gets the application context, not the activity, so a toast posted for later
        // does not keep the activity referenced; a null activity falls back to the app context.
        showTip(activity != null ? activity.getApplicationContext() : QRGApplication.getContext(), msg,
                Toast.LENGTH_SHORT);
    }

    public static void showLongTip(String msg) {
        showTip(QRGApplication.getContext(), msg, Toast.LENGTH_LONG);
    }

    private static void showTip(final Context context, final String msg, final int duration) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, duration).show();
            }
        };
        // Toasts must be made on a looper thread, so calls from other threads are handed to MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            MAIN.post(toast);
        }
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void closeBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
