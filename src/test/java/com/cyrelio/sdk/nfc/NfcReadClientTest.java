/*
 * Tests the singleton NFC client. Init logs into a local decoding server, and each read is handed
 * an intent that carries a simulated tag holding the card. The fault test covers a wrong intent
 * action, a tag removed before the read, a read with no server session, and logins that succeed,
 * are refused, or reach no server, each checked through its result code and the reported link
 * state.
 */
package com.cyrelio.sdk.nfc;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.OnClientCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.cyrelio.DecodingServer;
import devices.cyrelio.IdCard;
import devices.cyrelio.NfcTags;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcReadClientTest {
	private DecodingServer server;
	/**
	 * The instance is shared across tests, so teardown clears its callback and session.
	 */
	private final NfcReadClient client = NfcReadClient.getInstance();
	private final NfcTags nfc = new NfcTags();
	private final IdCard card = new IdCard("李四", "03", "上海市测试区样例路2号", "310101198502023456", "20180305", "长期");

	@Before
	public void login() throws Exception {
		server = new DecodingServer("admin", "pw");
		assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "pw"));
	}

	@After
	public void close() throws Exception {
		client.setClientCallback(null);
		client.disconnect();
		server.close();
	}

	private Intent discovered() {
		// Only this action together with the tag extra is treated as a card read; the extra comes
		// from the simulated tag.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfc.tagFor(card));
	}

	@Test
	public void readsIdCardFromTag() {
		IDCardItem item = client.readCardWithIntent(discovered());
		assertEquals(1, item.retCode);
		assertEquals("李四", item.partyName);
		assertEquals("310101198502023456", item.certNumber);
		assertEquals("上海市测试区样例路2号", item.certAddress);
		assertEquals("20180305", item.effDate);
		// An expiry that is not a date comes back unchanged.
		assertEquals("长期", item.expDate);
	}

	/** Wrong intent, lost tag, no server session; logins refused, accepted and to a server that is gone, as the link state tells them. */
	@Test
	public void readAndLoginFaults() throws Exception {
		// An intent with any other action gives 210.
		assertEquals(210, client.readCardWithIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)).retCode);
		Intent intent = discovered();
		nfc.remove();
		// The intent is built first and the tag is removed afterwards, so the read loses the tag
		// and gives 209.
		assertEquals(209, client.readCardWithIntent(intent).retCode);
		client.disconnect();
		// With no server session the read gives 3.
		assertEquals(3, client.readCardWithIntent(discovered()).retCode);
		final List<Integer> link = new ArrayList<>();
		client.setClientCallback(new OnClientCallback() {
			public void preExcute(long waitTime) {
			}

			public void updateProgress(int progress) {
			}

			public void onConnectChange(int status) {
				link.add(status);
			}
		});
		assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "pw"));
		assertEquals(4, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "wrong"));
		server.close();
		// Not the closed server's port: a free port of the ephemeral range may meet its own connect.
		assertEquals(3, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", 1, "admin", "pw"));
		// A good login reports 1, while a refused login (returning 4) and an unreachable server
		// (returning 3) each report 0.
		assertEquals(Arrays.asList(1, 0, 0), link);
	}
}
