// Stand-in for a.a.a.a_2, the (obfuscated) WCH CH34x USB-serial driver that
// evdezo.ht30x.v3.UsbReader uses; only the members it calls, over Android's UsbManager and
// UsbDeviceConnection: bulk OUT transfers to write, a UsbRequest on the bulk IN endpoint to read.
package a.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class a_2 {
    /** WCH vendor id; CH340 and CH341 product ids */
    private static final int VENDOR = 0x1A86;
    private static final int[] PRODUCTS = {0x7523, 0x5523};

    private final UsbManager manager;
    private final Context context;
    private final String permission;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint in, out;
    private Thread reader;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int readTimeout = 0, writeTimeout = 0;

    public a_2(UsbManager manager, Context context, String permission) {
        this.manager = manager;
        this.context = context;
        this.permission = permission;
    }

    /** UsbFeatureSupported */
    public boolean b() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** EnumerateDevice: the attached CH34x; asks for the permission when it is missing. */
    public UsbDevice c() {
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int product : PRODUCTS) {
                if (device.getVendorId() == VENDOR && device.getProductId() == product) {
                    if (manager.hasPermission(device))
                        return device;
                    manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                            new Intent(permission), PendingIntent.FLAG_IMMUTABLE));
                    return null;
                }
            }
        }
        return null;
    }

    /** OpenDevice: claims the first interface and starts reading its bulk IN endpoint. */
    public void a(UsbDevice device) {
        a();
        if (device.getInterfaceCount() == 0)
            return;
        UsbInterface intf = device.getInterface(0);
        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null)
            return;
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            return;
        }
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                    in = ep;
                else
                    out = ep;
            }
        }
        if (in == null || out == null) {
            conn.releaseInterface(intf);
            conn.close();
            return;
        }
        connection = conn;
        usbInterface = intf;
        final UsbRequest request = new UsbRequest();
        request.initialize(conn, in);
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer packet = ByteBuffer.allocate(in.getMaxPacketSize());
                while (!Thread.currentThread().isInterrupted()) {
                    packet.clear();
                    UsbDeviceConnection c = connection;
                    if (c == null || !request.queue(packet, packet.capacity()) || c.requestWait() == null)
                        break;
                    synchronized (received) {
                        received.write(packet.array(), 0, packet.position());
                        received.notifyAll();
                    }
                }
                request.close();
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** isConnected */
    public boolean d() {
        return connection != null;
    }

    /** UartInit */
    public boolean e() {
        return connection != null;
    }

    /** SetConfig(baud rate, data bits, stop bits, parity, flow control) */
    public boolean a(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        return connection != null && baudRate > 0 && dataBits >= 5 && dataBits <= 8;
    }

    /** SetTimeOut(write ms, read ms) */
    public void a(int writeTimeout, int readTimeout) {
        this.writeTimeout = writeTimeout;
        this.readTimeout = readTimeout;
    }

    /** WriteData: bytes written, or -1. */
    public int b(byte[] data, int length) {
        UsbDeviceConnection c = connection;
        return c == null ? -1 : c.bulkTransfer(out, data, length, writeTimeout);
    }

    /** ReadData: what has come in, waiting up to the read timeout for something. */
    public int a(byte[] buffer, int length) {
        synchronized (received) {
            if (received.size() == 0 && readTimeout > 0) {
                try {
                    received.wait(readTimeout);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] data = received.toByteArray();
            int n = Math.min(length, data.length);
            System.arraycopy(data, 0, buffer, 0, n);
            received.reset();
            received.write(data, n, data.length - n);
            return n;
        }
    }

    /** CloseDevice */
    public void a() {
        UsbDeviceConnection c = connection;
        connection = null;
        if (reader != null)
            reader.interrupt();
        reader = null;
        if (c != null) {
            c.releaseInterface(usbInterface);
            c.close();
        }
        in = out = null;
        synchronized (received) {
            received.reset();
        }
    }
}
