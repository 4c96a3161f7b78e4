/*
 * Collects string keys as interface fields, which Java makes implicitly public, static and final.
 */
package com.unicom.zing.qrgo.common;

public interface Keys {
    String CHANNEL_NAME = "CHANNEL_NAME";
    String CHANNEL_CODE = "CHANNEL_CODE";
    String UID = "uid";
    String RSPBODY = "rspBody";
    String RSPCODE = "rspCode";
    /**
     * Holds the same value as RSPCODE, so both constants address the same entry.
     */
    String RSPCODES = "rspCode";
    String DIGEST = "digest";
    String DESC = "desc";
    String CODE = "code";
    String PASSWORD = "password";
    String BINDTYPE = "bindType";
    String SKIP_BINDING_DEVELOPER = "skipBindingDeveloper";
    /**
     * Same string as SharedInfoKey.SKIP_SETTING_APPLOCK.
     */
    String SKIP_SETTING_APPLOCK = "skipSettingAppLock";
    String GROUP_ID = "groupId";
    String DEV_ID = "devId";
    String DEVICE_MODEL = "deviceModel";
    String ENCRYPT_PASSWORD = "encryptPassword";
    String DEV_PHONE_NO = "devPhoneNo";
    String TIMESTAMP = "timestamp";
    String USER = "userInfo";
    String HEAD_ICON = "headIcon";
    String USER_DATA = "BOUND_USER_INFO";
    /**
     * PHONE_NO_PAS is "PHONE_NO" and PHONE_NO is "phoneNo"; string keys are case-sensitive, so
     * these are two separate entries.
     */
    String PHONE_NO_PAS = "PHONE_NO";
    String PHONE_NO = "phoneNo";
    String USER_LOGIN = "userLogin";
    String CAPTCHA = "captcha";
    String LOGIN_CAPTCHA = "checkCodeStr";
    String VERSION = "version";
    String SETTING_DATA = "SETTING_DATA";
}
