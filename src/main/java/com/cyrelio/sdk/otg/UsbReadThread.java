/*
 * Owns the USB link for an OtgReadClient: the constructor opens the device and claims its last
 * interface, and run polls the in endpoint into dataBuffer. processData cuts the stream into
 * frames of a 7-byte header plus a body padded to whole 64-byte packets. pendingLen is -1 while a
 * header is awaited. sendData resets it before every command, which drops any partial reply.
 */
package com.cyrelio.sdk.otg;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.util.Arrays;

class UsbReadThread extends Thread {

    private byte[] readBuffer;// 读缓存
    DataTransfer dataBuffer;
    private int pendingLen;
    private int dataLen;
    private byte headerBuffer[];

    public UsbReadThread(OtgReadClient readClient1) {
        readClient = readClient1;
        // connection lives on the client and may still hold an earlier link.
        if (readClient.connection!=null)
            readClient.connection.close();
        readBuffer = new byte[64];
        //使用UsbDeviceConnection 和 UsbInterface 进行数据通信
        readClient.connection = readClient.usbManager.openDevice(readClient.device);
        if (readClient.connection != null) {
            readClient.connection.claimInterface(readClient.usbinterface[readClient.device.getInterfaceCount()-1], true);
            LogUtils.i(" 设备已连接 ");
            resetBuffer();
        } else {
            // connection stays null here, so run ends at once.
            readClient.readResult(-4,null);
            readClient.disconnectOtg();
        }
    }

    @Override
    public void run() {

        while (readClient.connection != null) {
            try {
                // Uses a 5 s timeout; zero or negative counts, timeouts included, are skipped.
                int readNum = readClient.connection.bulkTransfer(readClient.inEndpoint, readBuffer, readBuffer.length, 5000);
                if (readNum > 0) {
                    dataBuffer.AddData(readBuffer, readNum);
                    processData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                readClient.disconnectOtg();
            }
        }
    }

    private final OtgReadClient readClient;

    public void closeDevice() {
        if (readClient.connection != null) {
            readClient.connection.close();
            LogUtils.e(" 设备已断开 ");
            readClient.connection = null;
        }
    }

    public void sendData(byte[] data) {
        resetBuffer();
        // 发送失败时重试，最多50次
        for (int i = 0; i < 50; i++) {
            // Each try may wait 10 s, and after the last failure the command is dropped without an
            // error.
            int result = readClient.connection.bulkTransfer(readClient.outEndpoint,
                    data, data.length, 10000);
            if (result > 0) {
                break;
            }
        }
    }

    public void resetBuffer() {
        pendingLen = -1; // 初始化待接收数据长度
        dataBuffer = new DataTransfer(128); // 重置数据缓存
    }

    /**
     * 处理接收缓存中的数据
     */
    private synchronized void processData() {
        if (pendingLen == -1) {
            if (readHeader())
                readBody();
        } else {
            readBody();
        }
    }

    /**
     * 检测头部
     */
    private synchronized boolean readHeader() {

        dataLen = dataBuffer.GetDataLen();
        if (dataLen < 7) {
            return false;
        }

        headerBuffer = new byte[7];
        // The body length taken next is big-endian and unsigned, so bytes 0x01 0x2C give 300.
        dataBuffer.ReadMultiData(headerBuffer, headerBuffer.length);

        // 计算待读取数据长度
        pendingLen = (headerBuffer[5] & 0xFF) * 256 + (headerBuffer[6] & 0xFF);

        // 比较数据头是否相同，如果不相同数据有丢失
        if (!Arrays.equals(readClient.B, Arrays.copyOf(headerBuffer, readClient.B.length))
                && !Arrays.equals(readClient.A, Arrays.copyOf(headerBuffer, readClient.A.length))) {
            LogUtils.e("数据有丢失" + ByteUtils.formatData(headerBuffer));

            // 索引为31时直接回调
            if (readClient.getIndex() == 31) {
                readClient.handleDataWithCB(new byte[]{0, 0, 0, 0}, null);
            } else {
                readClient.readResult(63,null);
            }

        }


        // This is returned even after a mismatch, so the body is read using that header's length.
        return true;
    }

    // 读取报文体
    private synchronized void readBody() {
        dataLen = dataBuffer.GetDataLen();
        // Header and padded body fill whole 64-byte packets. For example, pendingLen 100 gives
        // (100+7)%64 = 43 and a pad of 21, so 121 body bytes are awaited; pendingLen 57 gives a
        // pad of 64.
        int padSize = (pendingLen + 7) % 64;
        padSize = 64 - padSize;

        // Nothing is consumed until the whole padded body is buffered, and a zero length waits
        // until sendData resets the state.
        if (pendingLen > 0 && dataLen >= pendingLen + padSize) {
            byte[] bodyData = new byte[pendingLen + padSize];
            // 获取数据
            dataBuffer.ReadMultiData(bodyData, bodyData.length);

            // The state is reset before handing off. Only the first pendingLen bytes reach
            // handleData, and the padding is dropped.
            int size = pendingLen;

            // 重置接收缓存
            resetBuffer();

            // 组装header + bodyData 形成一个完整的报文体
            readClient.handleData(headerBuffer, Arrays.copyOf(bodyData, size));
        }
    }

}
