/*
 * Runs on its own thread: it owns the Bluetooth socket's streams, writes outgoing frames, and
 * rebuilds the incoming byte stream into frames for the owning BtReadClient. Received bytes build
 * up in a DataTransfer buffer. The parser first takes a header of mode bytes and uses it to set
 * frameLength, then waits until that many body bytes are buffered before it passes header and body
 * to the owner. A frameLength of -1 means a header is awaited, and reset() returns to that state
 * with an empty buffer. The owner's mode, timeoutFlag, cmdState and readerThread fields are read
 * and written both here and on the caller's thread.
 */
package com.cyrelio.sdk.union;

import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.utils.Base64;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 蓝牙通信读写线程
 */
class BluetoothReaderThread extends Thread {
    private android.bluetooth.BluetoothSocket socket;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Scratch space for one socket read; each read copies at most 2048 bytes into the transfer
     * buffer.
     */
    private byte[] readBuffer = new byte[2048];
    /**
     * Header of the frame being assembled; it is kept after the header is parsed so the body
     * dispatch below can tell the frame type.
     */
    private byte[] frameHeader;
    /**
     * -1 while a header is awaited, otherwise the number of body bytes the current frame still
     * needs.
     */
    private int frameLength;
    private DataTransfer transfer;
    final BtReadClient owner;
    /**
     * Header size in bytes for the next frame; the owner sets 0x03 for the 0xbb framing or 0x07
     * for the alternate device path.
     */
    int mode = 0x03;

    public BluetoothReaderThread(BtReadClient readClient, final BluetoothSocket socket) {
        this.owner = readClient;
        this.socket = socket;
        try {
            input = new DataInputStream(new BufferedInputStream(socket
                    .getInputStream()));
            output = new DataOutputStream(socket.getOutputStream());
            // Runs only when both streams opened; if getting a stream fails, the streams and
            // transfer buffer may stay null.
            reset();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("");
        }
    }

    /**
     * Throws away any partial frame and buffered bytes so the next reply is parsed from a clean
     * header state.
     */
    public void reset() {
        frameLength = -1;
        transfer = new DataTransfer(2048);
    }

    public void send(byte[] data) {
        try {
            // Reset comes before the write so that leftovers from an earlier exchange cannot be
            // read as the reply to this one.
            reset();
            // A frame starting with owner.A's five bytes is logged as a type-0x01 0xbb frame, but
            // the raw data is what gets written; Arrays.copyOf zero-pads data shorter than five
            // bytes.
            if (Arrays.equals(owner.A, Arrays.copyOf(data, 5))) {
                LogUtils.i("bt send data :" + ByteUtils.formatData(BtReadClient.frameFor(owner, (byte) 0x01, new byte
                        [0])));
            } else {
                LogUtils.i("bt send data :" + ByteUtils.formatData(data));
            }
            output.write(data, 0, data.length);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write closes the socket, which ends the run loop at its next check.
            closeSocket();
        }
    }

    public void reportError() {
        LogUtils.e("");
    }

