/*
 * Tests the Bluetooth reader client against a simulated reader device at a fixed address. Before
 * each test the static link state is cleared, the device is started with card text, and the client
 * is built, given a callback and connected, in that order. The tests check the decoded card
 * fields, the encrypted read and its Triple-DES sealed base info, the SIM IMSI read, and the
 * result codes for a reader that garbles, refuses, stays silent or is disconnected.
 */
package com.brisara.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.brisara.BrisaraReaderDevice;
import com.brisara.bluetooth.BT;

import idcard.IdCardText;
import idcard.SppDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // QRGApplication is not in the build yet
public class BtReaderClientTest {
    private static final String MAC = "00:15:83:0C:BF:EB";
    private BrisaraReaderDevice reader;
    private BtReaderClient client;
    private final boolean[] linked = new boolean[1];

    @Before
    public void connect() throws Exception {
        // Both values are static and outlive a test, so each test clears them to begin with no
        // link.
        BT.mBT = null;
        BtReaderClient.is_bt_connect = false;
        reader = new BrisaraReaderDevice(MAC);
        // The fields in order: name, sex code, nation code, birth date, address, ID number,
        // issuing office, and the start and end of validity.
        reader.text = IdCardText.of("张三", "1", "01", "19900307", "北京市西城区金融大街21号", "110102199003071234",
                "北京市公安局西城分局", "20150101", "20350101");
        reader.start();
        // as BtAirNetInActivity does: client, callback, connectBt
        client = new BtReaderClient(RuntimeEnvironment.getApplication());
        // The callback writes the link state into a one-element array, because the anonymous class
        // cannot assign to a local variable.
        client.setCallBack(new IClientCallBack() {
            public void onIddataHandle(IdCardItem idCardItem) {}

            public void onBtState(boolean connected) {
                linked[0] = connected;
            }
        });
        // Each test needs a successful connect, and the callback must already have reported the
        // link as up.
        assertTrue(client.connectBt(MAC));
        assertTrue(linked[0]);
    }

    @After
    public void disconnect() {
        // The client is stopped after each test so that the next test's connect begins fresh.
        client.stop();
    }

    @Test
    public void readsIdCard() {
        IdCardItem card = client.readIDCard();
        assertEquals(0, card.result_code);
        assertEquals("张三", card.name.trim());
        // Sex code "1" maps to 男 and nation code "01" maps to 汉.
        assertEquals("男", card.getSexStr(card.sex_code));
        assertEquals("汉", card.getNationStr(card.nation_code));
        // The birth date 19900307 is split into year, month and day, giving 1990-03-07.
        assertEquals("1990-03-07", card.birth_year + "-" + card.birth_month + "-" + card.birth_day);
        assertEquals("北京市西城区金融大街21号", card.address.trim());
        assertEquals("110102199003071234", card.id_num);
        assertEquals("20150101-20350101", card.useful_s_date + "-" + card.useful_e_date);
        // The photo is decoded into a bitmap 102 pixels wide, and the sampled pixel must have the
        // grey of the simulated photo.
        assertEquals(102, card.picBitmap.getWidth());
        assertEquals(Color.rgb(0xB0, 0xB0, 0xB0), card.picBitmap.getPixel(50, 60));

        // a nation code beyond the table (97: foreign-born) comes back as the code itself
        reader.text = IdCardText.of("李四", "2", "97", "19850512", "北京市东城区", "110101198505121234",
                "北京市公安局东城分局", "20100101", "20300101");
        card = client.readIDCard();
        assertEquals(0, card.result_code);
        assertEquals("97", card.getNationStr(card.nation_code));
    }

    @Test
    public void readsEncryptedCardAndSealsItsBaseInfoWithTheCardKey() throws Exception {
        IdCardItemTelecom card = client.readIDCardS();
        assertTrue(card.is_valid);
        assertEquals("北京市公安局西城分局", card.sign_office.trim());
        assertEquals("2035", card.useful_e_date_year);
        // baseInfo: the card's fields as XML, Triple-DES with the key the reader sent (K1 K2 K1)
        byte[] key = Arrays.copyOf(reader.desKey, 24);
        // Arrays.copyOf pads the 16-byte key to 24 bytes, and this copy fills bytes 16 to 23 with
        // bytes 0 to 7.
        System.arraycopy(reader.desKey, 0, key, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        // With NoPadding, the sealed data must be a whole number of 8-byte blocks or doFinal
        // throws.
        String xml = new String(c.doFinal(SppDevice.bytes(card.baseInfo)), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<idNum>110102199003071234</idNum>"));
    }

    @Test
    public void readsImsiOfTheSim() {
        reader.imsi = "460011234567890";
        byte[] result = new byte[1], imsi = new byte[18], imsiLen = new byte[1];
        // On success ReadIMSI returns 1 and fills all 18 bytes: a 3-byte prefix followed by the
        // 15-digit IMSI.
        assertEquals(1, client.ReadIMSI((byte) 0, result, imsi, imsiLen, new byte[18], new byte[1]));
        assertEquals("809460011234567890", new String(imsi, StandardCharsets.US_ASCII));
        reader.imsi = null;
        // When the reader has no IMSI, the call returns 2.
        assertEquals(2, client.ReadIMSI((byte) 0, result, imsi, imsiLen, new byte[18], new byte[1]));
    }

    @Test
    public void readerThatRefusesOrIsSilentOrGarbledOrGoneGivesErrorCodes() {
        reader.corrupt = true; // a reply whose checksum is wrong is dropped: the handshake fails
        assertEquals(2, client.readIDCard().result_code);
        reader.corrupt = false;
        // A handshake answered with 1 also yields result code 2.
        reader.handshakeResult = 1;
        assertEquals(2, client.readIDCard().result_code);
        reader.handshakeResult = 0;
        // A silent reader yields 2 for both the plain read and the encrypted read.
        reader.mute = true;
        assertEquals(2, client.readIDCard().result_code);
        assertEquals(2, client.readIDCardS().result_code);
        client.disconnectBt();
        assertFalse(linked[0]);
        // Once the link is gone, the callback has reported false and a read returns 3 instead of
        // 2.
        assertEquals(3, client.readIDCard().result_code);
    }
}
