/*
 * Tests NfcActivity with tags built by IsoDepCard, whose shadows replace the platform IsoDep and
 * tag technology. Each scan passes the activity a JSON map from command name to hex command,
 * together with the tag. A card map answers each hex command with a fixed hex reply. The activity
 * sends the commands, stores each reply under its name next to the tag id, and returns it all as
 * JSON in NFC_DATA. A refused command ends the read with isOk false and a message; a tag with no
 * supported technology gets a toast and no result.
 */
package com.sylaza.mobile.common.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylaza.mobile.common.nfc.activity.NfcActivity;
import com.sylaza.mobile.devices.IsoDepCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = {IsoDepCard.PlatformIsoDep.class, IsoDepCard.PlatformTagTechnology.class})
public class NfcActivityTest {
    private static final String SELECT = "00A404000E325041592E5359532E4444463031";
    private static final String BALANCE = "805C000204";
    // JSON object naming each command, select and balance; the names become the keys of the
    // result.
    private static final String CMDS = "{\"select\":\"" + SELECT + "\",\"balance\":\"" + BALANCE + "\"}";

    private static Activity scan(Tag tag) {
        // Set before the activity is built, so the activity sees NFC hardware when it starts.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Intent intent = new Intent().putExtra(NfcActivity.CMDS, CMDS).putExtra(NfcAdapter.EXTRA_TAG, tag);
        return Robolectric.buildActivity(NfcActivity.class, intent).setup().get();
    }

    @Test
    public void cardCommandsAreSentAndTheAnswersReturned() {
        Map<String, String> card = new HashMap<String, String>();
        // Keys are the exact command strings the activity sends; each maps to the reply the card
        // gives.
        card.put(SELECT, "6F10840E9000");
        card.put(BALANCE, "000003E89000");
        Activity a = scan(IsoDepCard.tag(new byte[]{0x12, 0x34, 0x56, 0x78}, card));

        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultCode());
        JSONObject data = JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra(NfcActivity.NFC_DATA));
        // The id is the tag's bytes written as hex: {0x12, 0x34, 0x56, 0x78} gives 12345678.
        assertEquals("12345678", data.getString("id"));
        // The reply is stored whole, exactly as the card gave it.
        assertEquals("000003E89000", data.getString("balance"));
        assertEquals("true", data.getString("isOk"));
    }

    @Test
    public void refusedCommandStopsTheReadAndIsReported() {
        Map<String, String> card = new HashMap<String, String>();
        // Only select is answered, with a two-byte reply.
        card.put(SELECT, "6A82");
        Activity a = scan(IsoDepCard.tag(new byte[]{1}, card));

        JSONObject data = JSON.parseObject(shadowOf(a).getResultIntent().getStringExtra(NfcActivity.NFC_DATA));
        assertEquals("false", data.getString("isOk"));
        // The message names the command and quotes its reply; no balance key follows, so the read
        // stopped at select.
        assertEquals("select返回6A82", data.getString("msg"));
        assertFalse(data.containsKey("balance"));
    }

    @Test
    public void tagWithoutSupportedTechIsNotACard() {
        // A mock tag from the shadow offers no supported technology, so the activity stays open
        // with a toast asking to hold the card closer.
        Activity a = scan(ShadowNfcAdapter.createMockTag());
        assertFalse(a.isFinishing());
        assertEquals("没有卡片信息，请将卡片靠近手机后盖尝试重新读取。", ShadowToast.getTextOfLatestToast());
    }
}
