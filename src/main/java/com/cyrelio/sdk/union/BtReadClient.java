/*
 * Singleton client for a Bluetooth card reader. It connects an RFCOMM socket, starts a
 * BluetoothReaderThread on it, and runs each exchange by sending a frame and blocking on a latch
 * until a reader-thread callback releases it or the wait ends. Frames are 0xbb, type, length, data
 * and checksum, built by buildFrame; type 0x03 data is 3DES-encrypted with the session key.
 * readCard drives the whole sequence: device info, device key lookup, key material request,
 * session key derivation, start command 0x01, card read, result notification and end command 0x02.
 * The static connectState is 2 when connected and 0 when not.
 */
package com.cyrelio.sdk.union;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.bt.IBtConnectListener;
import com.cyrelio.sdk.bt.OnBluetoothListener;
import com.cyrelio.sdk.union.Keys.BaseKey;
import com.cyrelio.sdk.union.Keys.KeyFactory;
import com.cyrelio.sdk.utils.Base64;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;
import com.cyrelio.sdk.utils.ThreeDes;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

public class BtReadClient extends KaerReadClient implements IBtConnectListener {

    private static BtReadClient instance;
    private BluetoothSocket socket;
    BluetoothReaderThread readerThread;
    OnBluetoothListener listener;
    private BluetoothDevice device;
    protected String mDeviceInfo;
    /**
     * Decrypted key material from the latest 0x12 reply; requestKeyMaterial clears it first so a
     * missing reply leaves null.
     */
    private byte[] cardResponse;
    /**
     * Set to -1 before each command and to 0 by a 0x14 acknowledgement.
     */
    private int ackStatus;
    /**
     * Last state returned by handleDataWithCB while handling 0x13 frames.
     */
    private int cmdResult;
    private byte[] deviceKey; // 设备密钥
    /**
     * XOR of the device key and the device's key material; null means 0x13 data is passed on
     * undecrypted.
     */
    private byte[] sessionKey;
    public static long TIME = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");
    static int connectState;
    /**
     * Set by the reader thread while a frame body is pending and cleared when the frame is
     * dispatched.
     */
    boolean timeoutFlag;

    /**
     * Command state for frames with owner.B headers, updated by the reader thread.
     */
    int cmdState;

    private String host = "";
    private int port = 7443;
    private String user = "admin";
    private String password = "";
    private String tag = this.getClass().getSimpleName();
    private byte[] blankBytes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private BtReadClient() {
        connectState = 0;
    }

    /**
     * Sends a type-0x04 frame holding one command byte and waits. It returns 0 only if a 0x14
     * acknowledgement arrives before launchLatch(5) returns, otherwise -1, including when not
     * connected.
     */
    private int sendCommandAndWait(byte cmdData) {
        ackStatus = -1;
        int ret = checkConAvailable(null);
        if (ret == 0) {
            byte[] btCmd = buildFrame((byte) 0x04, new byte[]{cmdData});
            LogUtils.d(tag, "", 100);
            readerThread.send(btCmd);
            launchLatch(5);
        }
        return ackStatus;
    }

    /**
     * Returns 186 when not connected and 187 without a socket. Otherwise it sets retIDCard to a
     * code-2 placeholder that the reader callbacks replace, then blocks; it returns 0 even if the
     * wait runs out, so callers check retIDCard.retCode.
     */
    private int startCardRead() {
        int ret = checkReadClientStatus();
        if (ret == 0) {
            if (connectState != 2) {
                ret = 186;
            } else if (socket == null) {
                ret = 187;
            } else {
                timeoutFlag = false;
                setReadTypeFlag(readerThread.mode == 0x03);
                // 每次触发读卡均要重新读一下 终端密码
                clientGetTerminalID();
                retIDCard = new IDCardItem(2);
                launchLatch();
            }
        }
        return ret;
    }

