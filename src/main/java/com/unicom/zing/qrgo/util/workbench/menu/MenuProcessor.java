/*
 * Turns one menu map into a Menu and launches it, with subclasses supplying the protocol, url
 * handling and launch. parse must come first: it builds the Menu, records the first missing
 * context parameter, then replaces the url with the subclass's parsed form. start reads that
 * record and either calls startMenu or opens ErrorPageActivity naming the missing key.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;
import android.content.Intent;

import com.unicom.zing.qrgo.activities.common.ErrorPageActivity;
import com.unicom.zing.qrgo.entities.common.AbsentParameter;
import com.unicom.zing.qrgo.entities.workbench.Menu;
import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class MenuProcessor {

    public final Activity mActivity;
    public final Map<String, String> mMenuMap;
    public Menu mMenu;

    public MenuProcessor(Map<String, String> menuMap, Activity activity) {
        mMenuMap = menuMap;
        mActivity = activity;
    }

    public Menu parse() {
        // mMenu is assigned before the following steps because parseMenuContext and parseMenuUrl
        // both read it.
        mMenu = initMenu();
        mMenu.setProtocol(getMenuProtocol());
        mMenu.setAbsentParam(parseMenuContext());
        // Runs last, so parseMenuUrl still sees the raw url from the map.
        mMenu.setUrl(parseMenuUrl());
        return mMenu;
    }

    public void start() {
        if (checkMenuContext()) {
            startMenu();
        }
    }

    public Menu initMenu() {
        Menu menu = new Menu();
        // A missing or non-numeric id makes parseInt throw NumberFormatException.
        menu.setId(Integer.parseInt(mMenuMap.get("id")));
        menu.setName(mMenuMap.get("name"));
        menu.setIcon(mMenuMap.get("icon"));
        menu.setUrl(mMenuMap.get("url"));
        menu.setOption(mMenuMap.get("option"));
        menu.setShareImg(mMenuMap.get("shareImg"));
        menu.setSmsShareString(mMenuMap.get("smsContent"));
        String context = mMenuMap.get("context");
        if (context != null && !context.isEmpty()) {
            // "uid,token" gives ["uid","token"]. "uid,,token" keeps an empty middle key, which
            // parseMenuContext reports as absent.
            menu.setContext(context.split(","));
        }
        menu.setMenuProcessor(this);
        return menu;
    }

    public AbsentParameter parseMenuContext() {
        // Stops at the first key that is blank or has a blank value in MenuUserData; later keys
        // are not checked.
        for (String key : mMenu.getContext()) {
            if (StringUtils.isBlank(key)) {
                LogUtil.w(getLogTag(), "unable to map context key: [" + key + "]");
                return AbsentParameter.from(key);
            }

            String value = MenuUserData.getData(key);
            if (StringUtils.isBlank(value)) {
                LogUtil.w(getLogTag(), "value of context key is empty: " + key + "]");
                return AbsentParameter.from(key);
            }
        }
        return AbsentParameter.NONE;
    }

    public boolean checkMenuContext() {
        AbsentParameter absentParam = mMenu.getAbsentParam();
        if (AbsentParameter.NONE.equals(absentParam)) {
            return true;
        } else {
            Intent intent = new Intent(mActivity, ErrorPageActivity.class);
            intent.putExtra("absentParam", absentParam.getValue());
            intent.putExtra("title", mMenu.getName());
            mActivity.startActivity(intent);
            return false;
        }
    }

    public abstract MenuProtocol getMenuProtocol();

    public abstract String parseMenuUrl();

    public abstract String getLogTag();

    protected abstract void startMenu();
}
