/*
 * String keys that identify each supported Bluetooth reader type. Note that
 * BT_DT_DEVICE_TYPE_KAER8003 maps to "newkaer", not to its own name.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

public class ConstantBtDtDeviceType {
    public static final String BT_DT_DEVICE_TYPE_SUNRISE = "sunrise";
    public static final String BT_DT_DEVICE_TYPE_KAER8003 = "newkaer";
    public static final String BT_DT_DEVICE_TYPE_HHD = "hhd";
    public static final String BT_DT_DEVICE_TYPE_KAER = "kaer";
    public static final String BT_DT_DEVICE_TYPE_SENTER = "senter";
    public static final String BT_DT_DEVICE_TYPE_AZT = "azt";
    public static final String BT_DT_DEVICE_TYPE_RENNEVIK = "rennevik";
}
