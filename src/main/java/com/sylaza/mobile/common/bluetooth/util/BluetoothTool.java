/*
 * Wraps the default Bluetooth adapter to discover nearby devices and to queue a file for sending.
 * searchDevice registers a receiver on the application context and starts discovery, either at
 * once or after the adapter reports it is on. Each found device goes to the listener. When
 * discovery ends or cannot start, the receiver is unregistered and onFinished is called.
 */
package com.sylaza.mobile.common.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;

import java.io.File;

/**
 * 蓝牙工具：搜索设备、发送文件
 */
public class BluetoothTool {
	/** 系统蓝牙文件传输(OPP)的发送队列 */
	private static final Uri OPP_URI = Uri.parse("content://com.android.bluetooth.opp/btopp");

	private final Activity activity;
	private final BluetoothAdapter adapter;

	public BluetoothTool(Activity activity) {
		this.activity = activity;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IllegalStateException("本机没有蓝牙");
		}
	}

	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	/**
	 * 是否正在搜索
	 */
	public boolean isBusy() {
		return adapter.isDiscovering();
	}

	public void closeBluetooth() {
		adapter.disable();
	}

	/**
	 * 搜索附近设备，每发现一个交给listener，搜索结束时通知
	 * 
	 * @param autoOpen 蓝牙关闭时是否先打开
	 */
	public void searchDevice(final OnSearchDeviceListener listener, boolean autoOpen) {
		// The three actions cover found devices, the end of discovery, and the adapter turning on
		// after enable().
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Returning true cancels discovery, which then delivers
					// ACTION_DISCOVERY_FINISHED and ends the search through finish().
					if (listener.onFound(device)) {
						adapter.cancelDiscovery();
					}
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// Other states, such as turning off, are ignored here.
					if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
						discover(this, listener);
					}
				} else {
					// With this filter, the only remaining action is ACTION_DISCOVERY_FINISHED.
					finish(this, listener);
				}
			}
		};
		activity.getApplicationContext().registerReceiver(receiver, filter);
		if (adapter.isEnabled()) {
			discover(receiver, listener);
		} else if (!autoOpen || !adapter.enable()) {
			// Reached when the adapter is off and either autoOpen is false or enable() returned
			// false; the listener gets onFinished at once.
			finish(receiver, listener);
		} else if (adapter.isEnabled()) {
			// If the adapter is not on yet, discovery starts later from the STATE_ON broadcast.
			discover(receiver, listener);
		}
		// 否则等蓝牙打开(STATE_ON)后再搜索
	}

	private void discover(BroadcastReceiver receiver, OnSearchDeviceListener listener) {
		// A discovery that is already running is left alone and its results feed this receiver;
		// only a failed startDiscovery ends the search.
		if (!adapter.isDiscovering() && !adapter.startDiscovery()) {
			finish(receiver, listener);
		}
	}

	private void finish(BroadcastReceiver receiver, OnSearchDeviceListener listener) {
		activity.getApplicationContext().unregisterReceiver(receiver);
		listener.onFinished();
	}

	/**
	 * 通过系统蓝牙文件传输把文件发给指定设备
	 */
	public void sendFile(File file, BluetoothDevice target) {
		if (!file.canRead()) {
			throw new IllegalArgumentException("无法读取文件 " + file);
		}
		ContentValues values = new ContentValues();
		values.put("uri", Uri.fromFile(file).toString());
		values.put("destination", target.getAddress());
		values.put("direction", 0);
		values.put("timestamp", System.currentTimeMillis());
		// A null result from insert is reported as an IllegalStateException, so the caller knows
		// nothing was queued.
		if (activity.getContentResolver().insert(OPP_URI, values) == null) {
			throw new IllegalStateException("系统蓝牙传输不可用");
		}
	}
}
