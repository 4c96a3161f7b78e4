/*
 * Names the browser menu actions, each tied to a string key. Incoming keys are resolved
 * case-insensitively, and an unknown or blank key gives null.
 */
package com.unicom.zing.qrgo.entities.browser;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 浏览器菜单
 */
public enum BrowserMenu {
    SHARE("share"),
    REFRESH("refresh"),
    HOME_PAGE("home"),
    QR_POPULARIZE("qrTag"),
    SMS_SHARE("smsShare");

    /**
     * getValue returns this key with its original casing, for example "qrTag" or "smsShare".
     */
    private String name;

    BrowserMenu(String name) {
        this.name = name;
    }

    public String getValue() {
        return name;
    }

    /**
     * Returns null for null, empty or whitespace-only input and for any key not listed, so callers
     * must check for null.
     */
    public static BrowserMenu from(String name) {
        BrowserMenu menu = null;
        if (!StringUtils.isBlank(name)) {
            // The input is lowercased, so each case label is the lowercased key. For example,
            // "QRTAG" and "qrTag" both become "qrtag" and map to QR_POPULARIZE.
            switch (name.toLowerCase()) {
                case "share":
                    menu = SHARE;
                    break;

                case "refresh":
                    menu = REFRESH;
                    break;

                case "home":
                    menu = HOME_PAGE;
                    break;

                case "qrtag":
                    menu = QR_POPULARIZE;
                    break;

                case "smsshare":
                    menu = SMS_SHARE;
                    break;

                default:
                    break;
            }
        }
        return menu;
    }
}
