/*
 * Lists the URL schemes a menu entry may use, each paired with its lowercase text.
 */
package com.unicom.zing.qrgo.entities.workbench;

/**
 * 菜单协议
 */
public enum MenuProtocol {
    EXTERNAL("external"), HTTP("http"), LOCAL("local"), ERROR("error"), HTTPS("https");

    private String mValue;

    private MenuProtocol (String value) {
        mValue = value;
    }

    public String getValue () {
        return mValue;
    }

    /**
     * Matches case-insensitively against each value in turn, and null or unknown text gives ERROR
     * rather than null; e.g. "HTTPS" gives HTTPS and "ftp" gives ERROR.
     */
    public static MenuProtocol from (String menuProtocol) {
        MenuProtocol protocol = null;
        if (EXTERNAL.getValue().equalsIgnoreCase(menuProtocol)) {
            protocol = EXTERNAL;
        } else if (HTTP.getValue().equalsIgnoreCase(menuProtocol)) {
            protocol = HTTP;
        } else if (LOCAL.getValue().equalsIgnoreCase(menuProtocol)) {
            protocol = LOCAL;
        } else if (HTTPS.getValue().equalsIgnoreCase(menuProtocol)) {
            protocol = HTTPS;
        } else {
            protocol = ERROR;
        }
        return protocol;
    }
}
