/*
 * Finds the USB reader matching vendorId and productId, collects its in and out endpoints,
 * requests permission and, once granted, starts UsbReadThread for replies and KeepAliveThread for
 * idle pings. The singleton and both threads share connection, the endpoints and usbManager, and
 * nulling connection ends both thread loops. state moves from 0 to 2 on a permitted connectDevice
 * and back to 0 on disconnectOtg. Commands are copied into one shared 64-byte buffer and sent
 * whole.
 */
package com.cyrelio.sdk.otg;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

public class OtgReadClient extends KaerReadClient {
	private static OtgReadClient instance;
	/**
	 * Commands must fit in these 64 bytes, because System.arraycopy throws on longer ones.
	 */
	private byte[] buffer = new byte[64];
	/**
	 * Lets disconnect unregister detachReceiver only after init has registered it.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver detachReceiver = new OtgUsbDetachReceiver(this);

	UsbDevice device = null;
	UsbInterface usbinterface[] = null;
	UsbDeviceConnection connection = null;
	UsbManager usbManager; // usb 数据通信管理类对象
	UsbEndpoint inEndpoint, outEndpoint;

	private int vendorId = 0x5000,productId = 0x0500;
	private static UsbReadThread readThread;// 读usb数据类对象

	private int state = 0;

	private OtgReadClient() {
	}

	public static OtgReadClient getInstance() {
		if (instance == null) {
			instance = new OtgReadClient();
		}
		return instance;
	}

	@Override
	protected int checkConAvailable(byte[] cmd) {
		return 240;
	}

	/**
	 * 检测设备状态并阻塞等待读卡结果
	 */
	private int connectAndReadTerminal() {
		// Returns 217 when not connected. Otherwise it returns the device check result, and only
		// on 0 does it request the terminal ID and block the thread.
		int connState = state;
		int readResult = 217;
		if (connState != 2) {
			readResult = 217;
		} else {
			LogUtils.i("连接设备成功");
			// 检测设备可用性，并唤醒
			readResult = checkReadClientStatus();
			if (readResult == 0) {
				clientGetTerminalID();
				// Code 2 stays in retIDCard unless a reply replaces it during the wait.
				retIDCard = new IDCardItem(2);
				// 阻塞当前请求线程
				launchLatch(15);
			}
		}

		return readResult;
	}

	/**
	 * 检测连接的设备是否可用，并请求壳子设备状态
	 *
	 * @return
	 */
	public int checkLCDStatus() {
		int connState = state;
		int readResult = 0;
		if (connState != 2) {
			readResult = 217;
		} else {
			byte[] data = new byte[]{-91, -91, 0, 95, 0, 1, 1, 45};
            System.arraycopy(data, 0, buffer, 0, data.length);
			// Returns 0 once the packet is sent; the reply is not awaited here.
			readThread.sendData(buffer);
		}
		return readResult;
	}

