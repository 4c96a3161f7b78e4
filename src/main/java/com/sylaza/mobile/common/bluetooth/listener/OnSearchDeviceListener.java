package com.sylaza.mobile.common.bluetooth.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备搜索监听
 */
public interface OnSearchDeviceListener {

	/**
	 * 发现设备
	 * 
	 * @return true 停止搜索；false 继续搜索
	 */
	boolean onFound(BluetoothDevice device);

	/**
	 * 搜索结束
	 */
	void onFinished();
}
