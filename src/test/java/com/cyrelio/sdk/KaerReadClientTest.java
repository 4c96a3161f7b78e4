package com.cyrelio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.cyrelio.DecodingServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KaerReadClientTest {

	/** A transport that hands each A frame's reply straight back, as the reader threads do. */
	static class Loopback extends KaerReadClient {
		int link;
		byte[] sent;
		byte[] answer;
		boolean corrupt;

		@Override
		protected int checkConAvailable(byte[] cmd) {
			return link;
		}

		@Override
		protected void doInBackground(byte[] frame) {
			sent = frame;
			byte[] body = Arrays.copyOf(answer, answer.length + 1);
			byte x = (byte) (body.length >> 8 ^ body.length);
			for (byte b : answer) x ^= b;
			body[answer.length] = (byte) (corrupt ? ~x : x);
			paraseRecvData(body, body.length);
			cancelLatch();
		}
	}

	@Test
	public void readerCommandFramesAndReplies() {
		Loopback c = new Loopback();
		c.answer = new byte[]{0x30, 0x01, (byte) 0x90, '1', '2'};
		assertEquals("12", c.readICCID());
		assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 3, 0x30, 0x01, 0x32}, c.sent);
		c.corrupt = true;
		assertNull(c.readICCID());
		c.corrupt = false;
		c.answer = new byte[]{0x10, 0x01, (byte) 0x90};
		assertNull(c.readICCID());
		c.answer = new byte[]{0x30, 0x03, 0x6A};
		assertEquals(0x6A, c.WriteIMSI(new byte[15], new byte[15]));
		c.link = 186;
		assertEquals(186, c.ReadIMSI((byte) 3, new byte[1], new byte[15], new byte[1], new byte[15], new byte[1]));
	}

	@Test
	public void serverLoginAndFaults() throws Exception {
		Loopback c = new Loopback();
		final List<Integer> states = new ArrayList<>();
		c.setClientCallback(new OnClientCallback() {
			public void preExcute(long waitTime) {
			}

			public void updateProgress(int progress) {
			}

			public void onConnectChange(int status) {
				states.add(status);
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		int port;
		try (DecodingServer server = new DecodingServer("admin", "pw")) {
			port = server.port;
			assertEquals(4, c.init(c, app, "127.0.0.1", port, "admin", "wrong", true));
			assertEquals(0, c.init(c, app, "127.0.0.1", port, "admin", "pw", true));
			assertEquals(0, c.checkReadClientStatus());
			c.handleDataWithCB(null, null);
			assertEquals(63, c.retIDCard.retCode);
			c.handleDataWithCB(null, new byte[]{(byte) 0x90, 0x00, (byte) 0x90});
			assertEquals(209, c.retIDCard.retCode);
		}
		assertEquals(3, c.init(c, app, "127.0.0.1", port, "admin", "pw", true));
		assertEquals(3, c.checkReadClientStatus());
		assertEquals(Arrays.asList(0, 1, 0), states);
	}
}
