package devices.cyrelio;

import com.cyrelio.sdk.utils.ThreeDes;

import idcard.IdCardText;

import java.util.Arrays;

/**
 * An ID card as the SDK's reader clients reach it: its text (256 bytes UCS-2LE, fixed fields)
 * and photo (1024 bytes) are kept 3DES-encrypted under KEY, known only to the decoding server.
 * APDUs: 00 88 00 00 08 <challenge> = internal authenticate (answers the encrypted challenge),
 * 80 B0 <offset> <Le> = read. Each answer is data, SW1 SW2 and a byte XOR of both.
 */
public class IdCard {
	public static final byte[] KEY = "test-card-key-0123456789".getBytes();
	public final byte[] text;
	public final byte[] photo = new byte[1024];
	final byte[] file;
	/** Set to answer with this SW (e.g. 0x6A82) instead. */
	public volatile int failSw;

	public IdCard(String name, String nation, String address, String idNo, String start, String end) {
		text = IdCardText.of(name, "1", nation, idNo.substring(6, 14), address, idNo, "测试市公安局", start, end);
		for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 7);
		byte[] plain = Arrays.copyOf(text, 1280);
		System.arraycopy(photo, 0, plain, 256, 1024);
		file = ThreeDes.encryptMode(KEY, plain);
	}

	/** Length of the APDU at the start of buf, -1 while incomplete. */
	static int apduLength(byte[] buf, int len) {
		if (len < 5) return -1;
		int n = buf[1] == (byte) 0x88 ? 5 + (buf[4] & 0xFF) : 5;
		return len >= n ? n : -1;
	}

	public byte[] answer(byte[] apdu) {
		if (failSw != 0) return response(new byte[0], failSw);
		if (apdu.length == 13 && apdu[1] == (byte) 0x88) {
			return response(ThreeDes.encryptMode(KEY, Arrays.copyOfRange(apdu, 5, 13)), 0x9000);
		}
		if (apdu.length == 5 && apdu[0] == (byte) 0x80 && apdu[1] == (byte) 0xB0) {
			int off = (apdu[2] & 0xFF) << 8 | apdu[3] & 0xFF;
			int le = apdu[4] & 0xFF;
			if (off + le <= file.length) return response(Arrays.copyOfRange(file, off, off + le), 0x9000);
			return response(new byte[0], 0x6B00);
		}
		return response(new byte[0], 0x6D00);
	}

	public static byte[] response(byte[] data, int sw) {
		byte[] r = Arrays.copyOf(data, data.length + 3);
		r[data.length] = (byte) (sw >> 8);
		r[data.length + 1] = (byte) sw;
		r[r.length - 1] = xor(r, 0, r.length - 1);
		return r;
	}

	static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++) x ^= b[i];
		return x;
	}
}
