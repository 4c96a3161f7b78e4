/*
 * Drives RennevikJniReader end to end inside Robolectric. Each test gets a decode server and a
 * simulated reader device holding sample ID-card text, IMSI and ICCID, and connects the JNI reader
 * to that device. Card reads are asynchronous: they arrive as Messages on a main-looper Handler,
 * and awaitResult takes them off in arrival order. SIM reads and writes are synchronous and return
 * a response code. The after-method disconnects the reader before closing the server. Tests that
 * break a reader's link call connectReader again to get a fresh reader before the next read.
 */
package com.rennevik.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rennevik.RennevikDecodeServer;
import com.rennevik.RennevikReaderDevice;
import com.rennevik.message.CardMessage;
import com.unicom.zing.qrgo.Backend;

import idcard.IdCardText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // QRGApplication is not in the build yet
public class RennevikJniReaderTest {
    /**
     * Bluetooth address the simulated reader is created with; each connectReader builds a new
     * reader on this same address.
     */
    private static final String MAC = "8C:DE:52:11:22:33";
    /**
     * Filled on the main looper by the Handler and drained from the front by awaitResult, so
     * results are checked in the order the reader posted them.
     */
    private final List<Message> results = new ArrayList<>();
    private RennevikReaderDevice reader;
    private RennevikDecodeServer server;
    private RennevikJniReader jni;

    @Before
    public void connect() throws Exception {
        server = new RennevikDecodeServer();
        // as BtRennevikReader does: device type 0x11, a Handler for the results, ConnectDevice
        jni = new RennevikJniReader(RuntimeEnvironment.getApplication(), 0x11, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns and its what and obj would be lost.
                results.add(Message.obtain(msg));
            }
        });
        connectReader();
    }

    /** A reader on a fresh link (Robolectric has one socket, and a closed one stays closed). */
    private void connectReader() throws Exception {
        ShadowBluetoothDevice.reset();
        RennevikSystemService.ReleaseDefaultControl();
        reader = new RennevikReaderDevice(MAC);
        // ID text the reader answers with; the sex and nation fields are the codes "2" and "03",
        // which the card test expects back as the text 女 and 回.
        reader.text = IdCardText.of("李四", "2", "03", "19851120", "宁夏银川市兴庆区解放东街8号", "640104198511200026",
                "银川市公安局兴庆分局", "20200601", "20400601");
        reader.imsi = "460019876543210";
        reader.iccid = "89860112345678901234";
        reader.start();
        // Connecting must succeed in setup, so a failed connection fails here rather than at a
        // later read.
        assertTrue(jni.ConnectDevice(reader.device));
    }

    @After
    public void disconnect() throws Exception {
        jni.DisconnectDevice();
        server.close();
    }

    /**
     * Waits through Backend.until for the Handler to queue a message, then removes the oldest,
     * checks its what (3 after an ID-card read, 1 after a SIM read in these tests) and returns its
     * CardMessage payload.
     */
    private CardMessage awaitResult(int what) {
        Backend.until(() -> !results.isEmpty());
        Message m = results.remove(0);
        assertEquals(what, m.what);
        return (CardMessage) m.obj;
    }

    @Test
    public void readsIdCardThroughTheDecodingServer() throws Exception {
        // The read goes through the decode server on the loopback address and its port; the answer
        // arrives later as message 3, with code 255 on success.
        jni.readIdCard("127.0.0.1", server.port());
        CardMessage card = awaitResult(3);
        assertEquals(255, card.code);
        assertTrue(card.isMessageUseful);
        assertEquals("李四", card.mName.trim());
        assertEquals("女", card.mMale);
        assertEquals("回", card.mNative);
        assertEquals("19851120", card.mBirthday);
        assertEquals("宁夏银川市兴庆区解放东街8号", card.mAddr.trim());
        assertEquals("640104198511200026", card.mCode);
        assertEquals("银川市公安局兴庆分局", card.mDepartment.trim());
        // The two validity fields come back joined by a double dash.
        assertEquals("20200601--20400601", card.mValidDate);
        assertNull(card.mPhoto); // the photo decoder has no licence files
    }

    @Test
    public void readsAndWritesTheSim() throws Exception {
        jni.readSimCard();
        CardMessage sim = awaitResult(1);
        assertEquals(0, sim.code);
        assertEquals(1, sim.cardType);
        assertEquals("89860112345678901234", sim.cardICCID);

        // Writes are synchronous: an 11-digit number returns 0 and leaves an SMS record on the
        // reader, whose tail the next line checks.
        assertEquals(0, jni.writeSimCardInternal("460015555555555", "13800100500").respCode);
        assertTrue(reader.smsRecord, reader.smsRecord.endsWith("0891683108100005F0FFFFFFFFFF"));
        // The same write with a 10-digit number, one digit short, is refused with 30012.
        assertEquals(30012, jni.writeSimCardInternal("460015555555555", "1380010050").respCode);
    }

    @Test
    public void readerErrorsComeBackAsCodes() throws Exception {
        reader.imsi = null;
        // With no IMSI on the reader, the synchronous SIM read reports 30001.
        assertEquals(30001, jni.readSimCardInternal().respCode);
        reader.corrupt = true; // the link drops answers with a wrong checksum
        jni.readIdCard("127.0.0.1", server.port());
        // Dropped answers give 40001; the reader is then replaced, because its link is left
        // unusable.
        assertEquals(40001, awaitResult(3).code);
        connectReader();
        // A reader with no ID text gives a different code, 40002.
        reader.text = null;
        jni.readIdCard("127.0.0.1", server.port());
        assertEquals(40002, awaitResult(3).code);
        connectReader();
        reader.mute = true;
        jni.readIdCard("127.0.0.1", server.port());
        // A silent reader gives the same 40001 as a link that drops answers.
        assertEquals(40001, awaitResult(3).code);
    }
}
