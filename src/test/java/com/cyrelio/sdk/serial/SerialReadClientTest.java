/*
 * Tests the singleton serial client over a simulated serial line, where a card reader answers on
 * the line's two streams and the port is opened at its device path at 115200 baud. The tests read
 * a card both without and through a decoding server, update the reader's firmware from a firmware
 * server, and check the error codes for a refusing reader and a closed port. Teardown closes the
 * port and the server session before stopping the reader and the line.
 */
package com.cyrelio.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyrelio.sdk.IDCardItem;
import com.unicom.zing.qrgo.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devices.cyrelio.CardReader;
import devices.cyrelio.DecodingServer;
import devices.cyrelio.FirmwareServer;
import devices.cyrelio.IdCard;
import idcard.SerialLine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialReadClientTest {
	private final SerialReadClient client = SerialReadClient.getInstance();
	private SerialLine line;
	private CardReader reader;

	@Before
	public void open() throws Exception {
		line = new SerialLine();
		reader = new CardReader(line.fromHost(), line.toHost(),
				new IdCard("赵六", "01", "成都市测试区样板巷4号", "510101200012120011", "20210606", "20310606"), 0);
		assertEquals(0, client.openSerialPort(line.path, 115200));
	}

	@After
	public void close() {
		// The method name is used as the client spells it.
		client.closeSerailPort();
		client.disconnect();
		reader.shutdown();
		line.close();
	}

	@Test
	public void readsIdCardWithAndWithoutServer() throws Exception {
		// The local read needs no server login; readCardWithSync runs only after init has
		// succeeded.
		IDCardItem local = client.readCardWithoutNet();
		assertEquals(1, local.retCode);
		assertEquals("赵六", local.partyName);
		assertEquals("510101200012120011", local.certNumber);
		try (DecodingServer server = new DecodingServer("admin", "pw")) {
			assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "pw"));
			IDCardItem item = client.readCardWithSync();
			assertEquals(1, item.retCode);
			assertEquals("成都市测试区样板巷4号", item.certAddress);
			assertEquals("20310606", item.expDate);
		}
	}

	@Test
	public void updatesReaderFirmware() throws Exception {
		byte[] firmware = new byte[2500];
		// Each byte is i*31 cut to 8 bits, so the pattern repeats every 256 bytes and is not
		// uniform.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 31);
		final int[] result = {0};
		// The handler records the code of each message the client posts on the main looper, and
		// Backend.until waits until a code arrives.
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		};
		try (FirmwareServer server = new FirmwareServer(124, firmware)) {
			client.checkUpdate(RuntimeEnvironment.getApplication(), caller);
			Backend.until(() -> result[0] != 0);
		}
		// The last posted code must be 4099, and the reader must have received exactly the served
		// firmware bytes.
		assertEquals(4099, result[0]);
		assertArrayEquals(firmware, reader.firmware.toByteArray());
	}

	@Test
	public void readerErrorAndClosedPort() {
		reader.failStatus = 0x41;
		// A failure status from the reader comes back as the retCode itself.
		assertEquals(0x41, client.readCardWithoutNet().retCode);
		client.closeSerailPort();
		// Once the port is closed, both kinds of read give 225.
		assertEquals(225, client.readCardWithoutNet().retCode);
		assertEquals(225, client.readCardWithSync().retCode);
	}
}
