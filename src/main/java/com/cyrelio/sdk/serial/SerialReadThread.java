/*
 * Reads the serial input stream into the client's DataTransfer and cuts it into frames: a 7-byte
 * header whose first 5 bytes must equal B or A, then a body whose length comes from header bytes 5
 * and 6. B frames go to handleData, and A frames go to paraseRecvData followed by cancelLatch. The
 * parser state lives in the client's expectedLen, dataTransfer and header fields, and writeData
 * clears it before every command.
 */
package com.cyrelio.sdk.serial;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * 串口数据读取线程
 */
class SerialReadThread extends Thread {

    final SerialReadClient readClient;

    public SerialReadThread(SerialReadClient readClient1) {
        readClient = readClient1;
        resetState();
    }

    /**
     * expectedLen -1 means a header is awaited, and the new 3096-byte DataTransfer discards
     * anything still buffered.
     */
    private void resetState() {
        // 初始化待接收数据长度
        readClient.expectedLen = -1;
        // 重置数据缓存
        readClient.dataTransfer = new DataTransfer(3096);
    }

    public void closePort() {
        if (readClient.fileDescriptor != null) {
            // 关闭并释放串口资源
            readClient.serialPort.closeFileDescriptor();
            LogUtils.e(" 设备已断开 ");
            readClient.fileDescriptor = null;
        }
    }

    /**
     * Write errors are only logged; the caller is not told.
     */
    public void writeData(byte[] data) {
        resetState();
        try {
            LogUtils.i("write " + ByteUtils.formatData(data));
            readClient.outputStream.write(data, 0, data.length);
            readClient.outputStream.flush();
        } catch (Exception e) {
            LogUtils.e("write:"+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        // The loop ends when inputStream is null or a read throws, and an IOException also closes
        // the port.
        while (true) {
            try {
                if (readClient.inputStream == null) {
                    break;
                }

                byte[] buffer = new byte[3096];

                int size = -1;
                if (readClient.inputStream != null) {
                    size = readClient.inputStream.read(buffer, 0, buffer.length);

                } else {
                    break;
                }
                if (size > 0) {
                    //将数据添加到缓存区
                    readClient.dataTransfer.AddData(buffer, size);

                    parseRcvData(buffer);

                }

            } catch (IOException e) {
                e.printStackTrace();
                readClient.closeSerailPort();
                break;
            }

        }

    }

    /**
     * 解析接收到的数据
     */
    private void parseRcvData(byte[] buffer) throws IOException {
        while (readClient.dataTransfer.GetDataLen() > 0) {

            if (readClient.expectedLen == -1) {
                // With fewer than 7 bytes buffered, parsing waits for the next read.
                if (readClient.dataTransfer.GetDataLen() >= 7) {
                    readClient.header = new byte[7];

                    readClient.dataTransfer.ReadMultiData(readClient.header, readClient.header.length);
                    LogUtils.i("回复头 " + ByteUtils.formatData(readClient.header));
                    byte[] subByte = Arrays.copyOf(readClient.header, 5);
                    //模块回复数据
                    if (Arrays.equals(readClient.B, subByte)) {
                        // B lengths are built from signed bytes, and only 3 to 84 is accepted;
                        // 0x00 0x20 gives 32. Outside that range expectedLen stays -1, and the
                        // next 7 bytes are read as a header.
                        int _recvDataLen = readClient.header[5] * 256 + readClient.header[6];
                        //限制大小3～84B
                        if (_recvDataLen >= 3 && _recvDataLen <= 84) {
                            readClient.expectedLen = _recvDataLen;
                        }
                    }
                    //模块下载
                    else if (Arrays.equals(readClient.A, subByte)) {
                        // 取实际长度
                        readClient.expectedLen = (readClient.header[5] & 0xFF) * 256 + (readClient.header[6] & 0xFF);
                    } else {
                        // An unknown header drops whatever is still buffered, and those bytes are
                        // only logged.
                        int cnt = (int) readClient.dataTransfer.GetDataLen();
                        byte[] rest = new byte[cnt];
                        readClient.dataTransfer.ReadMultiData(rest, cnt);
                        LogUtils.e("残留数据" + cnt + " " + ByteUtils.formatData(rest));
                        resetState();
                        readClient.handleDataWithCB(null,null);
                        LogUtils.e("不支持的数据头" + readClient.expectedLen + " " + ByteUtils.formatData(readClient.header));
                        break;
                    }
                    // Re-enters the loop to test whether the body has already arrived.
                    continue;
                } else {
                    break;
                }
            }

            // If the body is incomplete, the header is kept and parsing waits for the next read.
            if (readClient.dataTransfer.GetDataLen() < readClient.expectedLen) {
                break;
            }

            //解析完毕
            if (readClient.expectedLen <= 0) {
                // Reached only after an A header with length 0. The state returns to header
                // search, and parsing stops until the next read.
                readClient.expectedLen = -1;
                break;
            }
            byte[] bodyData = new byte[readClient.expectedLen];

            // 获取数据
            readClient.dataTransfer.ReadMultiData(bodyData, readClient.expectedLen);

            if (Arrays.equals(readClient.B, Arrays.copyOf(readClient.header, 5))) {
                readClient.handleData(readClient.header, bodyData);

                // After a B frame the loop continues, so several frames in one read are all
                // handled.
                readClient.expectedLen = -1;
            } else if (Arrays.equals(readClient.A, Arrays.copyOf(readClient.header, 5))) {

                LogUtils.e("串口回复数据 " + ByteUtils.formatData(bodyData));
                readClient.paraseRecvData(bodyData, readClient.expectedLen);
                // Releases the request waiting in launchLatch, then resetState drops any bytes
                // that followed in the same read.
                readClient.cancelLatch();
                resetState();
            }

        }
    }

}
