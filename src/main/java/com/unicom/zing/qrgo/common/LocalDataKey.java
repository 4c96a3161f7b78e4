/*
 * Names the keys under which user, province, channel, department, employee and hall-SMS values are
 * kept locally; each field's value is the same text as its own name.
 */
package com.unicom.zing.qrgo.common;

public class LocalDataKey {
    public static final String provinceName = "provinceName";
    public static final String provinceCode = "provinceCode";
    public static final String userName = "userName";
    public static final String userId = "userId";
    public static final String userRole = "userRole";
    public static final String eparchyName = "eparchyName";
    public static final String eparchyCode = "eparchyCode";
    public static final String departId = "departId";
    public static final String departCode = "departCode";
    /**
     * groupId, devId and devPhoneNo carry the same strings as Keys.GROUP_ID, Keys.DEV_ID and
     * Keys.DEV_PHONE_NO, so these constants are interchangeable wherever one store is read through
     * both classes.
     */
    public static final String groupId = "groupId";
    public static final String channelId = "channelId";
    public static final String channelName = "channelName";
    public static final String hallSmsDisplay = "hallSmsDisplay";//是否显示营业厅营销短信，0为不显示
    public static final String hallSmsContent = "hallSmsContent";//营业厅营销短信内容
    public static final String hallSmsTimestamp = "hallSmsTimestamp";//营业厅营销短信的缓存时间戳（使用时间戳作为是否重新生成的依据）

    public static final String devId = "devId";//员工id
    public static final String devPhoneNo = "devPhoneNo";//员工电话号码
    public static final String devName = "devName";//员工名字


}