    private void onPacketReceived(byte[] header, byte[] data) {
        // header[1] is the frame type byte of the 0xbb header.
        switch (header[1]) {
            case 0x11:
                if (data != null) {
                    LogUtils.i("bt receive 0x11 " + ByteUtils.formatData(data));
                    mDeviceInfo = new String(data);
                }
                cancelLatch();
                break;
            case 0x12:
                // 接受密码 并解密
                LogUtils.i("bt receive 0x12 " + ByteUtils.formatData(data));
                // Drops the trailing checksum byte before decryption.
                data = Arrays.copyOf(data, data.length - 1);// 去掉数据后面的验证值
                cardResponse = ThreeDes.decryptMode(deviceKey, data);
                cancelLatch();
                break;
            case 0x13: {
                byte[] payload = null;
                data = Arrays.copyOf(data, data.length - 1); // 去掉数据后面的验证值
                if (sessionKey != null) {
                    byte[] buffer = ThreeDes.decryptMode(sessionKey, data);
                    // Removes padding using the count stored in the last byte, as buildFrame
                    // writes it; 5 data bytes padded with three 0x03 bytes decrypt to 8 and keep
                    // 5.
                    buffer = Arrays.copyOf(buffer, buffer.length - buffer[buffer.length - 1]); // 去掉填充的数据
                    payload = buffer;
                    int add = 1;
                    // The payload gets one extra trailing zero byte, except when seed is above 6
                    // and the next result would equal number.
                    if (seed > '\6' && cmdResult + 1 == this.number) {
                        add = 0;
                    }
                    payload = new byte[payload.length + add];
                    System.arraycopy(buffer, 0, payload, 0, buffer.length);
                    byte[] sendData = getCommandB(payload);
                    cmdResult = this.handleDataWithCB(sendData, payload);
                    LogUtils.i("bt receive 0x13 " + cmdResult + " " + ByteUtils.formatData(buffer));
                    // The state returned chooses the next encrypted command: an empty one for 0x03
                    // or 0x05, or entry cmdResult - 0x07 of nCmdArr for 0x07 upward.
                    if (cmdResult == 0x03) {
                        doInBackground(new byte[]{});
                    } else if (cmdResult == 0x05) {
                        doInBackground(new byte[]{});
                    } else if (cmdResult >= 0x07) {
                        if (cmdResult - 0x07 < nCmdArr.length) {
                            try {
                                doInBackground(Base64.decode(nCmdArr[cmdResult - 0x07]));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Without a session key, the data goes on still encrypted.
                    handleDataWithCB(null, data);
                }
            }
            break;
            // 0x14 acknowledges a sendCommandAndWait command.
            case 0x14:
                LogUtils.i("bt receive 0x14 " + ByteUtils.formatData(data));
                ackStatus = 0;
                cancelLatch();
                break;
            default:
                LogUtils.i("" + ByteUtils.formatData(data));
                cancelLatch();
                break;
        }
    }

    static void deliverPacket(BtReadClient client, byte[] header, byte[] data) {
        client.onPacketReceived(header, data);
    }

    /**
     * Returns 186 when not connected, 187 without a socket, else 0.
     */
    @Override
    protected int checkConAvailable(byte[] data) {
        int ret = 0;
        if (connectState != 2) {
            ret = 186;
        } else if (socket == null) {
            ret = 187;
        }
        return ret;
    }

    private byte[] buildFrame(byte frameType, byte[] data) {
        // Pads to the next multiple of 8 with bytes equal to the pad count: 13 bytes become 16,
        // padded with three 0x03 bytes; 16 bytes get a full block of eight 0x08 bytes, giving 24.
        if (frameType == 0x03) {// 待加密数据
            int dataLen = data.length;
            // 补齐到 8 字节的整数倍
            byte[] encriyData = new byte[dataLen + 8 - dataLen % 8];
            System.arraycopy(data, 0, encriyData, 0, dataLen);
            for (int i = dataLen; i < encriyData.length; i++) {
                encriyData[i] = (byte) (8 - dataLen % 8);
            }

            data = ThreeDes.encryptMode(sessionKey, encriyData);
        }

        ByteArrayBuffer buf = new ByteArrayBuffer(3 + data.length + 1);
        buf.append((byte) 0xbb);
        buf.append(frameType);
        // 包长
        buf.append((byte) (data.length));
        buf.append(data, 0, data.length);
        // The checksum is the low 8 bits of the sum of every byte after the 0xbb marker: type,
        // length and data.
        int sum = 0;
        for (int i = 1; i < buf.length(); i++) {
            sum += buf.byteAt(i);
        }
        buf.append((byte) (sum % 256));
        return buf.toByteArray();
    }

    static byte[] frameFor(BtReadClient client, byte frameType, byte[] data) {
        return client.buildFrame(frameType, data);
    }

    /**
     * Returns null when the type is empty or KeyFactory has no key for it.
     */
    private byte[] loadDeviceKey(String deviceType) {
        BaseKey key = null;
        byte[] merchantKeyBytes = null;
        if (!TextUtils.isEmpty(deviceType)) {
            KeyFactory keyFactory = new KeyFactory();
            key = keyFactory.getKey(deviceType);
            if (key != null) {
                merchantKeyBytes = key.getKey();
            }
        }

        return merchantKeyBytes;
    }

    /**
     * Sends a type-0x02 request; the 0x12 reply fills cardResponse. Returns null if not connected
     * or if no reply arrives in the wait.
     */
    private byte[] requestKeyMaterial() {
        cardResponse = null;
        int ret = checkConAvailable(null);
        if (ret == 0) {
            byte[] btCmd = buildFrame((byte) 0x02, new byte[0]);
            LogUtils.d(tag, "", 100);
            readerThread.send(btCmd);
            launchLatch(5);
        }
        return cardResponse;
    }

    public static BtReadClient getInstance() {
        if (instance == null) {
            instance = new BtReadClient();
        }
        return instance;
    }

    /**
     * 连接蓝牙设备
     */
    public boolean connectBt(BluetoothDevice device) {
        boolean ret = false;
        // createBond is called through reflection and runs asynchronously, so the bond check below
        // may still fail and return false.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                LogUtils.i("", 100);
                BluetoothDevice.class.getMethod("createBond").invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("createBond " + e.getMessage());
                return ret;
            }
        }

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Opens a socket only when disconnected; an existing connection reports true and
            // nothing else changes.
            if (connectState == 0) {
                this.device = device;
                // API level 10 and below use a secure RFCOMM socket, newer levels an insecure one,
                // both on the Serial Port Profile UUID.
                int v = Integer.valueOf(Build.VERSION.SDK);
                try {
                    //从SDK版本来区分连接方式
                    if (v <= 10) {
                        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    } else {
                        socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    }
                    socket.connect();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtils.i("exception " + e1.getMessage(), 100);
                    this.socket = null;
                    LogUtils.e("", 100);
                    return ret;
                }

                connectState = 2;
                // Closing the old thread's socket ends its run loop before a new thread takes
                // over.
                if (readerThread != null) {
                    readerThread.closeSocket();//中断线程
                    readerThread = null;
                }

                readerThread = new BluetoothReaderThread(this, socket);
                readerThread.start();//运行线程
                ret = true;

                if (listener != null) {
                    listener.connectResult(true);
                }
            } else {
                ret = true;
                LogUtils.i("蓝牙已连接，不需要再次操作");
            }
        }
        return ret;

    }

