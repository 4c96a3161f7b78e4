package com.brisara.client;

/**
 * Frames of the Unicom reader protocol, as ConnectedThread.parseUnicomFrame reads them: eight 0x55,
 * 0x04, the length (2 bytes, low first) of bytes 11 up to the checksum, two reserved bytes, the
 * command (byte 13; a reply has its result in byte 14), the data, the XOR of bytes 8 up to the
 * checksum, and an end byte. The parser keeps the frame up to the checksum and checks it with
 * is_checksum_ok when the end byte arrives.
 */
public final class BtUnicomProto {

	static final byte FRAME_END = 0x0D;

	public static byte[] FormatDownLinkData(byte cmd, byte[] data) {
		int n = (data == null) ? 0 : data.length;
		// len counts the two reserved bytes, the command, the data and the checksum. With no data
		// len is 4, the frame is 16 bytes, the checksum sits at 14 and the end byte at 15.
		int len = 3 + n + 1;
		byte[] frame = new byte[11 + len + 1];
		for (int i = 0; i < 8; i++) {
			frame[i] = 0x55;
		}
		frame[8] = 0x04;
		frame[9] = (byte) len;
		frame[10] = (byte) (len >> 8);
		frame[13] = cmd;
		if (n > 0) {
			System.arraycopy(data, 0, frame, 14, n);
		}
		// The checksum must be written after the data, since it covers bytes 8 up to the byte
		// before it.
		frame[10 + len] = checksum(frame, len);
		frame[11 + len] = FRAME_END;
		return frame;
	}

	/**
	 * Only the XOR is checked; the eight 0x55, the 0x04 and the end byte are not.
	 */
	public static boolean is_checksum_ok(byte[] frame) {
		if (frame == null || frame.length < 11) {
			return false;
		}
		int len = (frame[9] & 0xFF) + ((frame[10] & 0xFF) << 8);
		// Rejects a length whose checksum position would fall past the end of the array.
		if (len < 1 || 10 + len >= frame.length) {
			return false;
		}
		return checksum(frame, len) == frame[10 + len];
	}

	private static byte checksum(byte[] frame, int len) {
		byte sum = 0;
		for (int i = 8; i < 10 + len; i++) {
			sum ^= frame[i];
		}
		return sum;
	}
}
