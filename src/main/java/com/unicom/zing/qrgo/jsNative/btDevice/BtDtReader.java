/*
 * Base for Bluetooth card and ID readers. It enables the default Bluetooth adapter and lists
 * bonded devices as name/MAC maps. Reading results go into one shared BtDtResult that the getters
 * expose. The abstract methods leave linking, card reading and writing to each device type.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BtDtReader {
    public static final String STATE_FAILE = "-1";
    public static final String STATE_WHITE_CARD = "0";/*白卡*/
    public static final String STATE_NORMAL_CARD = "1";/*正常卡*/

    public AGXBWebViewActivity mActivity;
    protected BtDtUiHandler mHandler;
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Final and created once, so the getters always read the same holder and see whatever was last
     * stored in it.
     */
    protected final BtDtResult mBtDtResult = new BtDtResult();
    protected String mBtAddress;

    /**
     * Fetches the default adapter only on first use but calls enable on every call, including each
     * listDevices.
     */
    public void init(){
        if(mBluetoothAdapter == null){
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        mBluetoothAdapter.enable();
    }

    /**
     * Each entry maps "name" and "mac" to the bonded device's name and address. The mac value is
     * what link takes.
     */
    public List<Map> listDevices(){
        init();

        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        List<Map> deviceList = new ArrayList<Map>();
        for (BluetoothDevice device : devices) {
            Map<String,String> deviceMap = new HashMap<String, String>();
            deviceMap.put("name",device.getName());
            deviceMap.put("mac",device.getAddress());
            deviceList.add(deviceMap);
            Log.i("device", "name:"+device.getName()+"mac"+device.getAddress());
        }
        return deviceList;
    }

    public Map getSimReadResult() {
        return mBtDtResult.getSimReadResult();
    }

    public Map getSimWriteResult() {
        return mBtDtResult.getSimWriteResult();
    }

    public IdCardInfo getIdCardReadResult() {
        return mBtDtResult.getIdCardReadResult();
    }

    public abstract void close();

    public abstract boolean link(String mac);

    public abstract void disConnect();

    public abstract void ready();

    public abstract boolean isReady();

    public abstract void readSimCard(String iccId);

    public abstract void writeSimCard(String iccId, String defaultImsi);

    public abstract void readIdCard(String timeout);
}