    @Override
    public void connectedBt(BluetoothSocket sk) {
        if (sk == null) {
            connectState = 0;
            if (listener != null) {
                listener.connectResult(false);
            }
        } else {
            connectState = 2;
            this.socket = sk;
            if (readerThread != null) {
                readerThread.closeSocket();//中断线程
                readerThread = null;
            }

            readerThread = new BluetoothReaderThread(this, this.socket);
            readerThread.start();//运行线程
            if (listener != null) {
                listener.connectResult(true);
            }
        }
    }

    /**
     * 断开连接
     */
    public boolean disconnectBt() {
        // Acts only when connected with a live reader thread, and returns whether it disconnected.
        boolean ret = false;
        if (connectState == 2 && readerThread != null) {
            readerThread.closeSocket();//中断线程
            readerThread = null;
            connectState = 0;
            ret = true;
        }
        return ret;
    }

    @Override
    protected synchronized void doInBackground(byte[] data) {
        if (readerThread.mode == 0x03) {
            readerThread.send(buildFrame((byte) 0x03, data));
        } else if (data.length > 5 && Arrays.equals(A, Arrays.copyOf(data, 5))) {
            readerThread.send(data);
        } else {
            readerThread.send(getCommandB(data));
        }
    }

    public int getBtState() {
        return connectState;
    }

    /**
     * 设置蓝牙监听事件
     */

