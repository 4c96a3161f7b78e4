package com.brisara.client;

import evdezo.cc.util.HexUtil;

import java.nio.charset.Charset;

/**
 * Frames of the reader's own protocol, as ConnectedThread.parseFrame reads them: 0xA5 0xA5, a
 * sequence byte, the command, the data length (2 bytes, high first), the data and the XOR of every
 * byte from the sequence byte to the end of the data.
 */
final class BtReaderProto {

	/**
	 * Shared by all frames; only its low 8 bits are sent, so the sequence byte wraps from 255 to
	 * 0.
	 */
	private static int sequence = 0;

	/**
	 * synchronized so two threads never take the same sequence byte. The frame is 7 bytes plus the
	 * data; 3 data bytes give 10.
	 */
	static synchronized byte[] FormatDownLinkData(byte cmd, byte[] data) {
		int len = (data == null) ? 0 : data.length;
		byte[] frame = new byte[7 + len];
		frame[0] = (byte) 0xA5;
		frame[1] = (byte) 0xA5;
		frame[2] = (byte) sequence++;
		frame[3] = cmd;
		frame[4] = (byte) (len >> 8);
		frame[5] = (byte) len;
		if (len > 0) {
			System.arraycopy(data, 0, frame, 6, len);
		}
		byte checksum = 0;
		for (int i = 2; i < 6 + len; i++) {
			checksum ^= frame[i];
		}
		frame[6 + len] = checksum;
		return frame;
	}

	static String bytesToHexString(byte[] b) {
		return HexUtil.bytesToHex(b);
	}

	static String bytesToASCString(byte[] b) {
		// trim also drops trailing NUL padding, since it removes every char up to ' '.
		return new String(b, Charset.forName("US-ASCII")).trim();
	}
}
