/*
 * Reads single values from the application's named shared-info maps through
 * QRGApplication.getSelf(). Several keys match those UserDataWriter stores under
 * "BOUND_USER_INFO", "SETTING_DATA" and "userInfo".
 */
package com.unicom.zing.qrgo.util;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.Map;

/**
 * <p/>
 * desc:用户数据读取工具类
 **/
public class UserDataReader {

    // 开发者信息
    public static String developerId() {
        Map<String, String> boundInfo = QRGApplication.getSelf().getSharedInfo("BOUND_USER_INFO");
        return boundInfo.get("BoundID");
    }

    // 设置数据
    public static boolean skipBindingDeveloper() {
        Map<String, String> settingData = QRGApplication.getSelf().getSharedInfo("SETTING_DATA");
        // Boolean.parseBoolean reads a missing value as false, so the skip stays off until "true"
        // is stored.
        return Boolean.parseBoolean(settingData.get("skipBindingDeveloper"));
    }

    public static boolean skipSettingAppLock() {
        Map<String, String> settingData = QRGApplication.getSelf().getSharedInfo("SETTING_DATA");
        // Follows the same rule: null or any string other than "true" (case ignored) gives false.
        return Boolean.parseBoolean(settingData.get("skipSettingAppLock"));
    }

    public static String userSource() {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> userInfo = qrgApplication.getUserInfo();
        return userInfo.get("userSource");
    }

    public static String captcha() {
        return QRGApplication.getSelf().getSharedInfo("userLogin").get("checkCodeStr");
    }

    public static String uid() {
        return QRGApplication.getSelf().getSharedInfo("userInfo").get("uid");
    }

    /**
     * Collects the three hall SMS keys written by UserDataWriter.setHallSmsConfig or
     * resetHallSmsConfig into one map, reading each with MapUtils.getStr.
     */
    public static Map hallSmsConfig() {
        final Map<String, String> userInfo = QRGApplication.getSelf().getSharedInfo("userInfo");
        return MapUtils.asMap(
                "hallSmsDisplay", MapUtils.getStr(userInfo, "hallSmsDisplay"),
                "hallSmsContent", MapUtils.getStr(userInfo, "hallSmsContent"),
                "hallSmsTimestamp", MapUtils.getStr(userInfo, "hallSmsTimestamp")
        );
    }
}
