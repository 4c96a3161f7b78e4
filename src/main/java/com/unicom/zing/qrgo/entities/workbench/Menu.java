/*
 * Holds one workbench menu entry: its name, its icon both as a string and as a loaded Drawable,
 * its target URL and protocol, a processor, parameter info, context strings, an option and sharing
 * data. Beyond plain accessors it defines when two entries count as the same and builds a signed
 * URL from the stored one.
 */
package com.unicom.zing.qrgo.entities.workbench;

import android.graphics.drawable.Drawable;

import com.unicom.zing.qrgo.entities.common.AbsentParameter;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessor;

import org.apache.commons.lang3.StringUtils;

public class Menu {
    private int mId;

    private String mName;
    private String mIcon;
    private Drawable mDrawableIcon;
    private String mUrl;

    // 协议
    private MenuProtocol mProtocol;
    // 需要解析的参数
    private AbsentParameter mAbsentParam = AbsentParameter.NONE;
    // 菜单处理器
    private MenuProcessor mMenuProcessor;

    /**
     * Starts as an empty array, so getContext returns an array rather than null until setContext
     * replaces it.
     */
    private String[] mContext = new String[0];
    private String mOption;
    private String mShareImg; // 分享的图片 URL
    private String mSmsShareString; // 短信分享文案

    public int getId () {
        return mId;
    }

    public void setId (int id) {
        mId = id;
    }

    public String getName () {
        return mName;
    }

    public void setName (String name) {
        mName = name;
    }

    public String getIcon () {
        return mIcon;
    }

    public void setIcon (String icon) {
        mIcon = icon;
    }

    public String getUrl () {
        return mUrl;
    }

    public void setUrl (String url) {
        mUrl = url;
    }

    public MenuProtocol getProtocol () {
        return mProtocol;
    }

    public void setProtocol (MenuProtocol protocol) {
        mProtocol = protocol;
    }

    public AbsentParameter getAbsentParam () {
        return mAbsentParam;
    }

    public void setAbsentParam (AbsentParameter param) {
        mAbsentParam = param;
    }

    public String[] getContext () {
        return mContext;
    }

    public void setContext (String[] context) {
        mContext = context;
    }

    public MenuProcessor getMenuProcessor () {
        return mMenuProcessor;
    }

    public void setMenuProcessor (MenuProcessor processor) {
        mMenuProcessor = processor;
    }

    public Drawable getDrawableIcon () {
        return mDrawableIcon;
    }

    public void setDrawableIcon (Drawable drawableIcon) {
        mDrawableIcon = drawableIcon;
    }

    public String getOption () {
        return mOption;
    }

    public void setOption (String mOption) {
        this.mOption = mOption;
    }

    public String getShareImg() {
        return mShareImg;
    }

    public void setShareImg(String shareImg) {
        mShareImg = shareImg;
    }

    public String getSmsShareString() {
        return mSmsShareString;
    }

    public void setSmsShareString(String smsShareString) {
        mSmsShareString = smsShareString;
    }

    /**
     * Two menus are equal when their ids match or their trimmed names match, so id 3 named " Scan
     * " equals id 5 named "Scan".
     */
    @Override
    public boolean equals (Object obj) {
        boolean flag = false;
        if (obj instanceof Menu) {
            Menu objMenu = (Menu) obj;

            if ((mId == objMenu.mId)
                || (getName().trim().equals(objMenu.getName().trim())))
                flag = true;
        } else {
            // Any object that is not a Menu falls back to Object.equals, which compares identity.
            flag = super.equals(obj);
        }

        return flag;
    }

    public String getSignUrl (String time, String sign) {
        StringBuilder sb = new StringBuilder();
        sb.append("t=").append(time);
        sb.append("&s=").append(sign);
        String signUrl = null;
        if (StringUtils.contains(mUrl, "?"))
            signUrl = mUrl + "&" + sb.toString();
        else
            signUrl = mUrl + "?" + sb.toString();
        return signUrl;
    }
}
