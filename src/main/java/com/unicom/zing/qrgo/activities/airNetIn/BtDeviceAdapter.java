/*
 * Backs a list view of Bluetooth devices found while scanning, keeping one entry per hardware
 * address and marking the device that is currently linked. Callers feed devices through add, reset
 * the list with clear, and set the linked device with link. Each of these calls
 * notifyDataSetChanged, so the list redraws. getView then compares each row's address with the
 * linked device's address to show or hide the linked tag.
 */
package com.unicom.zing.qrgo.activities.airNetIn;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BtDeviceAdapter extends BaseAdapter {

    /**
     * Insertion order is the display order, and entries are unique by address.
     */
    private List<BluetoothDevice> mDevices;
    /**
     * Null until link is called; rows are matched to it by address, not by object identity.
     */
    private BluetoothDevice mLinkedDevice = null;
    private class ViewHolder {
        public TextView deviceName;
        public View tagLinking;
        public View tagLinked;
    }
    public BtDeviceAdapter() {
        mDevices = new ArrayList<>();
    }

    /**
     * A linear scan over the existing entries drops a device whose address is already listed,
     * without a redraw; only a new address triggers notifyDataSetChanged.
     */
    public void add(BluetoothDevice bluetoothDevice) {
        for (BluetoothDevice existedDevice : mDevices) {
            if (existedDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                return;
            }
        }
        LogUtil.i("Add device:"+bluetoothDevice.getName());
        mDevices.add(bluetoothDevice);
        notifyDataSetChanged();
    }

    public void clear() {
        mDevices.clear();
        notifyDataSetChanged();
    }


    /**
     * Passing null clears the linked mark on every row at the next redraw.
     */
    public void link(BluetoothDevice btDevice) {
       mLinkedDevice = btDevice;
       notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mDevices == null ? null : mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        BluetoothDevice device = mDevices.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) QRGApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bt_air_net_in_device, parent, false);

            holder = new ViewHolder();
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.tagLinking = convertView.findViewById(R.id.tag_linking);
            holder.tagLinked = convertView.findViewById(R.id.tag_linked);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the else branch has to hide the tags again; otherwise a row reused
        // from the linked device would keep showing its tag.
        if (mLinkedDevice != null && StringUtils.equals(mLinkedDevice.getAddress(), device.getAddress())) {
            holder.tagLinked.setVisibility(View.VISIBLE);
        } else {
            holder.tagLinking.setVisibility(View.GONE);
            holder.tagLinked.setVisibility(View.GONE);
        }

        // A device that reports no name falls back to its address, so a null name shows the
        // address string instead.
        holder.deviceName.setText(StringUtils.defaultString(device.getName(), device.getAddress()));

        return convertView;
    }

    public List<BluetoothDevice> getDevices() {
        return mDevices;
    }
}
