/*
 * Defines keys of two kinds: CATEGORY_KEY_ names for a group and DATA_KEY_ names for entries
 * inside it, covering the login gesture, the menu and the guide flags.
 */
package com.unicom.zing.qrgo.common;

public class SharedInfoKey {
    public static final String CATEGORY_KEY_GESTURE = "LoginGesture";
    public static final String DATA_KEY_GESTURE_CONFIRMED = "Confirmed";
    public static final String DATA_KEY_GESTURE_KEY = "KEY";
    //手势密码临时密钥key
    public static final String DATA_KEY_TEMP_GESTURE_KEY = "TEMP_KEY";
    //手势密码失败重试次数key
    public static final String DATA_KEY_GESTURE_REST_COUNT = "restCount";


    /**
     * Both modifier orders used in this class, static final and final static, mean the same in
     * Java.
     */
    public final static String CATEGORY_KEY_MENU = "Menu";
    public final static String SKIP_SETTING_APPLOCK = "skipSettingAppLock";


    public final static String DATA_KEY_MENU_MORE = "MenuMore";

    /**
     * The DATA_KEY_GUIDE_ constants that follow share the GUIDE prefix with this category key,
     * whose value "isDecGuided" differs from its field name.
     */
    public final static String CATEGORY_KEY_GUIDE = "isDecGuided";
    public final static String DATA_KEY_GUIDE_DEC_BANNER_SIMPLE = "bannerSimple";//营业厅简单版Banner
    public final static String DATA_KEY_GUIDE_DEC_BANNER_STA = "bannerStandard";//营业厅标准版Banner

    public final static String DATA_KEY_GUIDE_DEC_INIT_SIMPLE = "initSimple";//营业厅简单版数据

    public final static String DATA_KEY_GUIDE_DEC_INIT_STA = "initStandard";//营业厅标准版数据

    public final static String DATA_KEY_GUIDE_DEC_GOODS = "goodsFloor";

    public final static String DATA_KEY_GUIDE_MENUS = "workstageMenus";
    public final static String DATA_KEY_GUIDE_MENUS_DOWN = "workstageMenusDown";
    public final static String DATA_KEY_GUIDE_FEEDBACK = "feedback";
}
