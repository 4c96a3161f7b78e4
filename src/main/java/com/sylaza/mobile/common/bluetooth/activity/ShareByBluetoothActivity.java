/*
 * Lists nearby Bluetooth devices and sends the app's own APK to the one the user picks. The
 * instance initializer starts a background HandlerThread and builds a BluetoothTool, recording
 * whether Bluetooth was already on. onCreate closes the activity if that failed. A search clears
 * the list, shows a progress dialog and starts the tool's search; the search is deferred to the
 * background thread while the tool is busy. The listener adds each new device and refreshes the
 * adapter on the UI thread, then closes the dialog when the search ends. Result codes 991/992 mark
 * a search started or failed, and 981/982 a send succeeded or failed.
 */
package com.sylaza.mobile.common.bluetooth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.bluetooth.listener.OnSearchDeviceListener;
import com.sylaza.mobile.common.bluetooth.util.BluetoothTool;
import com.sylaza.mobile.ui.helper.HintHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙分享
 */
public class ShareByBluetoothActivity extends Activity {
	private ListView deviceListView;
	private Button searchBtn, exitBtn;
	/**
	 * The same list object is handed to the adapter, so adding to it and calling
	 * notifyDataSetChanged is enough to update the screen.
	 */
	private List<BluetoothDevice> deviceList;// 存储设备
	private ProgressDialog mProgressDialog;
	private BluetoothTool tool;
	private boolean initState;
	private Handler bluetoothHandler;
	{
		// This runs during construction, before onCreate, so BluetoothTool receives the activity
		// before it has a window.
		HandlerThread handlerThread = new HandlerThread("bluetoothHandler"); //线程启动器
		handlerThread.start();
		bluetoothHandler = new Handler(handlerThread.getLooper());
		try {
			tool = new BluetoothTool(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initState remembers whether Bluetooth was already enabled, so onDestroy turns it off
		// only if it was off to begin with.
		initState = tool != null && tool.isEnabled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tool == null) {
			Toast.makeText(getApplicationContext(), "蓝牙初始化出错!", Toast.LENGTH_LONG).show();
			ShareByBluetoothActivity.this.finish();
			return;
		}
		this.setContentView(R.layout.share_apk_activity);
		/*
		 * 搜索按钮
		 */
		searchBtn = (Button) this.findViewById(R.id.search);
		/*
		 * exit按钮
		 */
		exitBtn = (Button) this.findViewById(R.id.exit);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first means devices from an earlier search disappear before the new one
				// starts.
				deviceList.clear();
				findDevices();
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareByBluetoothActivity.this.finish();
			}
		});
		/*
		 * 设置适配器
		 */
		if (deviceList == null) {
			// After a configuration change, the list kept by onRetainNonConfigurationInstance
			// comes back, so devices found before a rotation stay visible.
			if (getLastNonConfigurationInstance() == null) {
				deviceList = new ArrayList<BluetoothDevice>();
			} else {
				deviceList = (List<BluetoothDevice>) getLastNonConfigurationInstance();
			}
		}
		deviceListView = (ListView) findViewById(R.id.deviceListView);
		deviceListView.setAdapter(new DeviceListAdapter(this, deviceList,R.layout.share_apk_device_list_item));
		deviceListView.setOnItemClickListener(deviceListViewItemClickListener);
		// The tip and the automatic search happen only when no devices are held; autosearch
		// defaults to true when the extra is absent.
		if (deviceList.size() == 0) {
			Toast.makeText(getApplicationContext(),this.getResources().getString(R.string.sa_tip),Toast.LENGTH_LONG).show();
			Intent intent = getIntent();
			boolean autosearch = intent.getBooleanExtra("autosearch", true); //是否自动搜索
			if (autosearch && deviceList.size() == 0) {
				findDevices();
			}
		}
	}

	AdapterView.OnItemClickListener deviceListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			final BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
			initAlertDialog(ShareByBluetoothActivity.this.getResources().getString(R.string.sa_confirm_share), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						MobileAppInfo mAppInfo = MobileAppInfo.getInstance(ShareByBluetoothActivity.this);
						// Sends the file returned by MobileAppInfo.getApk(); any exception sets
						// 982 and shows its message.
						tool.sendFile(mAppInfo.getApk(), device);
						setResult(981);
					} catch (Exception e) {
						setResult(982);
						HintHelper.alert(ShareByBluetoothActivity.this,"文件分享异常:" + e.getMessage());
						e.printStackTrace();
					}
				}
			}).show();
		}
	};

	/**
	 * 蓝牙搜索
	 */
	private void findDevices() {
		try {
			initDialog(ShareByBluetoothActivity.this.getResources().getString(R.string.sa_searching)).show();
			// While the tool is busy, the handler thread polls every 500 ms so the UI thread does
			// not block; an interrupt just ends the wait and the search starts anyway.
			if (tool.isBusy()) {
				bluetoothHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							while (tool.isBusy()) {
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {}
						tool.searchDevice(searchDeviceListener, true);
					}
				});
			} else {
				tool.searchDevice(searchDeviceListener, true);
			}
			// 991 is set as soon as the search is requested, including when it was only queued
			// behind a busy tool.
			setResult(991);
		} catch (Exception e) {
			closeDialog();
			setResult(992);
			HintHelper.alert(this, "搜索蓝牙设备异常:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 刷新listView
	 */
	private void updateDeviceList() {
		// The search listener may call this off the UI thread, so the adapter refresh is posted to
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((BaseAdapter) deviceListView.getAdapter()).notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 设备搜索监听器
	 */
	OnSearchDeviceListener searchDeviceListener = new OnSearchDeviceListener() {
		@Override
		public boolean onFound(BluetoothDevice device) {
			// contains() uses BluetoothDevice equality, so a device reported twice appears once.
			if (!deviceList.contains(device)) {
				deviceList.add(device);
				updateDeviceList();
			}
			return false;
		}
		@Override
		public void onFinished() {
			closeDialog();
		}
	};

	public static class DeviceListAdapter extends BaseAdapter {
		private List<BluetoothDevice> mDeviceList;
		private Activity mActivity;
		private int mLayoutId;
		public DeviceListAdapter(Activity activity, List<BluetoothDevice> deviceList, int layoutId) {
			mDeviceList = deviceList;
			mActivity = activity;
			mLayoutId = layoutId;
		}
		@Override
		public int getCount() {
			return mDeviceList.size();
		}
		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row id is just its position in the list.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BluetoothDevice bluetoothDevice = mDeviceList.get(position);
			// A recycled row view is reused, and only its two text fields are refilled.
			if (convertView == null) {
				convertView = (LayoutInflater.from(mActivity)).inflate(mLayoutId, null);
			}
			// 显示设备名称
			TextView mDeviceNameTV = (TextView) convertView.findViewById(R.id.deviceNameTV);
			// 显示设备MAC地址
			TextView mMacAddressTV = (TextView) convertView.findViewById(R.id.macAddressTV);
			mDeviceNameTV.setText(bluetoothDevice.getName());
			mMacAddressTV.setText(bluetoothDevice.getAddress());
			return convertView;
		}
	}

	private ProgressDialog initDialog(String msg) {
		// One dialog is created and reused for every search; each call only replaces its message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		return mProgressDialog;
	}

	private void closeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private AlertDialog.Builder initAlertDialog(String msg,DialogInterface.OnClickListener dialogListener) {
		// The "否" button has no listener, so pressing it only dismisses the dialog.
		return new AlertDialog.Builder(ShareByBluetoothActivity.this)
					.setTitle("确认").setMessage(msg)
						.setPositiveButton("是", dialogListener)
							.setNegativeButton("否", null);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat finishes the activity, and the event still goes to the
		// superclass.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns Bluetooth off only when it is on now and was off when this activity was built.
		if (tool != null && tool.isEnabled() && !initState) {
			tool.closeBluetooth();
		}
		tool = null;
		bluetoothHandler = null;
	}
	
	// 配置变更时保留已搜索到的设备列表
	@Override
	@Deprecated
	public Object onRetainNonConfigurationInstance() {
		// The device list handed back here returns through getLastNonConfigurationInstance() in
		// the recreated activity's onCreate.
		return this.deviceList;
	}
}
