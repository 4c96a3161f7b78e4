package devices.cyrelio;

import com.cyrelio.sdk.utils.ThreeDes;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in of the decoding server the reader clients log in to (KaerReadClient.init), on
 * 127.0.0.1. Messages both ways: type, 2-byte length, payload. 'L' user\npassword -> status
 * (0 or 4), seed. 'S' -> state 1 + authenticate APDU. 'D' card answer in a B frame -> next
 * state: 7 + expected answer + the read APDUs (Base64, comma-separated), 8.. per file block,
 * 27 + the decoded card; 0 + code on a fault. It checks the card with IdCard.KEY and decrypts
 * its files with it.
 */
public class DecodingServer implements Closeable {
	static final int BLOCKS = 20;
	private final ServerSocket serverSocket;
	public final int port;
	private final String user;
	private final String password;

	public DecodingServer(String user, String password) throws IOException {
		this(user, password, 0);
	}

	/** On the given port (0: any free one). */
	public DecodingServer(String user, String password, int listen) throws IOException {
		this.user = user;
		this.password = password;
		serverSocket = new ServerSocket(listen, 5, InetAddress.getByName("127.0.0.1"));
		port = serverSocket.getLocalPort();
		new Thread("decoding-server") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						new Thread() {
							@Override
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
	}

	private void serve(Socket s) {
		Session session = new Session();
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int type = in.readUnsignedByte();
				byte[] p = new byte[in.readUnsignedShort()];
				in.readFully(p);
				byte[] r;
				if (type == 'L') {
					r = new String(p, "UTF-8").equals(user + "\n" + password) ? new byte[]{0, 1} : new byte[]{4, 0};
				} else if (type == 'S') {
					session = new Session();
					session.started = true;
					new SecureRandom().nextBytes(session.challenge);
					r = concat(new byte[]{1, 0x00, (byte) 0x88, 0, 0, 8}, session.challenge);
				} else {
					r = step(p, session);
				}
				out.writeByte(type);
				out.writeShort(r.length);
				out.write(r);
				out.flush();
			}
		} catch (IOException e) {
			// client gone
		}
	}

	private static class Session {
		final byte[] challenge = new byte[8];
		boolean started;
		boolean authenticated;
		final ByteArrayOutputStream files = new ByteArrayOutputStream();
	}

	private static byte[] step(byte[] frame, Session s) {
		byte[] b = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x68};
		if (frame.length < 10 || !Arrays.equals(b, Arrays.copyOf(frame, 5))
				|| ((frame[5] & 0xFF) << 8 | frame[6] & 0xFF) != frame.length - 7
				|| IdCard.xor(frame, 7, frame.length - 1) != frame[frame.length - 1]) {
			return new byte[]{0, 63};
		}
		byte[] body = Arrays.copyOfRange(frame, 7, frame.length);
		int sw = (body[body.length - 3] & 0xFF) << 8 | body[body.length - 2] & 0xFF;
		byte[] data = Arrays.copyOf(body, body.length - 3);
		if (sw >> 8 == 0x61) return new byte[]{3};
		if (!s.started || sw != 0x9000) return new byte[]{0, (byte) 209};
		if (!s.authenticated) {
			if (!Arrays.equals(data, ThreeDes.encryptMode(IdCard.KEY, s.challenge))) return new byte[]{0, (byte) 192};
			s.authenticated = true;
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < BLOCKS; i++) {
				byte[] read = {(byte) 0x80, (byte) 0xB0, (byte) (i * 64 >> 8), (byte) (i * 64), 64};
				list.append(i == 0 ? "" : ",").append(android.util.Base64.encodeToString(read, android.util.Base64.NO_WRAP));
			}
			return concat(concat(new byte[]{7, (byte) body.length}, body), list.toString().getBytes());
		}
		s.files.write(data, 0, data.length);
		int blocks = s.files.size() / 64;
		if (blocks < BLOCKS) return new byte[]{(byte) (7 + blocks)};
		byte[] plain = ThreeDes.decryptMode(IdCard.KEY, s.files.toByteArray());
		return concat(new byte[]{(byte) (7 + BLOCKS), 0x20, 0x01, (byte) 0x90, 1, 0, 4, 0}, plain);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}
}
