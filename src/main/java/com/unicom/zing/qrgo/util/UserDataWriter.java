/*
 * Writes login, developer-binding, setting and hall SMS data into the application's named
 * shared-info maps. Every method except email reads the current map with getSharedInfo, puts its
 * own keys and saves the map back with saveSharedInfo under the same name. UserDataReader reads
 * several of these keys back, so key names and value formats ("true"/"false" strings) must stay in
 * step with it.
 */
package com.unicom.zing.qrgo.util;

import android.app.Activity;

import com.unicom.zing.qrgo.QRGApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * desc:用户数据写入工具类
 * </p>
 **/
public class UserDataWriter {

    /**
     * Copies the login response fields with MapUtils.getStrDefault and resets perGroupName to an
     * empty string; a single save at the end writes all fields together.
     */
    public static void userInfo(Map<String, Object> response) {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> userInfo = qrgApplication.getSharedInfo("userInfo");
        userInfo.put("userId", MapUtils.getStrDefault(response, "userId"));
        userInfo.put("userName", MapUtils.getStrDefault(response, "userName"));
        userInfo.put("provinceCode", MapUtils.getStrDefault(response, "provinceCode"));
        userInfo.put("provinceName", MapUtils.getStrDefault(response, "provinceName"));
        userInfo.put("eparchyCode", MapUtils.getStrDefault(response, "eparchyCode"));
        userInfo.put("eparchyName", MapUtils.getStrDefault(response, "eparchyName"));
        userInfo.put("departId", MapUtils.getStrDefault(response, "departId"));
        userInfo.put("departCode", MapUtils.getStrDefault(response, "departCode"));
        userInfo.put("channelId", MapUtils.getStrDefault(response, "channelId"));
        userInfo.put("channelName", MapUtils.getStrDefault(response, "channelName"));
        userInfo.put("perGroupName", "");

        // 开发者信息
        userInfo.put("devId", MapUtils.getStrDefault(response, "devId"));
        userInfo.put("devName", MapUtils.getStrDefault(response, "devName"));
        userInfo.put("devPhoneNo", MapUtils.getStrDefault(response, "devPhoneNo"));
        userInfo.put("groupId", MapUtils.getStrDefault(response, "groupId"));
        userInfo.put("userRole", MapUtils.getStrDefault(response, "userRole"));
        qrgApplication.saveSharedInfo("userInfo", userInfo);
    }

    public static void developerInfo(String devId, String devName, String devPhoneNo, String groupId) {
        //保存开发者信息
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> boundInfo = qrgApplication.getSharedInfo("BOUND_USER_INFO");
        // isBound is derived from devId: a blank devId (null, empty or whitespace) stores "false"
        // and anything else stores "true", while BoundID keeps the raw devId.
        boundInfo.put("isBound", StringUtils.isBlank(devId) ? "false" : "true");
        boundInfo.put("BoundID", devId);
        boundInfo.put("BoundName", devName);
        boundInfo.put("BoundPhone", devPhoneNo);
        boundInfo.put("GroupID", groupId);
        qrgApplication.saveSharedInfo("BOUND_USER_INFO", boundInfo);
    }

    public static void skipBindingDeveloper(Activity context, boolean skipBindingDeveloper) {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> settingData = qrgApplication.getSharedInfo("SETTING_DATA");
        // Stores the flag as "true" or "false", which UserDataReader.skipBindingDeveloper parses
        // back.
        settingData.put("skipBindingDeveloper", Boolean.toString(skipBindingDeveloper));
        qrgApplication.saveSharedInfo("SETTING_DATA", settingData);
    }

    public static void skipSettingAppLock(Activity context, boolean skipSettingAppLock) {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> settingData = qrgApplication.getSharedInfo("SETTING_DATA");
        // Stored in the same "SETTING_DATA" map and read back by
        // UserDataReader.skipSettingAppLock.
        settingData.put("skipSettingAppLock", Boolean.toString(skipSettingAppLock));
        qrgApplication.saveSharedInfo("SETTING_DATA", settingData);
    }

    public static void email(Activity context, String email) {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        // Unlike the other methods, this saves a new map holding only email under "userInfo";
        // whether the other userInfo keys survive depends on saveSharedInfo.
        HashMap<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("email", email);
        qrgApplication.saveSharedInfo("userInfo", userInfo);
    }

    public static void resetHallSmsConfig() {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> userInfo = qrgApplication.getSharedInfo("userInfo");
        // Sets display to "false" and clears content and timestamp, which are the values
        // hallSmsConfig then returns.
        userInfo.put("hallSmsDisplay", String.valueOf(false));
        userInfo.put("hallSmsContent", "");
        userInfo.put("hallSmsTimestamp", "");
        qrgApplication.saveSharedInfo("userInfo", userInfo);

    }

    public static void setHallSmsConfig(final Map configMap) {
        QRGApplication qrgApplication = QRGApplication.getSelf();
        Map<String, String> userInfo = qrgApplication.getSharedInfo("userInfo");
        // String.valueOf stores "true" or "false" for a Boolean support value and the string
        // "null" when the key is missing.
        userInfo.put("hallSmsDisplay", String.valueOf(configMap.get("support")));
        userInfo.put("hallSmsContent", MapUtils.getStrDefault(configMap, "content"));
        // The timestamp records the save time in epoch milliseconds.
        userInfo.put("hallSmsTimestamp", "" + System.currentTimeMillis());
        qrgApplication.saveSharedInfo("userInfo", userInfo);
    }
}
