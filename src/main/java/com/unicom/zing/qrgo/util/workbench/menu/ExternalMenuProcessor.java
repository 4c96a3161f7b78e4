/*
 * Handles menus whose url carries the external protocol. parse strips the protocol prefix, and
 * start opens WebBrowserActivity on a login url built from what remains, titled with the menu
 * name.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unicom.zing.qrgo.activities.common.WebBrowserActivity;
import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;
import com.unicom.zing.qrgo.util.MashgoLoginUtils;

import java.util.Map;

public class ExternalMenuProcessor extends MenuProcessor {

    private static final String LOG_TAG = ExternalMenuProcessor.class.getSimpleName();

    private Activity mActivity;

    public ExternalMenuProcessor(Map<String, String> menuMap, Activity activity) {
        super(menuMap, activity);
        mActivity = activity;
    }

    @Override
    public MenuProtocol getMenuProtocol() {
        return MenuProtocol.EXTERNAL;
    }

    @Override
    public String parseMenuUrl() {
        return mMenu.getUrl().substring(MenuProtocol.EXTERNAL.getValue().length() + 3);
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void startMenu() {

        // Reads the url already stripped by parse, so parse must run before start.
        String externalUrl = MashgoLoginUtils.buildLoginUrl(mMenu.getUrl(), mActivity);
        Log.i(LOG_TAG, "external menu url: " + externalUrl);
        Intent intent = new Intent(mActivity, WebBrowserActivity.class);
        intent.putExtra("URL", externalUrl);
        intent.putExtra("NAME", mMenu.getName());
        mActivity.startActivity(intent);
    }
}
