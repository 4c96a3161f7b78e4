/*
 * Drives a card reader over a serial port. openSerialPort grants access to the device node through
 * su when needed, opens it with SerialPort and starts SerialReadThread, which frames replies and
 * calls back into this singleton through handleData or paraseRecvData. Each request first sends
 * cmd_wakeup five times, then a command, and blocks on a latch; SerialReadThread calls cancelLatch
 * after each A-framed reply. checkUpdate hands the local version to UpdateArmHelper. UpdateTask
 * sends an update file block by block through sendUpdateBlock, which waits for updateStatus to
 * report acceptance.
 */
package com.cyrelio.sdk.serial;

import android.content.Context;
import android.os.Handler;
import android.serialport.SerialPort;
import android.text.TextUtils;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.serial.update.UpdateArmHelper;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * SDK操作类
 */
public class SerialReadClient extends KaerReadClient {
    private final static SerialReadClient instance = new SerialReadClient();

    private final int maxRetries = 3;//如果下载失败重试次数
    /**
     * Set to 2 before each block is sent and overwritten by paraseRecvData from the device's
     * reply; 0 means the block was accepted.
     */
    private int updateStatus;

    /**
     * Receives update results from UpdateTask and is set only by checkUpdate, so checkUpdate must
     * run before a task reports.
     */
    Handler callbackHandler;
    private Handler messageHandler;
    private SerialReadThread readerThread;
    SerialPort serialPort;
    FileInputStream inputStream;
    FileOutputStream outputStream;
    FileDescriptor fileDescriptor;


    private int baudRate;
    private String portPath;

    /**
     * expectedLen, dataTransfer and header hold the frame parser's state. SerialReadThread resets
     * them, and expectedLen -1 means a header is awaited.
     */
    int expectedLen;

    DataTransfer dataTransfer;


    byte[] header;

    private int state;

    private SerialReadClient() {
        messageHandler = new SerialMessageHandler(this);
        state = 0;
    }

    /**
     * 检测设备状态并阻塞等待读卡结果
     */
    private int connectAndReadTerminal() {
        // Returns 225 when no port is open. Otherwise it returns the device check result, and only
        // on 0 is the device woken, the terminal ID requested and the thread blocked.
        int connStaus = state;
        int returnStatus = 225;
        if (connStaus != 2) {
            returnStatus = 225;
        } else {
            LogUtils.i("连接设备成功");
            //检测设备可用性，并唤醒
            returnStatus = checkReadClientStatus();
            if (returnStatus == 0) {
                for (int i = 0; i < 5; i++) {
                    readerThread.writeData(cmd_wakeup);
                }
                clientGetTerminalID();
                retIDCard = new IDCardItem(2);
                //阻塞当前请求线程
                launchLatch();
            }
        }
        return returnStatus;
    }

    /**
     * 发送指定数据
     */
    final int sendUpdateBlock(int size, int index, byte[] data) {
        int ret = 0;
        byte[] writData = buildUpdatePacket(size, index, data);

        // Makes up to maxRetries tries, each waiting through launchLatch(3) for paraseRecvData to
        // clear updateStatus. If it is still nonzero after the last try, 2 is returned.
        for (int i = 0; i < maxRetries; i++) {
            this.updateStatus = 2;
            this.doInBackground(writData);
            launchLatch(3);
            if (updateStatus == 0)
                break;
        }
        if (updateStatus != 0)
            ret = 2;

        return ret;
    }

