/*
 * Tests that drive the card-reader commands of the page's AGXB JavaScript interface on
 * AGXBWebViewActivity, as a page would. Device classes at the other end answer on Robolectric's
 * Bluetooth socket streams or NFC shadow. Each command is invoked by reflection on one background
 * executor, while Backend.until keeps the main thread running until the call ends. Reads then wait
 * for the page's javascript: callback and parse the result command's JSON. A reader type is set
 * with btDtSetBtType and linked with btDtLink, then read for an ID card, read for a SIM, and
 * written with an IMSI and SMS centre number. Private fields are reached through a reflective path
 * to find sockets and configuration.
 */
package com.unicom.zing.qrgo.jsNative.btDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrelio.sdk.bt.BtReadClient;
import com.rennevik.RennevikDecodeServer;
import com.rennevik.RennevikReaderDevice;
import com.rennevik.device.RennevikSystemService;
import com.sylaza.mobile.devices.IsoDepCard;
import com.unicom.zing.qrgo.Backend;
import com.unicom.zing.qrgo.Session;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.Md5;

import devices.cyrelio.CardReader;
import devices.cyrelio.DecodingServer;
import devices.cyrelio.IdCard;
import evdezo.ht30x.v3.Ht30xDevice;
import idcard.IdCardText;
import idcard.LineReaderDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Each reader family as a page drives it through the JS bridge, with its device stand-in at the other end. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {IsoDepCard.PlatformIsoDep.class, IsoDepCard.PlatformTagTechnology.class,
        ReadersThroughBridgeTest.ReaderModeWithoutCallback.class})
public class ReadersThroughBridgeTest {
    // Bluetooth address of the remote, bonded and linked device in the Bluetooth tests.
    private static final String MAC = "00:11:22:33:44:55";
    // ICCID each SIM-holding device reports, checked on every SIM read.
    private static final String ICCID = "89860112345678901234";

