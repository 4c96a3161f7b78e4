/*
 * Handles https menus the same way as the http processor, except that start passes the url
 * unsigned. parse fills ${key} placeholders from MenuUserData, and start opens AGXBWebViewActivity
 * with the url, name, option list as JSON, share image and SMS text.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.entities.workbench.MenuProtocol;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class HttpsMenuProcessor extends MenuProcessor {

    public static final String LOG_TAG = HttpsMenuProcessor.class.getSimpleName();

    public HttpsMenuProcessor(Map<String, String> menuMap, Activity activity) {
        super(menuMap, activity);
    }

    @Override
    public MenuProtocol getMenuProtocol() {
        return MenuProtocol.HTTPS;
    }

    @Override
    public String parseMenuUrl() {
        return replacePlaceholder();
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void startMenu() {
        Intent intent = new Intent(mActivity, AGXBWebViewActivity.class);
        // URL and QR_VALUE carry the same url, with placeholders already filled in by parse.
        intent.putExtra("URL", mMenu.getUrl());
        intent.putExtra("NAME", mMenu.getName());
        intent.putExtra("MENU_CONFIG", buildMenuConfig());
        intent.putExtra("SHARE_IMG", mMenu.getShareImg());
        intent.putExtra("SMS_SHARE_STRING", mMenu.getSmsShareString());
        intent.putExtra("QR_VALUE", mMenu.getUrl());
        mActivity.startActivity(intent);
    }

    private String buildMenuConfig() {
        // Splits option on commas into a JSON array, so "x,y" becomes ["x","y"]; a blank option
        // leaves MENU_CONFIG null.
        return StringUtils.isBlank(mMenu.getOption()) ? null :
                JSON.toJSONString(StringUtils.split(mMenu.getOption(), ","));
    }


    /**
     * Group 2 is the key between "${" and "}", and it can hold only word characters.
     */
    private static final Pattern PLACE_HOLDER = Pattern.compile("(\\$\\{)(\\w+)(\\})");

    private String replacePlaceholder() {
        String url = mMenu.getUrl();
        Matcher m = PLACE_HOLDER.matcher(mMenu.getUrl());
        while (m.find()) {
            //获取占位符参数key
            String placeholderKey = m.group(2);
            //判断参数key是否为空
            if (StringUtils.isBlank(placeholderKey)) {
                url = url.replace(m.group(0), "");
                continue;
            }
            //通过key获取参数值
            String placeholderValue = MenuUserData.getData(placeholderKey);
            if (StringUtils.isBlank(placeholderValue)) {
                placeholderValue = "";
            }
            url = url.replace(m.group(0), placeholderValue);
        }
        return url;
    }
}
