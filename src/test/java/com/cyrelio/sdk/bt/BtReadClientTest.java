/*
 * Tests the singleton Bluetooth client. Setup logs it into a local decoding server and connects it
 * to a bonded shadow device. It then takes the client's private socket by reflection and attaches
 * a simulated card reader to that socket's shadow streams. Because the client instance is shared,
 * teardown must drop both the Bluetooth link and the server session before stopping the reader and
 * the server.
 */
package com.cyrelio.sdk.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.IDCardItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import devices.cyrelio.CardReader;
import devices.cyrelio.DecodingServer;
import devices.cyrelio.IdCard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtReadClientTest {
	private DecodingServer server;
	private CardReader reader;
	private final BtReadClient client = BtReadClient.getInstance();

	@Before
	public void connect() throws Exception {
		server = new DecodingServer("admin", "pw");
		// A return of 0 means the client logged into the decoding server with these credentials.
		assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "pw"));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must be enabled and the device bonded before connectBt is called.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		assertTrue(client.connectBt(device));
		// The test reaches the private field by its name "socket", so renaming that field breaks
		// this setup.
		Field f = BtReadClient.class.getDeclaredField("socket");
		f.setAccessible(true);
		BluetoothSocket socket = (BluetoothSocket) f.get(client);
		// The reader reads what the client writes to the socket's sink and feeds its answers into
		// the client's input.
		reader = new CardReader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
				new IdCard("张三", "01", "北京市东城区测试路1号", "110101199001011234", "20200101", "20400101"), 0);
	}

	@After
	public void close() throws Exception {
		client.disconnectBt();
		client.disconnect();
		reader.shutdown();
		server.close();
	}

	@Test
	public void readsIdCardThroughServer() {
		IDCardItem item = client.readCertWithBlocking();
		// For this client a retCode of 1 means success; nation code "01" decodes to 汉.
		assertEquals(1, item.retCode);
		assertEquals("张三", item.partyName);
		assertEquals("110101199001011234", item.certNumber);
		assertEquals("北京市东城区测试路1号", item.certAddress);
		assertEquals("20200101", item.effDate);
		assertEquals("20400101", item.expDate);
		assertEquals("汉", item.nation);
		assertNotNull(item.picBitmap);
	}

	@Test
	public void readsAndWritesSimCard() {
		assertEquals("89860112345678901234", client.readICCID());
		byte[] state = new byte[1], imsi2G = new byte[15], len2G = new byte[1], imsi3G = new byte[15], len3G = new byte[1];
		// The state byte is 0 before a write and 1 after one, and the 3G buffer then holds len3G
		// bytes of the written IMSI.
		assertEquals(1, client.ReadIMSI((byte) 3, state, imsi2G, len2G, imsi3G, len3G));
		assertEquals(0, state[0]);
		assertEquals(1, client.WriteIMSI("460011234567890".getBytes(), "460011234567890".getBytes()));
		client.WriteSMSC("+8613800100500", (byte) 1);
		assertEquals("+8613800100500", reader.smsc);
		assertEquals(1, client.ReadIMSI((byte) 3, state, imsi2G, len2G, imsi3G, len3G));
		assertEquals(1, state[0]);
		assertEquals("460011234567890", new String(imsi3G, 0, len3G[0]));
	}

	@Test
	public void readerErrorsAndSilence() {
		reader.card.failSw = 0x6A82;
		// When the card answers with status word 6A82, the read ends with 209.
		assertEquals(209, client.readCertWithBlocking().retCode);
		reader.corrupt = true;
		// A garbled reply and a refused command both make readICCID return null.
		assertNull(client.readICCID());
		reader.corrupt = false;
		reader.failStatus = 0x6A;
		assertNull(client.readICCID());
		// WriteIMSI returns the reader's failure status itself, 0x6A here.
		assertEquals(0x6A, client.WriteIMSI(new byte[15], new byte[15]));
		reader.mute = true;
		// A silent reader makes ReadIMSI return 188.
		assertEquals(188, client.ReadIMSI((byte) 3, new byte[1], new byte[15], new byte[1], new byte[15], new byte[1]));
	}
}