    @Rule
    public final Session session = new Session();
    // Kept so the activity can be destroyed after each test.
    private ActivityController<AGXBWebViewActivity> page;
    private WebView web;
    // The object the page registers as AGXB. Its commands are looked up by name on each call.
    private Object bridge;
    // A single thread, so commands run off the main thread and one at a time, in order.
    private final ExecutorService javaBridge = Executors.newSingleThreadExecutor();

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(AGXBWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AGXBWebViewActivity.class).putExtra("URL", Config.getStr("homePage"))).setup();
        web = page.get().getWebView();
        bridge = shadowOf(web).getJavascriptInterface("AGXB");
        // Bluetooth starts enabled in every test.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void closePage() {
        // The bridge thread is stopped before the activity is destroyed.
        javaBridge.shutdown();
        page.destroy();
    }

    /** Sunrise and Senter (one line protocol): config from the backend, list, link, ID card, SIM read and write. */
    @Test
    public void sunriseAndSenter() throws Exception {
        // Setting hhd or kaer returns false.
        assertFalse((Boolean) call("btDtSetBtType", "hhd"));
        assertFalse((Boolean) call("btDtSetBtType", "kaer"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)));
        for (String type : new String[]{"sunrise", "senter"}) {
            // Each step starts a new device on a fresh link, because lineReader resets the
            // Bluetooth device shadows first.
            lineReader();
            assertTrue((Boolean) call("btDtSetBtType", type));
            // the first sunrise reader is made before its config has come: a later link takes it
            Backend.until(() -> (Boolean) call("btDtLink", MAC));
            assertTrue(((String) call("btDtList")).contains(MAC));

            lineReader();
            // Card reads call back a function named after the type, sunriseCard and then
            // senterCard, and the result command returns the card JSON.
            JSONObject card = read("btDtReadIdCardStart", type + "Card", "btDtReadIdCardResult");
            assertEquals("0", card.getString("code"));
            assertEquals("张三", card.getString("name"));
            assertEquals("110101199001011234", card.getString("idNo"));
            assertEquals("20200101", card.getString("validStartDate"));
            assertNotNull(card.getString("pToken"));

            lineReader();
            JSONObject sim = read("btDtReadSimStart", type + "Sim", "btDtReadSimResult");
            assertEquals("0", sim.getString("state")); // a blank SIM
            assertEquals(ICCID, sim.getString("iccid"));

            LineReaderDevice device = lineReader();
            // The write goes to a fresh device, whose imsi field records the IMSI it received.
            assertEquals("true", write("{\"imsi\":\"460011234567890\",\"smsNo\":\"+8613800100500\"}").getString("result"));
            assertEquals("460011234567890", device.imsi);
        }
        // Follows mBtDtReader.mReader.serverAddress on the activity after the loop, so it sees the
        // reader made for the last type set.
        assertEquals("127.0.0.1", field(page.get(), "mBtDtReader", "mReader", "serverAddress")); // senter's config
    }

    /** The HT303 (azt) over Bluetooth SPP. */
    @Test
    public void azt() throws Exception {
        Ht30xDevice device = aztReader();
        JSONObject card = read("btDtReadIdCardStart", "onCard", "btDtReadIdCardResult");
        assertEquals("0", card.getString("code"));
        assertEquals("11010119900101123X", card.getString("idNo"));
        assertEquals("20300101", card.getString("validEndDate"));
        JSONObject sim = read("btDtReadSimStart", "onSim", "btDtReadSimResult");
        assertEquals(ICCID, sim.getString("iccid"));
        assertEquals("true", write("{\"imsi\":\"084906101132547698\",\"smsNo\":\"+8613800100500\"}").getString("result"));
        assertEquals("084906101132547698", device.imsi);
        // This device also records the SMS centre number from the written JSON.
        assertEquals("+8613800100500", device.smsc);
        device.stop();
    }

    /** The new Kaer (cyrelio) reader: logs in to its decoding server, links a bonded device. */
    @Test
    public void newkaer() throws Exception {
        // The decoding server is started with a user name, a password digest and port 7443.
        // Try-with-resources closes it even when an assertion fails.
        try (DecodingServer server = new DecodingServer("admin", Md5.digest("YOUR_PASSWORD"), 7443)) {
            BluetoothDevice bonded = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
            // Name and bond state are set on the device object returned for MAC before it becomes
            // the only bonded device.
            shadowOf(bonded).setName("KT8003");
            shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
            assertTrue((Boolean) call("btDtSetBtType", "newkaer"));
            assertTrue((Boolean) call("btDtLink", MAC));
            // The link opens its socket inside the BtReadClient singleton. That private socket is
            // read so the card reader can be put on its streams.
            BluetoothSocket socket = (BluetoothSocket) field(BtReadClient.getInstance(), "socket");
            // CardReader reads what the app writes to the socket and feeds the stream the app
            // reads, holding the card given here.
            CardReader reader = new CardReader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
                    new IdCard("张三", "01", "北京市东城区测试路1号", "110101199001011234", "20200101", "20400101"), 0);

            JSONObject card = read("btDtReadIdCardStart", "onCard", "btDtReadIdCardResult");
            assertEquals("0", card.getString("code"));
            assertEquals("北京市东城区测试路1号", card.getString("address"));
            // The photo comes back as a base64 JPEG data URL.
            assertTrue(card.getString("avatar").startsWith("data:image/jpeg;base64,"));
            JSONObject sim = read("btDtReadSimStart", "onSim", "btDtReadSimResult");
            assertEquals("0", sim.getString("state"));
            assertEquals(ICCID, sim.getString("iccid"));
            assertEquals("true", write("{\"imsi\":\"460011234567890\",\"smsNo\":\"+8613800100500\"}").getString("result"));
            assertEquals("460011234567890", reader.imsi);
            reader.shutdown();
        }
    }

    /** Rennevik: without the vendor's base.dat/license.lic the photo can't be decoded, which the read reports. */
    @Test
    public void rennevik() throws Exception {
        // The decode server on port 8006 is closed at the end of the block.
        try (RennevikDecodeServer server = new RennevikDecodeServer(8006)) {
            assertTrue((Boolean) call("btDtSetBtType", "rennevik"));
            // A device is started before the link. Each later step starts another, since
            // rennevikReader resets the shadows and releases the service's default control first.
            rennevikReader();
            assertTrue((Boolean) call("btDtLink", MAC));

            rennevikReader();
            JSONObject card = read("btDtReadIdCardStart", "onCard", "btDtReadIdCardResult");
            // The card read fails with code 1 and errCode 255.
            assertEquals("1", card.getString("code"));
            assertEquals("255", card.getString("errCode"));

            rennevikReader();
            JSONObject sim = read("btDtReadSimStart", "onSim", "btDtReadSimResult");
            assertEquals("0", sim.getString("respCode"));
            assertEquals(ICCID, sim.getString("iccid"));

            RennevikReaderDevice device = rennevikReader();
            assertEquals("true", write("{\"imsi\":\"460015555555555\",\"smsNo\":\"13800100500\"}").getString("result"));
            // Only the tail of the recorded SMS data is fixed. The message argument shows the
            // whole record on failure.
            assertTrue(device.smsRecord, device.smsRecord.endsWith("0891683108100005F0FFFFFFFFFF"));
        }
    }

    /** Sunrise NFC: the phone's NFC takes the card when it is tapped. */
    @Test
    public void sunriseNfc() throws Exception {
        // The shadow's hardware flag and the package's NFC feature are both set before the adapter
        // is fetched and enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(page.get());
        shadowOf(nfc).setEnabled(true);
        assertTrue((Boolean) call("enableNfcInMsgo"));
        call("nfcReadIdCardStartSR", "onNfc");
        // The start command returns before reader mode is on. The shadow's private readerCallback
        // is polled until a callback is registered, so the tag below reaches it.
        Backend.until(() -> field(shadowOf(nfc), "readerCallback") != null);
        String record = "{\"name\":\"李四\",\"cardNo\":\"640104198511200026\",\"period\":\"2020.06.01-2040.06.01\","
                + "\"address\":\"宁夏银川市兴庆区解放东街8号\",\"ethnicity\":\"回\",\"avatar\":\"Qk0AAA==\"}";
        Map<String, String> answers = new HashMap<>();
        // The tag's answers map the ISO 7816 READ BINARY command to the record's UTF-8 bytes in
        // hex followed by the status word 9000.
        answers.put("00B0000000", idcard.SppDevice.hex(record.getBytes("UTF-8")) + "9000");
        shadowOf(nfc).dispatchTagDiscovered(IsoDepCard.tag(new byte[]{1, 2, 3, 4}, answers));
        JSONObject card = callback("onNfc", "nfcReadIdCardResultSR");
        assertEquals("0", card.getString("code"));
        assertEquals("李四", card.getString("name"));
        // The record's ethnicity comes back under the key nation.
        assertEquals("回", card.getString("nation"));
    }

    /** A reader answering an error code (sunrise), or nothing (azt): the page is told. */
    @Test
    public void readerAnsweringAnErrorOrNothing() throws Exception {
        lineReader();
        // Type and link are polled together until both return true.
        Backend.until(() -> (Boolean) call("btDtSetBtType", "sunrise") && (Boolean) call("btDtLink", MAC));
        // A new device set to answer error -5, which the result passes on as errCode.
        lineReader().error = "-5";
        JSONObject card = read("btDtReadIdCardStart", "onError", "btDtReadIdCardResult");
        assertEquals("1", card.getString("code"));
        assertEquals("-5", card.getString("errCode"));

        Ht30xDevice silent = aztReader();
        // With mute set, the device does not answer, and the read ends with code 1 and a
        // parse-failure desc.
        silent.mute = true;
        card = read("btDtReadIdCardStart", "onSilence", "btDtReadIdCardResult");
        assertEquals("1", card.getString("code"));
        assertEquals("数据解析失败", card.getString("desc"));
        silent.stop();
    }

    /** An HT303 with the card and a SIM, linked over SPP (the reader opens its own socket, which the device then takes). */
    private Ht30xDevice aztReader() throws Exception {
        Ht30xDevice device = new Ht30xDevice();
        device.text = IdCardText.of("张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
                "北京市公安局东城分局", "20200101", "20300101");
        device.iccid = ICCID;
        assertTrue((Boolean) call("btDtSetBtType", "azt"));
        // The link is started without waiting, because the device can serve the socket only after
        // the reader has opened it. Its result is collected once the device is attached.
        Future<Object> link = start("btDtLink", MAC);
        // Four-field path from the activity to the socket the reader opens. It stays null until
        // the socket exists.
        Backend.until(() -> field(page.get(), "mBtDtReader", "mReader", "mReader", "socket") != null);
        BluetoothSocket socket = (BluetoothSocket) field(page.get(), "mBtDtReader", "mReader", "mReader", "socket");
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        assertTrue((Boolean) finish(link));
        return device;
    }

    /** Android's NfcAdapter takes reader mode without a callback (tags are then only kept from other apps). */
    @Implements(NfcAdapter.class)
    public static class ReaderModeWithoutCallback extends ShadowNfcAdapter {
        @Implementation
        @Override
        protected void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
            // A call with a null callback is ignored, leaving any earlier callback in place for
            // dispatchTagDiscovered.
            if (callback != null) super.enableReaderMode(activity, callback, flags, extras);
        }
    }

    /** A line-protocol reader with the card and a blank SIM, on a fresh link (Robolectric has one socket). */
    private static LineReaderDevice lineReader() throws Exception {
        // Clears the Bluetooth device shadows so the new device starts on a fresh link.
        ShadowBluetoothDevice.reset();
        LineReaderDevice device = new LineReaderDevice(MAC);
        device.name = "张三";
        device.cardNo = "110101199001011234";
        device.period = "2020.01.01-2040.01.01";
        device.address = "北京市东城区测试路1号";
        device.ethnicity = "汉";
        device.iccid = ICCID;
        device.start();
        return device;
    }

    private static RennevikReaderDevice rennevikReader() throws Exception {
        ShadowBluetoothDevice.reset();
        // Also releases the service's class-level default control, so the next device starts
        // without the previous one's.
        RennevikSystemService.ReleaseDefaultControl();
        RennevikReaderDevice device = new RennevikReaderDevice(MAC);
        device.text = IdCardText.of("李四", "2", "03", "19851120", "宁夏银川市兴庆区解放东街8号", "640104198511200026",
                "银川市公安局兴庆分局", "20200601", "20400601");
        device.imsi = "460019876543210";
        device.iccid = ICCID;
        device.start();
        return device;
    }

    /** Starts a read as the page does, and what the page reads once called back. */
    private JSONObject read(String start, String fn, String result) throws Exception {
        call(start, fn);
        return callback(fn, result);
    }

    private JSONObject callback(String fn, String result) throws Exception {
        // The page is called back by loading "javascript:fn()". The last loaded URL is polled for
        // exactly that string before the result command is called.
        Backend.until(() -> ("javascript:" + fn + "()").equals(shadowOf(web).getLastLoadedUrl()));
        return JSON.parseObject((String) call(result));
    }

    /** A SIM write, whose result the page polls. */
    private JSONObject write(String json) throws Exception {
        call("btDtWriteSimStart", json);
        // The result command returns the text "null" until the write is done. It is then called
        // once more and that answer is parsed.
        Backend.until(() -> !"null".equals(call("btDtWriteSimResult")));
        return JSON.parseObject((String) call("btDtWriteSimResult"));
    }

    /** A bridge command called on the page's bridge thread (one thread, as the WebView's JavaBridge). */
    private Object call(String command, Object... args) {
        try {
            return finish(start(command, args));
        } catch (Exception e) {
            // Wraps checked exceptions, including the InvocationTargetException of a failing
            // command, so call can be used inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    private Future<Object> start(String command, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is passed as a String, so commands are looked up with String parameters
        // only. For btDtLink(MAC), the lookup is getMethod("btDtLink", String.class).
        for (int i = 0; i < args.length; i++) types[i] = String.class;
        return javaBridge.submit(() -> bridge.getClass().getMethod(command, types).invoke(bridge, args));
    }

    /** Waits for the command, keeping the main thread going for what it runs there. */
    private static Object finish(Future<Object> task) throws Exception {
        // Polling through Backend.until lets the main looper run what the command posts there,
        // instead of blocking that thread in get().
        Backend.until(task::isDone);
        return task.get();
    }

    /** The field at the end of a path of fields from o, or null. */
    private static Object field(Object o, String... path) {
        try {
            for (String name : path) {
                // A null along the path ends it with null instead of a NullPointerException.
                if (o == null) return null;
                Field f = null;
                // Walks from the object's class up through its superclasses until the field is
                // found. NoSuchFieldException is thrown only when the top class lacks it too.
                for (Class<?> c = o.getClass(); f == null; c = c.getSuperclass()) {
                    try {
                        f = c.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        if (c.getSuperclass() == null) throw e;
                    }
                }
                // Private fields need setAccessible before they can be read.
                f.setAccessible(true);
                o = f.get(o);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
