/*
 * Handles local menus, whose url names an Activity class. parse strips the protocol prefix to
 * leave the class name, and start loads that class and launches it with no extras.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;

import java.util.Map;

public class LocalMenuProcessor extends MenuProcessor {

    private static final String LOG_TAG = LocalMenuProcessor.class.getSimpleName();

    public LocalMenuProcessor(Map<String, String> menuMap, Activity activity) {
        super(menuMap, activity);
    }

    @Override
    public MenuProtocol getMenuProtocol() {
        return MenuProtocol.LOCAL;
    }

    @Override
    public String parseMenuUrl() {
        // Removes the protocol value and the three characters of "://", leaving the class name.
        return mMenu.getUrl().substring(MenuProtocol.LOCAL.getValue().length() + 3);
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void startMenu() {
        Log.i(LOG_TAG, "local menu url: " + mMenu.getUrl());

        Class<? extends Activity> targetActivity;
        try {
            targetActivity = (Class<? extends Activity>) Class.forName(mMenu.getUrl());
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "local menu url is invalid");
            // A class name not found in this build aborts start with a RuntimeException whose
            // message asks the user to upgrade the client.
            throw new RuntimeException("请升级至最新版本的客户端");
        }
        Intent intent = new Intent(mActivity, targetActivity);
        mActivity.startActivity(intent);
    }

}
