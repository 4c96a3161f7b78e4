/*
 * Drives a reader over a Bluetooth RFCOMM socket. connect resolves the device by address, opens an
 * insecure socket to the serial port service, takes its streams and queries device info.
 * isValidResponse writes commands and receiveFrame gathers 0x7F-headed replies from the same
 * streams. The socket itself holds the connection state: isConnected and both frame methods check
 * it and post READER_CONNECTION_LOST when it is gone. Stream failures call disconnect, which
 * closes the socket and streams.
 */
package evdezo.ht30x.v3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import device.ht30x.Constant;

import evdezo.cc.util.AppConfig;
import evdezo.cc.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Reader connected over Bluetooth SPP (Serial Port Profile).
 */
public class SppReader extends SppBaseReader {
    private static String TAG = "HTSPPReader";
    /**
     * Standard Serial Port Profile service UUID, used to create the RFCOMM socket.
     */
    private static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private BluetoothSocket socket = null;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Last address passed to connect, stored even when the call returns early.
     */
    private String address = null;

    private Object lock4 = new Object();

    @Override
    public boolean connect(Object param) {
        boolean ret = true;
        // param is read through toString as a Bluetooth address; a socket that is already
        // connected returns true at once, even if param names another device.
        address = param.toString();
        if (socket != null && socket.isConnected())
            return ret;
        try {
            // Clearing an old connection first posts READER_DISCONNECT_SUCCESS before
            // READER_CONNECT_START.
            disconnect();
            if (handler != null) {
                handler.sendEmptyMessage(Constant.READER_CONNECT_START);
            }
            UUID uuid = UUID.fromString(SPP_UUID);

            //1. 根据地址获取设备
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            // This return and the two below bypass the failure block at the end, so
            // READER_CONNECT_FAILD is not posted and status is unchanged.
            if (device == null) {
                return false;
            }
            //2. 获取socket,创建连接
            socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            // insecure connection / Insecure connections 无需配对
            if (socket == null) {
                return false;
            }
            //3.1.连接
            socket.connect();
            // 3.2 isConnected(), Returns true if the socket is connected.
            if (!socket.isConnected()) {
                return false;
            }
            //4. 收发数据
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            try {
                // Colons are stripped, so a six-byte address becomes a twelve-character serial
                // number.
                serialNumber = address.replace(":", "");
                if (handler != null) {
                    handler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
                    // status is set to 0 here, and to -1 on failure, only when a handler exists.
                    status = 0;
                }
                // Devices whose name contains 303B get 200 ms before the first query.
                if((device.getName()!=null) && device.getName().contains("303B")){
                    Thread.sleep(200);
                }
                super.getDeviceInfo();
                return ret;
            } catch (Exception e) {
                // reported as a connection error below; ret stays true
            }
        } catch (Exception e) {
            // A failure while resolving, creating or connecting the socket lands here; the shared
            // cleanup below closes whatever was opened and reports failure.
            ret = false;
        }
        Log.d(TAG, "Error connected to: " + address);
        disconnect();
        if (handler != null) {
            handler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
            status = -1;
        }
        return ret;
    }

    @Override
    public boolean isConnected() {
        return socket == null ? false : socket.isConnected();
    }

    @Override
    protected boolean isValidResponse(byte[] cmd) {
        boolean ret = false;
        // Only a live socket with an output stream is written; otherwise the loss is reported and
        // false is returned.
        if (socket != null && socket.isConnected() && outputStream != null) {
            try {
                // Dropping bytes already waiting keeps a late reply to an earlier command from
                // being taken as the start of this command's frame.
                inputStream.skip(inputStream.available());//读出部分
                outputStream.write(cmd);
                outputStream.flush();
                ret = true;
                HexUtil.logBytes(">>", cmd, cmd.length);
            } catch (IOException e) {
                e.printStackTrace();
                disconnect();
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            }
        }
        return ret;
    }


    @Override
    protected byte[] receiveFrame() {
        // 3072 bytes; if this fills without a complete frame, count drops to 0 and the loop ends
        // with null.
        byte[] buffer = new byte[64 * 48];
        if (socket == null || !socket.isConnected() || inputStream == null) {
            if (handler != null) {
                handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            }
            return null;
        }
        boolean ok = false;
        int offset = 0;
        try {
            // Each empty poll sleeps 30 ms, and polls that deliver data also count toward the 60.
            for (int i = 0; i < 60; i++) //最多等待 30*60ms =1.8秒
            {
                if (inputStream.available() > 0) {
                    int count = Math.min(inputStream.available(), buffer.length - offset);
                    if (count <= 0) {
                        break;
                    }
                    int n = inputStream.read(buffer, offset, count);
                    if (n < 0) {
                        break;
                    }
                    offset += n;
                    if (buffer[0] == 0x7F) {
                        // Replies to CMD_READ_CARD are judged by the fixed size CARD_FRAME instead
                        // of the length byte.
                        if (buffer[1] == CMD_READ_CARD) { // 最后如果是 id card
                            if (offset >= CARD_FRAME) {
                                ok = true;
                                break;
                            } else {
                                if (AppConfig.DEBUG)
                                    Log.d(TAG, String.format("idbuf will sleep,i=%d,len=%d", i, offset));
                            }
                        } else if ((offset - 3) >= (buffer[2] & 0xFF)) { //data + tag - count
                            ok = true;
                            break;
                        }
                    }
                } else {
                    if (AppConfig.DEBUG)
                        Log.d(TAG, String.format("recv will sleep,i=%d,len=%d", i, offset));
                    Thread.sleep(30);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
        // Logs only the offset bytes actually received.
        HexUtil.logBytes("<<", buffer, offset);
        byte[] data = null;
        if (ok) {
            data = new byte[offset];
            System.arraycopy(buffer, 0, data, 0, offset);
        }
        if (data == null)
            Log.d(TAG, "null !!!");
        return data;
    }

    @Override
    public void disconnect() {
        // If one close throws, the later closes and the disconnect message are skipped.
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (handler != null) {
                // Posted whenever the closes succeed, including when nothing was open.
                handler.sendEmptyMessage(Constant.READER_DISCONNECT_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
