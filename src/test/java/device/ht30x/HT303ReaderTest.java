/*
 * Drives HT303Reader over Bluetooth SPP, BLE, USB and a serial line against an Ht30xDevice that
 * answers the reader's frames, and checks the ID card fields it decodes. Each test registers a
 * transport type and connects on the test thread. Meanwhile attach() runs on a daemon thread: it
 * waits through await() for the reader to create its socket, GATT object or USB connection, then
 * hooks the device to that end. get() and await() reach private fields by reflection, climbing
 * superclasses. setUp sets the card text before each test, and tearDown stops the device and
 * unregisters the reader.
 */
package device.ht30x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import evdezo.ht30x.v3.BleReader;
import idcard.IdCardText;
import idcard.SerialLine;
import evdezo.ht30x.v3.Ht30xDevice;

/** Reads an ID card through HT303Reader as AZTReader does, from a device stand-in on each transport. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HT303ReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new device for each test, whose text, error, mute and pause fields decide what it answers.
     */
    private final Ht30xDevice device = new Ht30xDevice();
    private HT303Reader reader;

    @Before
    public void setUp() {
        device.text = IdCardText.of("张三", "1", "01", "19900101", "北京市东城区景山前街4号",
                "11010119900101123X", "北京市公安局东城分局", "20200101", "20300101");
        // The reader gets a Handler on the main looper, and the same reader is unregistered in
        // tearDown.
        reader = HT303Reader.getIstance(app, new Handler(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        device.stop();
        reader.UnRegisteReader();
    }

    /**
     * Expects the decoded forms: sex code 1 becomes 男, ethnicity 01 becomes 汉, and the dates
     * 20200101 and 20300101 become 2020.01.01-2030.01.01.
     */
    private static void assertCard(IDCardInfo card) {
        assertEquals("张三", card.name);
        assertEquals("男", card.sex);
        assertEquals("汉", card.ethnicity);
        assertEquals("19900101", card.birth);
        assertEquals("北京市东城区景山前街4号", card.address);
        assertEquals("11010119900101123X", card.cardNo);
        assertEquals("北京市公安局东城分局", card.authority);
        assertEquals("2020.01.01-2030.01.01", card.period);
    }

    @Test
    public void readsIdCardOverBluetoothSpp() throws Exception {
        // The adapter must be enabled before SPP or BLE is registered.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(reader.RegisteReader(Constant.TYPE_SPP_HT));
        attach(new Attach() {
            @Override
            public void to() throws Exception {
                // Once the reader has opened its SPP socket, the device reads what the host writes
                // from the socket's sink and answers through its feeder.
                BluetoothSocket socket = (BluetoothSocket) await(get(reader, "mReader"), "socket");
                device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            }
        });
        // ConnectReader blocks on the test thread, which is why the device is attached from
        // another thread.
        assertTrue(reader.ConnectReader("00:11:22:33:44:55"));
        assertTrue(reader.IsConnected());
        assertEquals("HT303B", reader.GetDeviceInfo().module);
        assertCard(reader.ReadIDCardInfo());

        // Setting error to 0x41 makes the device reply with an error code, and mute makes it
        // silent; ReadIDCardInfo returns null in both cases.
        device.error = 0x41;              // the reader answers an error code
        assertNull(reader.ReadIDCardInfo());
        device.error = 0;
        device.mute = true;               // the reader does not answer
        assertNull(reader.ReadIDCardInfo());
    }

    @Test
    public void readsIdCardOverBle() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(reader.RegisteReader(Constant.TYPE_BLE));
        // Builds the service the reader looks for. notify is created with WRITE_UUID and has the
        // notify property and the standard 0x2902 client configuration descriptor, while the
        // writable characteristic has NOTIFY_UUID.
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleReader.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BleReader.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleReader.NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        attach(new Attach() {
            @Override
            public void to() throws Exception {
                // Once the reader has its GATT object, the service is made discoverable,
                // notification on notify is allowed and the device is wired to the GATT.
                BluetoothGatt gatt = (BluetoothGatt) await(get(reader, "mReader"), "gatt");
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(notify);
                device.serveGatt(gatt, notify);
                // The connection is reported only after the service and the device are in place,
                // so the reader's discovery finds them.
                shadowOf(gatt).notifyConnection("00:11:22:33:44:66");
            }
        });
        assertTrue(reader.ConnectReader("00:11:22:33:44:66"));
        assertCard(reader.ReadIDCardInfo());
    }

    @Test
    public void readsIdCardOverUsb() throws Exception {
        // The USB host feature and a device listed in the USB manager must both exist before
        // TYPE_USB is registered.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(ch340(), true);
        assertTrue(reader.RegisteReader(Constant.TYPE_USB));
        attach(new Attach() {
            @Override
            public void to() throws Exception {
                Class<?> usbReader = Class.forName("evdezo.ht30x.v3.UsbReader");
                // usbDriver is a static field of UsbReader, so await is given the Class, and the
                // connection it holds yields Robolectric's shadow with both data directions.
                final ShadowUsbDeviceConnection usb = Shadow.extract(await(await(usbReader, "usbDriver"), "connection"));
                final InputStream fromHost = usb.getOutgoingDataStream();
                device.pause = 0;
                device.serve(new InputStream() {
                    @Override
                    public int read() throws IOException {
                        byte[] b = new byte[1];
                        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
                    }

                    /** Polled: the host writes without flush, and a piped stream would notice only within 1 s. */
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Polls in 1 ms steps until the host has written something, then reads no
                        // more than is available, so the call never blocks.
                        while (fromHost.available() == 0)
                            pause();
                        return fromHost.read(b, off, Math.min(len, fromHost.available()));
                    }
                }, new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[]{(byte) b}, 0, 1);
                    }

                    /** Hands the piece on once the reader's request has taken the one before: the whole reply is
                     * in the driver's buffer well before the reader reads after its 100 ms pause. */
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        // Each reply piece becomes incoming data for the reader's pending request.
                        usb.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
                        InputStream pipe = flushIncoming(usb);
                        while (pipe.available() > 0)
                            pause();
                    }
                });
            }
        });
        assertTrue(reader.ConnectReader("usb"));
        assertTrue(reader.IsConnected());
        assertCard(reader.ReadIDCardInfo());
    }

    @Test
    public void answersOverSerialLine() throws Exception {
        try (SerialLine line = new SerialLine()) {
            // The serial reader takes its port path from the BLUETOOTHADDR preference, and commit
            // writes it synchronously before RegisteReader runs.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BLUETOOTHADDR", line.path).commit();
            device.serve(line.fromHost(), line.toHost());
            assertTrue(reader.RegisteReader(Constant.TYPE_UART));
            // A null address, since the path comes from the preference.
            assertTrue(reader.ConnectReader(null));
            // the serial reader takes frames of up to 255 bytes: device info, not the card
            assertEquals("HT303B", reader.GetDeviceInfo().module);
        }
    }

    /** A CH340 with one bulk IN and one bulk OUT endpoint; Robolectric's UsbRequest waits for a
     * whole packet, so the packets are one byte. */
    private static UsbDevice ch340() {
        UsbInterface intf = new UsbInterface(0, 0, null, 0xFF, 1, 2);
        intf.setEndpoints(new Parcelable[]{new UsbEndpoint(0x82, 2, 1, 0), new UsbEndpoint(0x02, 2, 1, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0x80, 49);
        config.setInterfaces(new Parcelable[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, 0, 0, "WCH", "CH340", "2.64",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "1";
            }
        });
    }

    /** Wakes the reader at once (Robolectric's incoming pipe doesn't); the pipe the reader's request reads. */
    private static InputStream flushIncoming(ShadowUsbDeviceConnection usb) throws IOException {
        try {
            // dataListener is an inner object, and its synthetic this$0 field is the enclosing
            // pending request that holds both piped streams.
            Object request = get(get(usb, "dataListener"), "this$0");
            ((OutputStream) get(request, "incomingDataPipedOutputStream")).flush();
            return (InputStream) get(request, "incomingDataPipedInputStream");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void pause() throws IOException {
        try {
            // An interrupt is rethrown as IOException, so pause fits the stream methods'
            // signatures.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /**
     * A task allowed to throw checked exceptions, which Runnable does not allow.
     */
    interface Attach {
        void to() throws Exception;
    }

    /** Plugs the device in once the reader, connecting on the test thread, has opened its end. */
    private static void attach(final Attach attach) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    attach.to();
                } catch (Exception e) {
                    // This ends only the daemon thread; the test sees the failure through its own
                    // assertions, such as a failed connect or an await timeout.
                    throw new IllegalStateException(e);
                }
            }
        });
        // A daemon thread, so one still waiting cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** A field of o (a Class for a static field) once the reader has set it. */
    private static Object await(Object o, String name) throws Exception {
        // Polls every 5 ms for up to 20 seconds and fails with the field's name if the value is
        // still null.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            Object v = get(o, name);
            if (v != null)
                return v;
            Thread.sleep(5);
        }
        throw new AssertionError(name + " not set");
    }

    private static Object get(Object o, String name) throws Exception {
        // Starts at o's class, or at o itself when o is a Class, and climbs superclasses until the
        // field is found.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // For a static field the instance argument is null.
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                // At the root class the field exists nowhere in the chain, so the
                // NoSuchFieldException propagates.
                if (c.getSuperclass() == null)
                    throw e;
            }
        }
    }
}