    /**
     * 中断线程
     */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
            // A null socket is the stop condition for run(); closing the socket also makes a
            // blocked read throw.
            this.socket = null;
        } catch (IOException e) {

            LogUtils.e("");
        }
    }

    @Override
    public void run() {
        int bytes;
        while (socket != null) {
            try {
                bytes = input.read(readBuffer, 0, readBuffer.length);
                if (bytes > 0) {
                    transfer.AddData(readBuffer, bytes);
                    // Parses as many frames as the buffer holds before it reads the socket again.
                    while (transfer.GetDataLen() > 0) {
                        if (frameLength == -1) {
                            // With fewer than mode bytes buffered, it waits for more input.
                            if (transfer.GetDataLen() >= mode) {
                                frameHeader = new byte[mode];
                                transfer.ReadMultiData(frameHeader, frameHeader.length);
                                if (frameHeader.length > 5 && Arrays.equals(new byte[]{(byte) 0xa5, (byte) 0xa5}, Arrays.copyOf
                                        (frameHeader, 2))) {
                                    // Big-endian body length taken from header bytes 4 and 5.
                                    frameLength = (frameHeader[4] & 0xFF) * 256 + (frameHeader[5] & 0xFF);
                                    continue;
                                } else if (frameHeader[0] == (byte) 0xbb) {
                                    // For a 0xbb header (0xbb, type, length), the body is the data
                                    // plus one checksum byte, the layout buildFrame writes; a
                                    // length byte of 0x10 gives a 17-byte body.
                                    frameLength = frameHeader[2] & 0xff;
                                    frameLength++;//补全数据长度
                                    //数据大于字节帧大小值
                                    if (frameLength > 1) {
                                        // timeoutFlag marks a frame in progress, so readCard can
                                        // report 188 if its wait ends before this frame is
                                        // dispatched.
                                        owner.timeoutFlag = true;
                                    } else {
                                        // A zero length byte gives frameLength 1; no body is
                                        // awaited and parsing goes back to the header state.
                                        frameLength = -1;
                                    }
                                    continue;
                                } else if (Arrays.equals(owner.B, Arrays.copyOf(frameHeader, 5))) {
                                    // Length comes from header bytes 5 and 6; only 3 to 84 is
                                    // taken as a frame, any other value puts the parser back to
                                    // awaiting a header.
                                    frameLength = frameHeader[5] * 256 + frameHeader[6];
                                    if (frameLength < 3 || frameLength > 84) {
                                        frameLength = -1;
                                    } else {
                                        owner.timeoutFlag = true;
                                    }
                                    continue;
                                } else if (Arrays.equals(owner.A, Arrays.copyOf(frameHeader, 5))) {
                                    frameLength = (frameHeader[5] & 0xFF) * 256 + (frameHeader[6] & 0xFF);
                                    continue;
                                } else {
                                    // For an unknown header, the owner gets nulls and parsing
                                    // stops until more bytes arrive; the header bytes are already
                                    // consumed.
                                    owner.handleDataWithCB(null, null);
                                    LogUtils.e("不支持的数据头" + frameLength + " " + ByteUtils.formatData
                                            (frameHeader));
                                    frameLength = -1;
                                    break;
                                }
                            } else
                                break;
                        }

                        // Waits until the whole body is buffered.
                        if (transfer.GetDataLen() < frameLength) {
                            break;
                        } else {

                            if (frameLength <= 0) {
                                frameLength = -1;
                                break;
                            }
                            byte[] frameCmd = new byte[frameLength];
                            transfer.ReadMultiData(frameCmd, frameLength);

                            if (Arrays.equals(owner.B, Arrays.copyOf(frameHeader, 5))) {
                                owner.timeoutFlag = false;
                                LogUtils.i("bt receive 0x13 " + (owner.cmdState + 1) + " " + ByteUtils
                                        .formatData(frameCmd));
                                byte[] payload = null;

                                // handleData returns the next command state: 0x03 and 0x05 take an
                                // empty payload, and 0x07 upward index nCmdArr, so state 0x09 uses
                                // nCmdArr[2].
                                owner.cmdState = owner.handleData(frameHeader, frameCmd);
                                frameLength = -1;
                                if (owner.cmdState == 0x03) {
                                    payload = new byte[]{};
                                } else if (owner.cmdState == 0x05) {
                                    payload = new byte[]{};
                                } else if (owner.cmdState >= 0x07 && owner.cmdState < owner.nCmdArr.length +
                                        0x07) {
                                    payload = Base64.decode(owner.nCmdArr[owner.cmdState - 0x07]);
                                }


                                if (payload != null && mode == 0x03) {
                                    byte[] readData = BtReadClient.frameFor(owner, (byte) 0x03, payload);
                                    LogUtils.i("bt send data :" + ByteUtils.formatData(readData));
                                }

                            } else if (Arrays.equals(owner.A, Arrays.copyOf(frameHeader, 5))) {
                                // The owner parses the body and the caller waiting on the latch is
                                // released; reset then clears the buffer for the next exchange.
                                owner.paraseRecvData(frameCmd, frameLength);
                                owner.cancelLatch();
                                reset();
                            } else if (frameHeader[0] == (byte) 0xbb) {
                                owner.timeoutFlag = false;
                                // 0xbb frames go to onPacketReceived; reset drops any bytes
                                // buffered after this frame.
                                BtReadClient.deliverPacket(owner, frameHeader, frameCmd);
                                reset();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e("IOException " + e.getMessage());
                // An IOException after the socket was closed here, after the owner dropped this
                // thread, or while not connected ends the loop quietly. Otherwise it counts as a
                // lost link: the listener is told, the result becomes code 187, the waiter is
                // released and the client disconnects.
                if (socket == null || owner.readerThread == null || BtReadClient.connectState != 2) {
                    break;
                }
                LogUtils.e(e.getMessage());
                if (owner.listener != null)
                    owner.listener.connectResult(false);
                owner.retIDCard = new IDCardItem(187);
                owner.cancelLatch();
                owner.disconnectBt();
                break;
            }
        }

    }

}