    /**
     * 读取文件
     */
    final List readUpdateFile(String filePath) {
        LogUtils.i("readUpdateFile path = " + filePath);
        List list = new ArrayList();
        try {
            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(filePath));
            byte[] tmp = new byte[1024];
            int cnt = 0;
            // Splits the file into 1024-byte chunks and trims the last one to its real size. A
            // missing or unreadable file yields null, which UpdateTask reports as a failure.
            while ((cnt = fis.read(tmp, 0, tmp.length)) > 0) {
                if (cnt != tmp.length)
                    tmp = Arrays.copyOfRange(tmp, 0, cnt);
                list.add(tmp);
                tmp = new byte[1024];
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * 构建更新信令
     */
    private byte[] buildUpdatePacket(int size, int idx, byte[] data) {

        ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1038);

        byteBuffer.append(A, 0, A.length);

        // The length field is the block size plus 6, so a full 1024-byte block gives 1030.
        int len = (data.length + 2) + 1 + 1 + 1 + 1;
        //添加长度
        byte[] lenBytes = getBytes(len);
        byteBuffer.append(lenBytes, 0, lenBytes.length);
        //添加更新命令
        byteBuffer.append(cmd_update, 0, cmd_update.length);

        // size and idx are cast to one byte each, so values above 255 wrap: 300 becomes 44.
        byteBuffer.append((byte) size);
        byteBuffer.append((byte) idx);
        byteBuffer.append(data, 0, data.length);

        byte[] temp = byteBuffer.toByteArray();

        //计算校验
        int sum = 0;
        byte validKey = 0;
        // The XOR runs over every byte from index 5, and the sum only over bytes from index 9,
        // both as signed bytes.
        for (int i = 5; i < temp.length; i++) {
            if (i > 8) {
                sum += temp[i];
            }
            validKey = (byte) (validKey ^ temp[i]);
        }
        LogUtils.i("check =" + validKey);
        byte[] sendRank2Bytes = new byte[temp.length + 2];
        System.arraycopy(temp, 0, sendRank2Bytes, 0, temp.length);

        // (byte)(sum % 256) keeps the low 8 bits of sum even when the signed sum is negative; a
        // sum of 300 gives 44.
        sendRank2Bytes[sendRank2Bytes.length - 2] = (byte) (sum % 256);

        // XORing the sum byte into validKey makes the last byte the XOR of everything from index 5
        // through the sum byte.
        sendRank2Bytes[sendRank2Bytes.length - 1] = (byte) (validKey ^ sendRank2Bytes[sendRank2Bytes.length - 2]);
        LogUtils.i("sum =" + sum % 256 + " ,check =" + sendRank2Bytes[sendRank2Bytes.length - 1]);
        return sendRank2Bytes;
    }

    public static SerialReadClient getInstance() {
        return instance;
    }

    @Override
    protected int checkConAvailable(byte[] cmd) {
        int ret = 0;
        int connStaus = state;
        // Returns 225 when no port is open and 9 when the input stream is missing. Only on 0 is
        // the device woken with five cmd_wakeup writes.
        if (connStaus != 2) {
            ret = 225;
        } else {
            if (inputStream == null) {
                ret = 9; //串口未打开
            }
        }
        if (ret == 0) {
            for (int i = 0; i < 5; i++) {
                readerThread.writeData(cmd_wakeup);
            }
        }

        return ret;
    }

    /**
     * 检测更新
     *
     * @param context
     * @param handler
     */
    public void checkUpdate(Context context, Handler handler) {
        this.callbackHandler = handler;
        DeviceInfo deviceInfo = this.getDeviceInfo();
        // Any nonzero retCode from getDeviceInfo sends 4100 with a timeout text and stops.
        if (deviceInfo.retCode != 0) {
            this.callbackHandler.obtainMessage(
                    4100, "本地版本获取超时")
                    .sendToTarget();
        } else {
            String softVer = deviceInfo.softVersion;
            if (!TextUtils.isEmpty(softVer)) {
                // A prefix up to "V" is dropped; a version that is empty or not numeric is
                // reported to the handler.
                int index = softVer.indexOf("V");
                // For example, "V1.23" becomes "1.23" and localVer 123.0. With no V, indexOf gives
                // -1 and substring(0) keeps the whole string.
                softVer = softVer.substring(index + 1);
            }

            LogUtils.i("checkUpdate DeviceInfo " + deviceInfo.toString() + " , softVer = " + softVer);

            float localVer;
            try {
                // A null softVersion also reaches parseFloat; its NullPointerException is a
                // RuntimeException, so it is reported like a non-numeric version.
                localVer = 100 * Float.parseFloat(softVer);
            } catch (RuntimeException e) {
                this.callbackHandler.obtainMessage(
                        4100, "本地版本获取失败")
                        .sendToTarget();
                return;
            }
            UpdateArmHelper helper = new UpdateArmHelper(context,
                    localVer, messageHandler);
            helper.checkUpdate(true);
        }

    }


    /**
     * 关闭串口
     */
    public boolean closeSerailPort() {
        // Clearing inputStream stops SerialReadThread at its next check. A read blocked in the
        // stream may end with an IOException that calls this method again, and each step here
        // tolerates a repeat.
        readFlag = false;
        //停止接收线程
        if (readerThread != null) {
            readerThread.closePort();
            readerThread = null;
        }
        state = 0;
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        inputStream = null;
        outputStream = null;

        return true;
    }


    @Override
    protected void doInBackground(byte[] data) {
        // Without a reader thread nothing is written, and handleDataWithCB gets a null header and
        // body instead.
        if (readerThread != null) {
            readerThread.writeData(data);
        } else {
            handleDataWithCB(null,null);
        }
    }


    public int getSerialState() {
        return state;
    }


    /**
     * 初始化设备
     */
    public int init(Context context, String name, int initmode, String keyContainer, String password) {
        return init(context, name, initmode, keyContainer, password, true);
    }


    public int init(Context context, String name, int initmode, String keyContainer, String password, boolean appCAVerify) {
        return super.init(instance, context, name, initmode, keyContainer, password, appCAVerify);
    }

    /**
     * 打开串口，默认值为打开/dev/ttyS3，波特率为115200
     */
    public int openSerialPort() {
        return openSerialPort("/dev/ttyS3", 115200);
    }


    /**
     * 打开串口
     */
    public int openSerialPort(String portName, int baurdRate) {
        // When the port, the baud rate and state 2 all match, nothing is reopened and 0 is
        // returned.
        int openSerialPortStatus = 0;
        //相同串口不要重复打开
        if (portName.equals(portPath) && this.baudRate == baurdRate && state == 2) {

        } else {
            this.portPath = portName;
            this.baudRate = baurdRate;

            File file = new File(portName);
            // When the node lacks read or write access, chmod 666 is run through su. Status 5 is
            // kept if that fails, but opening is still attempted.
            if (!file.canRead() || !file.canWrite()) {
                try {
                    Process process = Runtime.getRuntime().exec("/system/bin/su");
                    String cmdAb = "chmod 666 " + file.getAbsolutePath() + "\n" + "exit\n";
                    process.getOutputStream().write(cmdAb.getBytes());
                    if (process.waitFor() != 0 || !file.canRead() || !file.canWrite()) {
                        openSerialPortStatus = 5;
                    }
                } catch (Exception e) {
                    LogUtils.e("su.waitFor " + e.getMessage());
                    openSerialPortStatus = 5;
                }
            }

            try {
                serialPort = SerialPort.getInstance();
                // A null descriptor gives 1. An exception here is only printed and leaves the
                // status as it was.
                fileDescriptor = serialPort.getFileDescriptor(file.getAbsolutePath(), baurdRate);
                if (fileDescriptor == null) {
                    openSerialPortStatus = 1;
                } else {
                    inputStream = new FileInputStream(fileDescriptor);
                    outputStream = new FileOutputStream(fileDescriptor);
                    // The reader thread is created once and reused when the port is reopened with
                    // other settings without closing it first.
                    if (readerThread == null) {
                        readerThread = new SerialReadThread(this);
                        readerThread.start();
                    }
                    state = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return openSerialPortStatus;
    }

    @Override
    public void paraseRecvData(byte[] paramArrayOfByte, int paramInt) {
        super.paraseRecvData(paramArrayOfByte, paramInt);
        // An update reply starts with cmd_update and carries its status in the third byte. -112
        // (0x90) maps to 0, and any other value is kept as the error.
        if (Arrays.equals(cmd_update, Arrays.copyOf(paramArrayOfByte, 2))) {
            updateStatus = paramArrayOfByte[2];
            if (paramArrayOfByte[2] == -112)
                updateStatus = 0;
        } else {
            // Other replies of at least 3 bytes become a card item: the whole body on -112,
            // otherwise an error item built from the third byte.
            if (paramInt >= 3) {
                if (paramArrayOfByte[2] == -112) {

                    retIDCard = new IDCardItem(paramArrayOfByte);
                } else {
                    retIDCard = new IDCardItem(paramArrayOfByte[2]);
                }
            }
        }
    }

    public IDCardItem readCardWithSync() {
        int ret = 0;
        // A nonzero status is wrapped into IDCardItem(status). On 0, the reply or the preset code
        // 2 is returned and passed to notifyResult.
        retIDCard = null;
        ret = connectAndReadTerminal();
        if (ret != 0) {
            retIDCard = new IDCardItem(ret);
        }
        // 返回数据到调用者
        notifyResult(retIDCard);
        return retIDCard;
    }

    public IDCardItem readCardWithoutNet() {
        LogUtils.i("readCardWithoutNet");
        int connStaus = state;
        IDCardItem ret = null;
        if (connStaus != 2) {
            ret = new IDCardItem(225);
        } else {
            for (int i = 0; i < 5; i++) {
                readerThread.writeData(cmd_wakeup);
            }

            retIDCard = null;
            // Command 0x20 0x01 is framed by getCommandA. An A-framed reply reaches paraseRecvData
            // and cancelLatch, which ends launchLatch(10) early.
            byte[] data = new byte[]{0x20, 0x01};
            byte[] buf = getCommandA(data);
            readerThread.writeData(buf);
            launchLatch(10);

            // If no reply arrives within the wait, retIDCard is still null and is turned into code
            // 2.
            if (retIDCard == null)
                retIDCard = new IDCardItem(2);

            ret = retIDCard;
        }

        return ret;
    }
}
