/*
 * Declares the operations a card reader transport offers: setup with a Context and a Handler,
 * connecting and authorising, identity and version queries, raw command exchange and ID card
 * reading.
 */
package evdezo.cc.ht30x;

import android.content.Context;
import android.os.Handler;

import device.ht30x.DeviceInfo;
import device.ht30x.IDCardInfo;

public interface CardReader {
	public void init(Context context, Handler handler);
	/**
	 * device is an Object, so each implementation chooses the handle type it accepts.
	 */
	public boolean connect(Object device);
	public void disconnect();
	public boolean isConnected();
	public boolean checkPassword(String pwd);
	public boolean authorize(String password);
	public String getFirmwareVersion();
	public String getSamId();
	public String getDeviceName();
	/**
	 * 获取设备信息
	 */
	public DeviceInfo getDeviceInfo();
	
	public void setParameter(String name, int value);
	public boolean isReaderOpen();
	public boolean isCardInserted();
	public byte[] transceive(byte[] cmdBytes);
	public String getVersion();
	/**
	 * 重置
	 */
	public void reset();
	/**
	 * 读取身份照面信息
	 */
	public IDCardInfo readIdCard();
	/**
	 * 设置MAC校验码
     */
	public boolean setMacKey(String hexstr);
}
