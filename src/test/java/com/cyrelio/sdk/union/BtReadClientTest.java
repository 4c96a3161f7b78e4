package com.cyrelio.sdk.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyrelio.sdk.IDCardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;

import devices.cyrelio.CardReader;
import devices.cyrelio.DecodingServer;
import devices.cyrelio.IdCard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtReadClientTest {

	@Test
	public void readsIdCardOverFramedLink() throws Exception {
		read(new byte[0]);
	}

	/** A sync-marked frame that the link's first, 3-byte header cannot hold is passed over, and the read goes on. */
	@Test
	public void shortHeaderFrameBeforeTheReadIsPassedOver() throws Exception {
		read(new byte[]{(byte) 0xa5, (byte) 0xa5, 0, 0, 0, 0});
	}

	/** The reader goes away while the card is read: the read ends at once with 187, the link lost. */
	@Test
	public void linkLostDuringTheReadEndsIt() throws Exception {
		BtReadClient client = BtReadClient.getInstance();
		try (DecodingServer server = new DecodingServer("admin", "pw")) {
			final OutputStream fromReader = shadowOf(connect(client, server)).getInputStreamFeeder();
			new Thread(() -> { // the reader's last byte, then it is gone
				try {
					Thread.sleep(300);
					fromReader.write(0xFF);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).start();
			long start = System.currentTimeMillis();
			assertEquals(187, client.readCard().retCode);
			assertTrue(System.currentTimeMillis() - start < 10000);
		} finally {
			client.disconnectBt();
			client.disconnect();
		}
	}

	/** Connects, lets the reader thread take these bytes first, then reads the card. */
	private static void read(byte[] before) throws Exception {
		BtReadClient client = BtReadClient.getInstance();
		try (DecodingServer server = new DecodingServer("admin", "pw")) {
			BluetoothSocket socket = connect(client, server);
			shadowOf(socket).getInputStreamFeeder().write(before);
			while (socket.getInputStream().available() > 0) Thread.sleep(10);
			Thread.sleep(100);
			CardReader reader = new CardReader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(),
					new IdCard("王五", "02", "广州市测试区示例街3号", "440101197807078888", "20190909", "20390909"), 0);

			IDCardItem item = client.readCard();
			assertEquals(1, item.retCode);
			assertEquals("王五", item.partyName);
			assertEquals("440101197807078888", item.certNumber);
			assertEquals("蒙古", item.nation);
			reader.shutdown();
		} finally {
			client.disconnectBt();
			client.disconnect();
		}
	}

	/** Links the client to its decoding server and to a bonded reader; the link's socket. */
	private static BluetoothSocket connect(BtReadClient client, DecodingServer server) throws Exception {
		assertEquals(0, client.init(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port, "admin", "pw"));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setName("KR200");
		assertTrue(client.connectBt(device));
		Field f = BtReadClient.class.getDeclaredField("socket");
		f.setAccessible(true);
		return (BluetoothSocket) f.get(client);
	}
}