	/**
	 * 查找设备
	 */
	public int connectDevice(Context context) {
		int connState = state;
		int readResult = 0;

		int countInterface = 0;
		device = null;
		LogUtils.i("搜寻设备");
		this.context = context;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList(); // 获得连接到安卓设备的所有usb设备
		if (deviceList.size() > 0) {
			LogUtils.i("get device list  = " + deviceList.size());
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			// Stops at the first device whose vendor and product IDs both match. If none does,
			// device is left on the last one listed, and the recheck below returns 219.
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				LogUtils.i("vid: " + device.getVendorId() + "\t pid: "
						+ device.getProductId());
				if ((device.getVendorId() == vendorId && device.getProductId() == productId)) {
					break;
				}
			}
			if (device != null) {
				if ((device.getVendorId() == vendorId && device.getProductId() == productId)) {
					LogUtils.i("get device.getInterfaceCount = "
							+ device.getInterfaceCount());
					// All interfaces are scanned, and a later endpoint of the same direction
					// overwrites an earlier one.
					usbinterface = new UsbInterface[device.getInterfaceCount()];
					for (countInterface = 0; countInterface < device
							.getInterfaceCount(); countInterface++) {
						usbinterface[countInterface] = device
								.getInterface(countInterface);
						LogUtils.i("usbinterface["
								+ countInterface + "].getEndpointCount() = "
								+ usbinterface[countInterface].getEndpointCount());
						for (int j = 0; j < usbinterface[countInterface]
								.getEndpointCount(); j++) {
							UsbEndpoint endpoint = usbinterface[countInterface]
									.getEndpoint(j);
							LogUtils.i("" + "endpoint[" + countInterface
									+ "][" + j + "].getDirection() = "
									+ endpoint.getDirection());
							// 128 is the USB_DIR_IN bit; every other endpoint counts as OUT.
							if (endpoint.getDirection() == 128) {
								inEndpoint = endpoint;
								LogUtils.i("usbIn address= " + endpoint.getAddress());
							} else {
								outEndpoint = endpoint;
								LogUtils.i("usbOut address= " + endpoint.getAddress());
							}
						}
					}
					PendingIntent pi = PendingIntent.getBroadcast(
							this.context, 0, new Intent(
									"com.android.example.USB_PERMISSION"), 0);
					// requestPermission only starts the system prompt, so on first use the recheck
					// below still fails and 218 is returned. Calling again after the user grants
					// access proceeds.
					if (!usbManager.hasPermission(device)) {
						usbManager.requestPermission(device, pi);
					}
					if (usbManager.hasPermission(device)) {
						// Threads start only when the client was disconnected on entry. If it is
						// already in state 2, the call returns 0 and keeps the running threads.
						if (connState == 0) {
							state = 2;
							readThread = new UsbReadThread(this);
							readThread.start();
							KeepAliveThread keepAliveThread = new KeepAliveThread(this);
							keepAliveThread.start();
						}
					} else {
						readResult = 218;
					}
				} else {
					readResult = 219;
				}
			} else {
				readResult = 219;
			}
		} else {
			readResult = 217;
		}

		return readResult;
	}


	@Override
	public void disconnect() {
		super.disconnect();
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(detachReceiver);
		}

		disconnectOtg();
	}

	public boolean disconnectOtg() {
		boolean ret = false;
		int connState = state;
		// closeDevice nulls connection, which ends both thread loops, and state 0 lets
		// connectDevice start new threads.
		if (connState == 2 && readThread != null) {
			readThread.closeDevice();
			readThread = null;
			state = 0;
			ret = true;
		}
		return ret;
	}

	@Override
	protected synchronized void doInBackground(byte[] data) {
		System.arraycopy(data, 0, buffer, 0, data.length);
		readThread.sendData(buffer);
	}

	public int getOtgState() {
		return state;
	}

	/**
	 * 初始化设备
	 */
	public int init(Context context, String name, int initmode,
					String keyContainer, String password) {
		return init(context, name, initmode, keyContainer, password, true);
	}

	/**
	 * 初始化设备
	 */
	public int init(Context context, String name, int initmode,
					String keyContainer, String password, boolean appCAVerify) {
		// On success a receiver for USB detach broadcasts is registered, and disconnect removes
		// it.
		int ret = super.init(instance, context, name, initmode, keyContainer,
				password, appCAVerify);
		if (ret == 0) {
			receiverRegistered = true;
			// 注册广播接收器
			IntentFilter detachFilter = new IntentFilter(
					UsbManager.ACTION_USB_DEVICE_DETACHED);
			this.context.registerReceiver(detachReceiver, detachFilter);
		}
		return ret;
	}

	public IDCardItem readCardWithSync() {
		int ret = 0;
		// retIDCard is cleared first. A nonzero status becomes IDCardItem(status), while 0 returns
		// the reply or the preset code 2.
		retIDCard = null;
		ret = connectAndReadTerminal();
		if (ret != 0) {
			retIDCard = new IDCardItem(ret);
		}
		// 返回数据到调用者
		notifyResult(retIDCard);
		return retIDCard;
	}

	@Override
	protected void returnData(IDCardItem infoStrs) {
		// 返回数据到调用者
		super.returnData(infoStrs);
	}

}
