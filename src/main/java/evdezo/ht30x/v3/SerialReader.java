/*
 * Drives a reader over a local serial device. init takes a device path from the saved preference,
 * or else probes each ttyS node for a device whose module name contains "HT". connect then opens
 * that path, and the two frame methods write commands and collect 0x7F-headed replies through the
 * port's streams. The opened flag is the connection state: openPort sets it, closePort clears it
 * and isConnected reports it, so sends and receives check it first. init has to run before
 * connect, because connect opens whatever devicePath init left.
 */
package evdezo.ht30x.v3;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import device.ht30x.Constant;
import device.ht30x.DeviceInfo;

import evdezo.cc.htserialport.SerialPort;
import evdezo.cc.htserialport.SerialPortFinder;
import evdezo.cc.util.AppConfig;
import evdezo.cc.util.HexUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reader connected over a serial port.
 */
public class SerialReader extends SppBaseReader {

    private static String TAG = "HTSerialReader";
    /**
     * Fixed rate handed to SerialPort; openPort refuses to open the device when it is -1.
     */
    private static int baudRate = 115200;
    private InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * Empty means no usable port is known; a found path is persisted under the BLUETOOTHADDR
     * preference key, which init reads and connect rewrites.
     */
    private String devicePath = "";
    public  SerialPortFinder portFinder = new SerialPortFinder();
    private SerialPort serialPort = null;
    private boolean opened = false;

    private Object lock5 = new Object();
    public SerialReader() {
        serialNumber="123456789012";
    }

    public void closePort()
    {
        // Streams are closed only when a port object exists, but opened is cleared in every case,
        // so isConnected turns false even after a failed open.
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
            try {
                inputStream.close();
                inputStream = null;
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        opened = false;
    }

    @Override
    public void init(Context ctx, Handler hand) {
        super.init(ctx, hand);

        // A path remembered from an earlier run is used as is, without probing it again.
        devicePath = PreferenceManager.getDefaultSharedPreferences(context).getString("BLUETOOTHADDR", "");
        if (devicePath.isEmpty()) {
            // Each ttyS node is opened and queried in turn, and the first one that answers as an
            // HT module is kept and saved; probePort closes it again, so the port stays closed
            // until connect.
            String[] devs = portFinder.getDevicePaths();
            for (String p : devs) {
                if (p.contains("ttyS")) {
                    if (probePort(p)) {
                        devicePath = p;
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BLUETOOTHADDR", devicePath).commit();
                        break;
                    }
                }
            }

        }
        // With neither a saved nor a probed path, the handler is told that the serial reader is
        // unavailable.
        if (devicePath.isEmpty())
            handler.sendEmptyMessage(Constant.UART_NOT_SUPPORT);
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Sends cmd and returns true once it has been written and flushed; it does not wait for any
     * reply, and it posts READER_CONNECTION_LOST when the port is closed.
     */
    @Override
    protected boolean isValidResponse(byte[] cmd) {
        // 不等待
        boolean ret = false;
        if (serialPort != null && isConnected() && outputStream != null) {
            try {
                // Dropping bytes already waiting keeps a late reply to an earlier command from
                // being taken as the start of this command's frame.
                inputStream.skip(inputStream.available());//读出部分
                outputStream.write(cmd);
                outputStream.flush();
                ret = true;
                if (AppConfig.DEBUG)
                    Log.d(TAG, ">>" + HexUtil.bytesToHex(cmd));
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure closes the port, so later calls see isConnected false and report
                // the connection as lost.
                disconnect();
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            }
        }
        return ret;
    }

    /**
     * Polls the stream until a whole frame is buffered: byte 0 must be 0x7F, and byte 2 gives the
     * count of bytes that follow the three header bytes. Returns the bytes read, or null on
     * timeout, a closed port or an error.
     */
    @Override
    protected byte[] receiveFrame() {
        // At most 255 bytes are buffered, so a frame whose length byte is above 252 never completes
        // and ends as null.
        byte[] buffer = new byte[0xFF];
        int len = 0;
        boolean ok = false;
        if (serialPort == null || !isConnected() || inputStream == null) {
            if (handler != null) {
                handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
            }
            return null;
        }
        try {
            // Every poll counts toward the 500, and only empty polls sleep 5 ms.
            for (int i = 0; i < 500; i++) //最长等待 5*500 = 2.5秒
            {
                if (inputStream.available() > 0)
                {
                    // Reads are capped at the buffer's free space; once it is full, count is 0 and
                    // the loop ends without a frame.
                    int count = Math.min(inputStream.available(), buffer.length - len);
                    if (count <= 0) {
                        break;
                    }
                    int n = inputStream.read(buffer, len, count);
                    if (n < 0) {
                        break;
                    }
                    len += n;
                    if (buffer[0] == 0x7F) {
                        // Example: a length byte of 4 completes the frame once 7 bytes have
                        // arrived. A first byte other than 0x7F never completes a frame.
                        if ((len - 3) >= (buffer[2] & 0xFF)) //data + tag - count
                        {
                            ok = true;
                            break;
                        }
                    }
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
        if (AppConfig.DEBUG) {
            Log.d(TAG, "<<" + HexUtil.bytesToHex(buffer));
        }
        // Only a completed frame is copied, trimmed to the bytes actually received.
        byte[] data = null;
        if (ok) {
            data = new byte[len];
            System.arraycopy(buffer, 0, data, 0, len);
        }
        if (data == null) {
            Log.d(TAG, "null !!!");
        }
        return data;
    }

    @Override
    public boolean connect(Object param) {

        // A port that is already open is left alone, and param is not used; the path comes from
        // init.
        if (serialPort == null || !opened) {
            opened = openPort(devicePath);
            if (opened) {
                handler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BLUETOOTHADDR", devicePath).commit();
            } else {
                // Resets opened and drops any port object left over from the failed open.
                closePort();
                handler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
            }
        }
        return opened;
    }

    @Override
    public void disconnect() {
        closePort();
    }

    @Override
    public boolean isConnected() {
        return opened;
    }

    /** Sets opened when the port's streams are obtained. */
    private boolean openPort(String devicePath) {

        // 判断输入设备的打开情况
        File deviceFile = new File(devicePath);
        boolean ret = false;

        // A missing device file skips the open and returns false without changing opened.
        if(deviceFile.exists() && (baudRate != -1)) {
            try {
            serialPort = new SerialPort(deviceFile, baudRate,0);
            if(serialPort!=null) {
                outputStream = serialPort.getOutputStream();
                inputStream = serialPort.getInputStream();
                // Setting opened here is what lets isConnected, and so getDeviceInfo in probePort,
                // treat the port as live.
                opened = true;
            }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            ret = opened;
        }

        return ret;
    }

    private boolean probePort(String port)
    {
        Log.d(TAG, "Try to open device:"+port);
        boolean ret = false;
        ret = openPort(port);
        if(ret)//success
        {
            // A null result, or a module name without "HT", rejects the port.
            DeviceInfo info =    super.getDeviceInfo();
            if(info != null && info.module.contains("HT")) {
                Log.d(TAG, "device open success:"+port);
                ret = true;
            }
            else {
                Log.d(TAG, "device open failed:"+port);
                ret = false;
            }
            // The port is closed whether or not it matched, leaving connect to reopen the chosen
            // path.
            closePort();
        }
        return ret;
    }
}
