/*
 * Maps the SDK's numeric result codes to user messages; a code with no case gets a generic text
 * that includes the number.
 */
package com.cyrelio.sdk.utils;

/** Text for the SDK's result codes. */
public final class CardCode {
	public static String errorCodeDescription(int code) {
		// Codes come from several places; for example 63 and 188 are returned by
		// KaerReadClient.transact, readResult and TimeoutTask.
		switch (code) {
			case 1: return "读卡成功";
			case 2: return "未读到卡";
			case 3: return "服务器连接失败";
			case 4: return "服务器拒绝登录";
			case 9: return "串口未打开";
			case 63: return "数据有丢失";
			case 71: return "密钥数据不足";
			case 163: return "未获取到设备信息或密钥";
			case 186: return "蓝牙未连接";
			case 187: return "蓝牙连接已断开";
			case 188: return "等待读卡器应答超时";
			case 192: return "读卡器握手失败";
			case 209: return "卡片已移开";
			case 210: return "不是NFC卡片";
			case 211: return "卡片不支持NFC-B";
			case 213: return "NFC连接失败";
			case 217: return "未连接OTG读卡器";
			case 218: return "没有USB权限";
			case 219: return "未找到OTG读卡器";
			case 225: return "串口已关闭";
			case 240: return "此连接方式不支持该功能";
			case -4: return "打开USB设备失败";
			default: return "未知错误(" + code + ")";
		}
	}
}
