package com.unicom.zing.qrgo.entities.workbench;

import android.app.Activity;

import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.workbench.menu.MenuProcessorContext;

import java.util.HashMap;
import java.util.Map;

public class MenuMore {
    private static final String MENU_MORE_KEY = "menuMore";
    /**
     * Read once when the class loads, so later changes to this config key are not seen.
     */
    private static final String menuIcon = Config.getStr(MENU_MORE_KEY);
    private static Map<String, String> menuInfo = new HashMap<String, String>();

    static {
        menuInfo.put("id", "-1");
        menuInfo.put("icon", menuIcon);
        menuInfo.put("name", "更多");
        menuInfo.put("url", "local://com.unicom.zing.qrgo.activities.work.menu_function.MoreMenuFunctionActivity");
    }

    public static Menu getMenuMore(final Activity activity) {
        MenuProcessorContext context = new MenuProcessorContext(menuInfo, activity);
        return context.parse();
    }
}
