/*
 * Uses a USB serial driver as the reader transport. connect builds the driver once into a static
 * field, runs its setup calls and announces each outcome through the handler; on success it also
 * calls the base getDeviceInfo. exchange writes a request under lock3, waits 100 ms and then lets
 * receiveFrame assemble the reply by repeated reads into a 3072-byte buffer.
 */
package evdezo.ht30x.v3;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import device.ht30x.Constant;

import evdezo.cc.util.AppConfig;
import evdezo.cc.util.HexUtil;

public class UsbReader extends SppBaseReader {

    private static String TAG = "HTOTGReader";

    /**
     * Static, so one driver object is shared by all instances and survives disconnect.
     */
    private static a.a.a.a_2 usbDriver = null;
    private boolean connected = false;

    private Object lock3 = new Object();

    public UsbReader() {
        serialNumber = "123456789012";
    }

    @Override
    protected byte[] exchange(byte[] request) {
        byte[] response = null;
        // When the driver check or connected fails, the handler gets READER_CONNECTION_LOST and
        // null is returned.
        if (usbDriver != null && usbDriver.d() && connected) {
            synchronized (lock3) {
                HexUtil.logBytes(">>", request, request.length);
                int writeLength = usbDriver.b(request, request.length);
                // A short write returns null. Requests whose second byte is 0x05 get no read at
                // all, so they also return null even when written in full.
                if (writeLength == request.length) {
                    if (request[1] != 0x05) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        response = receiveFrame();
                    }
                }
            } // sync
        } else if (handler != null) {
            handler.sendEmptyMessage(Constant.READER_CONNECTION_LOST);
        }
        return response;
    }

    @Override
    public boolean connect(Object device) {
        if (usbDriver == null) {
            usbDriver = new a.a.a.a_2((UsbManager)context.getSystemService(Context.USB_SERVICE), context, "cn.wch.wchusbdriver.USB_PERMISSION");
        }
        // A false result sends OTG_NOT_SUPPORT and returns before the connected check.
        if (!usbDriver.b()) {
            handler.sendEmptyMessage(Constant.OTG_NOT_SUPPORT);
            return false;
        }
        // connected is set only when d(), e() and the 115200 configuration call all return true.
        // READER_CONNECT_SUCCESS is sent as soon as e() is true, even if configuration then fails.
        if (!connected) {
            UsbDevice usbDev = usbDriver.c();
            if (usbDev != null) {
                usbDriver.a(usbDev);
                if (usbDriver.d() == true) {
                    boolean configured = usbDriver.e();
                    if (configured == true) {
                        handler.sendEmptyMessage(Constant.READER_CONNECT_SUCCESS);
                        // baud=115200,dataBit is 8
                        if (usbDriver.a(115200, (byte) 8, (byte) 0, (byte) 0, (byte) 0)) {
                            usbDriver.a(30, 30);
                            connected = true;
                        }
                    }
                } else {
                    // When d() is false, a() is called and READER_CONNECT_FAILD is sent. A null
                    // from c() sends nothing, and the method returns false.
                    usbDriver.a();
                    handler.sendEmptyMessage(Constant.READER_CONNECT_FAILD);
                }
            }
        }
        // The base getDeviceInfo runs on every successful call, including when the reader was
        // already connected.
        if (connected)
            super.getDeviceInfo();
        return connected;
    }

    @Override
    public void disconnect() {
        if (usbDriver != null)
            usbDriver.a();
        // connected is cleared and the handler notified even when no driver exists.
        connected = false;
        if (handler != null)
            handler.sendEmptyMessage(Constant.READER_DISCONNECT_SUCCESS);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    protected boolean isValidResponse(byte[] response) {
        return false;
    }

    @Override
    protected byte[] receiveFrame() {
        // buffer collects the frame and chunk receives each read. The requested read size shrinks
        // to the space left, so len never exceeds 3072.
        byte[] buffer = new byte[3072];
        byte[] chunk = new byte[buffer.length];
        byte[] recv = null;
        int len = 0, i, retry = 100;
        boolean bReceived = false;

        try {
            // Makes up to 100 read attempts with no sleep between them. The frame is complete when
            // byte 0 is 0x7F and len reaches CARD_FRAME for CMD_READ_CARD, or 3 plus the length at
            // index 2 for other replies; a length byte of 0x10 needs 19 bytes.
            for(i=0;i<retry;i++) {
                int length = usbDriver.a(chunk, buffer.length - len);

                if (length>0)
                {
                    System.arraycopy(chunk, 0, buffer, len, length);
                    len += length;
                    if (buffer[0] == (byte)0x7F) {
                        if (buffer[1] == CMD_READ_CARD) {
                            if (len >= CARD_FRAME) {
                                bReceived = true;
                                break;
                            }
                            if (AppConfig.DEBUG) {
                                Log.d(TAG, String.format("idbuf will sleep,i=%d,len=%d", i, len));
                            }
                        } else { // other replies
                            if (len - 3 >= (buffer[2] & 0xff)) {
                                bReceived = true;
                                break;
                            }
                        }
                    }
                }
                if (AppConfig.DEBUG) {
                    Log.d(TAG, String.format("recv will sleep,i=%d,len=%d", i, len));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
        // dump
        HexUtil.logBytes("<<", buffer, len);

        // Only a complete frame is returned, trimmed to len; otherwise the result is null.
        if (bReceived) {
            recv = new byte[len];
            System.arraycopy(buffer, 0, recv, 0, len);
        }
        if (recv == null)
            Log.d(TAG, "null !!!");
        return recv;
    }
}
