/*
 * Holds shared constants in one place: integer request codes, brand and message-category codes,
 * feedback types, error-map keys and the string keys used to pass values between screens. Nothing
 * here keeps state; callers compare against these values or use them as keys, so changing one
 * value changes every sender and receiver that uses the constant.
 */
package com.unicom.zing.qrgo.common;

public class ConstantParam {
    /**
     * The request codes here and SHARE_REQUEST are all distinct (9 to 14), so a callback that
     * switches on the returned code can tell the requests apart; a new code must not reuse one of
     * them.
     */
    public static final int DIAL_AUTHORITY_REQUEST = 12;//拨打电话的 request code
    public static final int TAKE_PHOTO_AUTHORITY_REQUEST = 10;//判断拍照的请求码
    public static final int CHOOSE_LOCAL_IMG_AUTHORITY_REQUEST = 11;
    public static final int SAVE_IMG_TO_ALBUM = 9;
    public static final int LOCATION_REQUEST = 13;//定位权限

    /**
     * Every brand code is a String, the numeric ones included, so "31" must be matched with equals
     * against text, not parsed as an int.
     */
    public static final String BRAND_CODE_HTC = "HT";
    public static final String BRAND_CODE_APPLE = "AP";
    public static final String BRAND_CODE_SAMSUNG = "SX";
    public static final String BRAND_CODE_ZTE = "31";//这是实际的品牌code
    public static final String BRAND_CODE_LENOVO = "19";//这是实际的品牌code

    //下发消息类型
    public static final String MESSAGE_CATEGORY_NOTIFICATION = "m";//通知/提醒
    public static final String MESSAGE_CATEGORY_ANNOUNCEMENT = "b";//公告

    public static final String FEEDBACK_TYPE_RAISE = "RAISE";
    public static final String FEEDBACK_TYPE_REPLY = "REPLY";

    public static final String KEY_ERROR_CODE = "errorcode";
    public static final String KEY_ERROR_MSG = "errormsg";

    //intent 传入的key
    public static final String INTENT_PARAMS_KEY_URL = "URL";
    public static final String INTENT_PARAMS_KEY_QR_VALUE = "QR_VALUE";
    public static final String INTENT_PARAMS_KEY_QR_TITLE = "QR_TITLE";
    public static final String INTENT_PARAMS_KEY_MENU_CONFIG = "MENU_CONFIG";
    public static final String INTENT_PARAMS_KEY_NAME = "NAME";

    public static final String INTENT_PARAMS_KEY_SHARE_IMG = "SHARE_IMG";
    public static final String INTENT_PARAMS_KEY_SHARE_COPY = "SHARE_COPY";
    public static final String INTENT_PARAMS_KEY_SHARE_EDITABLE = "SHARE_EDITABLE";

    public static final String INTENT_PARAMS_KEY_SMS_REMAIN = "SMS_REMAIN";
    /**
     * The field name says TOTAL but the key value is "SMS_TOTLE"; sender and receiver must both
     * use this constant, since the literal "SMS_TOTAL" would not match.
     */
    public static final String INTENT_PARAMS_KEY_SMS_TOTAL_SMS = "SMS_TOTLE";
    public static final String INTENT_PARAMS_KEY_SMS_SHARE_IMG = "SMS_SHARE_IMG";
    public static final String INTENT_PARAMS_KEY_SMS_NONE_USE_IMG = "SMS_NONE_USE_IMG";
    public static final String INTENT_PARAMS_KEY_SMS_NONE_USE_TITLE = "SMS_NONE_USE_TITLE";

    public static final String INTENT_PARAMS_KEY_SMS_SHARE_STRING = "SMS_SHARE_STRING";


    public static final String INTENT_PARAMS_PAGE_TAG = "INTENT_PARAMS_PAGE_TAG";

    //EXtra
    public static final String EXTA_MONGO_TAG = "mongo_tag";
    public static final String EXTRA_FILE_NAME = "name";
    public static final String EXTRA_PARAM_TYPE = "param_type";
    public static final String EXTRA_MAX_DURATION = "max_duration";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_TOKEN = "token";

    //分享 Reuquest
    public static final int SHARE_REQUEST = 14;
}