    public void setBluetoothListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = null;
        mDeviceInfo = null;
        int ret = checkConAvailable(null);
        if (ret == 0) {
            LogUtils.d(tag, "", 100);
            // A device whose name passes this check is switched to mode 0x07, and its info is
            // built from the name with no device query.
            if (device.getName().contains("")) {
                readerThread.mode = 0x07;
                info = new DeviceInfo((byte) 1);
                info.deviceType = device.getName();
                return info;
            }
            // Clearing the session key makes later 0x13 data pass through undecrypted until
            // readCard derives a new key.
            sessionKey = null;
            readerThread.mode = 0x03;
            byte[] data = buildFrame((byte) 0x01, new byte[0]);
            readerThread.send(data);
            // The 0x11 reply fills mDeviceInfo; if it does not arrive in time, the method returns
            // null.
            launchLatch(2);
        }
        if (mDeviceInfo != null) {
            info = parseDeviceInfo(mDeviceInfo);
        }
        return info;
    }

    protected DeviceInfo parseDeviceInfo(String s) {
        DeviceInfo info = null;
        if (s != null) {
            info = new DeviceInfo((byte) 1);
            LogUtils.i("" + s);
            // Splits on "_": "X_V1_123" gives type X, software and hardware version V1, and id
            // from "123" left-padded with zeros to "0000000000000123"; a longer third field keeps
            // only its last 16 characters.
            String modelStr[] = s.split("_");
            info.deviceType = modelStr[0];
            if (modelStr.length > 1) {
                info.softVersion = info.hardwareVersion = modelStr[1];
            }
            info.retCode = 0;

            if (modelStr.length > 2) {
                StringBuilder sb = new StringBuilder("0000000000000000");
                sb.append(modelStr[2]);
                info.id = ByteUtils.getBytes(sb.substring(sb.length() - 16, sb.length()), "UTF-8");
            }
        }
        return info;
    }

    /**
     * 读卡
     */
    public IDCardItem readCard() {
        DeviceInfo deviceInfo = getDeviceInfo();
        // Error codes here: 163 for no device info or key, 71 for short key material, 192 for a
        // start command with no acknowledgement.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.deviceType)) {
            LogUtils.e("未获取到设备信息");
            return new IDCardItem(163);
        }
        if (readerThread.mode == 0x03) {
            deviceKey = loadDeviceKey(deviceInfo.deviceType);
            if (deviceKey == null) {
                LogUtils.e("未获取到对应的设备秘钥");
                return new IDCardItem(163);
            }
            byte keyData[] = requestKeyMaterial();
            if (keyData == null || keyData.length < 24)
                return new IDCardItem(71);
            // 合成秘钥 为终端密码
            sessionKey = new byte[deviceKey.length];
            try {
                for (int i = 0; i < deviceKey.length; i++) {
                    sessionKey[i] = (byte) (deviceKey[i] ^ keyData[i]);
                }
            } catch (Exception e) {
            }
            // Command 0x01 has to be acknowledged before the card read begins.
            int ret = sendCommandAndWait((byte) 0x01);
            if (ret != 0)
                return new IDCardItem(192);
        }

        retIDCard = null;
        int ret = startCardRead();
        LogUtils.i("" + ret);
        if (ret != 0) {
            retIDCard = new IDCardItem(ret);
        }
        // retCode 2 is still the placeholder, so no card result arrived; if a frame was only
        // partly received, the result becomes 188.
        if (retIDCard.retCode == 2) {
            if (connectState == 2) {
                readerThread.reportError();
            }
            if (timeoutFlag)
                retIDCard = new IDCardItem(188);

        }
        // 通知结果
        notifyResult(retIDCard);
        // End command 0x02 is sent after notification, only on the encrypted path.
        if (readerThread != null && readerThread.mode == 0x03) {
            sendCommandAndWait((byte) 0x02);
        }
        return retIDCard;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Each init overload fills the missing arguments from the host, port 7443, user and password
     * defaults, and passes true for de.
     */
    public int init(Context context, String userName, String pwd) {
        return init(context, host, port, userName, pwd, true);
    }

    public int init(Context context, String url, int port) {
        return init(context, url, port, user, password, true);
    }


    public int init(Context context, String url, int port, String userName, String pwd) {
        return init(context, url, port, userName, pwd, true);
    }

    /**
     * 初始化 SDK
     */
    public int init(Context context) {
        return init(context, host, port, user, password, true);
    }

    /**
     * 需要网络连接的中心服务器初始化
     */


    public int init(Context context, String url, int port, String userName, String pwd, boolean de) {
        // Passes the singleton to the base initialiser, so getInstance has to be called before
        // init.
        return super.init(instance, context, url, port, userName, pwd, de);
    }
}
