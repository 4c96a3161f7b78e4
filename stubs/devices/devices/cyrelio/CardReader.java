package devices.cyrelio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in of the ID-card/SIM reader at the other end of the Bluetooth, serial or USB link. From
 * the host come card APDUs (answered by the card in a B frame: header, 2-byte length, answer)
 * (bare, or in a B frame) and reader commands in A frames (header, length, command, XOR; the reply has the same form with
 * command, status 0x90 or an error code, data). 0xFF bytes (wake-up) are skipped. With packet 64
 * (USB) every host write is a 64-byte packet holding one message, and replies are padded to
 * whole packets.
 */
public class CardReader extends Thread {
	static final byte[] A = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
	static final byte[] B = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x68};
	private final InputStream in;
	private final OutputStream out;
	private final int packet;
	public final IdCard card;
	public String deviceInfo = "KR100_V1.23_H2.0";
	public String iccid = "89860112345678901234";
	public String imsi;
	public String smsc;
	public final java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();
	/** Answers nothing at all. */
	public volatile boolean mute;
	/** Reader commands answered with this status instead (0 = work normally). */
	public volatile int failStatus;
	/** Reader replies go out with a wrong checksum. */
	public volatile boolean corrupt;
	private volatile boolean running = true;

	public CardReader(InputStream fromHost, OutputStream toHost, IdCard card, int packet) {
		this.in = fromHost;
		this.out = toHost;
		this.card = card;
		this.packet = packet;
		setDaemon(true);
		start();
	}

	public void shutdown() {
		running = false;
	}

	@Override
	public void run() {
		byte[] buf = new byte[8192];
		int len = 0;
		while (running) {
			try {
				// polled: a host write without flush would otherwise wait for the pipe's 1 s poll
				int n = Math.min(in.available(), buf.length - len);
				if (n <= 0) {
					Thread.sleep(2);
					continue;
				}
				n = in.read(buf, len, n);
				len += n;
				while (len > 0) {
					int skip = 0;
					while (skip < len && buf[skip] == (byte) 0xFF) skip++;
					System.arraycopy(buf, skip, buf, 0, len - skip);
					len -= skip;
					int used = messageLength(buf, len);
					if (used < 0) break;
					byte[] reply = answer(Arrays.copyOf(buf, used));
					if (packet > 0) used = Math.max(used, (len / packet) * packet);
					System.arraycopy(buf, used, buf, 0, len - used);
					len -= used;
					if (reply != null && !mute) send(reply);
				}
			} catch (IOException e) {
				running = false;
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static int messageLength(byte[] buf, int len) {
		if (len >= 5 && (Arrays.equals(A, Arrays.copyOf(buf, 5)) || Arrays.equals(B, Arrays.copyOf(buf, 5)))) {
			if (len < 7) return -1;
			int n = 7 + ((buf[5] & 0xFF) << 8 | buf[6] & 0xFF);
			return len >= n ? n : -1;
		}
		return IdCard.apduLength(buf, len);
	}

	private void send(byte[] reply) throws IOException {
		if (packet > 0) {
			int total = reply.length + packet - reply.length % packet;
			reply = Arrays.copyOf(reply, total);
		}
		out.write(reply);
		out.flush();
	}

	byte[] answer(byte[] msg) {
		if (Arrays.equals(B, Arrays.copyOf(msg, 5))) return frame(B, card.answer(Arrays.copyOfRange(msg, 7, msg.length)));
		if (!Arrays.equals(A, Arrays.copyOf(msg, 5))) return frame(B, card.answer(msg));
		byte[] cmd = Arrays.copyOfRange(msg, 7, msg.length - 1);
		if (IdCard.xor(msg, 5, msg.length - 1) != msg[msg.length - 1]) return reply(cmd, 0x41, new byte[0]);
		if (failStatus != 0) return reply(cmd, failStatus, new byte[0]);
		int c = (cmd[0] & 0xFF) << 8 | cmd[1] & 0xFF;
		switch (c) {
			case 0x1001:
				return reply(cmd, 0x90, deviceInfo.getBytes());
			case 0x2001: {
				byte[] plain = DecodingServer.concat(new byte[]{1, 0, 4, 0}, card.text);
				return reply(cmd, 0x90, DecodingServer.concat(plain, card.photo));
			}
			case 0x3001:
				return reply(cmd, 0x90, iccid.getBytes());
			case 0x3002: {
				byte[] d = new byte[33];
				d[0] = (byte) (imsi == null ? 0 : 1);
				if (imsi != null) {
					d[1] = d[17] = 15;
					System.arraycopy(imsi.getBytes(), 0, d, 2, 15);
					System.arraycopy(imsi.getBytes(), 0, d, 18, 15);
				}
				return reply(cmd, 0x90, d);
			}
			case 0x3003:
				imsi = new String(cmd, 2, 15);
				return reply(cmd, 0x90, new byte[0]);
			case 0x3004:
				smsc = new String(cmd, 3, cmd.length - 3);
				return reply(cmd, 0x90, new byte[0]);
			case 0x4001:
				firmware.write(cmd, 4, cmd.length - 5);
				return reply(cmd, 0x90, new byte[0]);
			default:
				return reply(cmd, 0x6D, new byte[0]);
		}
	}

	private byte[] reply(byte[] cmd, int status, byte[] data) {
		byte[] body = DecodingServer.concat(new byte[]{cmd[0], cmd[1], (byte) status}, data);
		byte[] f = frame(A, Arrays.copyOf(body, body.length + 1));
		f[f.length - 1] = (byte) (IdCard.xor(f, 5, f.length - 1) ^ (corrupt ? 1 : 0));
		return f;
	}

	private static byte[] frame(byte[] header, byte[] body) {
		byte[] f = Arrays.copyOf(header, 7 + body.length);
		f[5] = (byte) (body.length >> 8);
		f[6] = (byte) body.length;
		System.arraycopy(body, 0, f, 7, body.length);
		return f;
	}
}
