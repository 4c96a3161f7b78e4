package com.cyrelio.sdk.utils;

import java.io.UnsupportedEncodingException;

public final class ByteUtils {
	private ByteUtils() {
	}

	/** Hex dump for the logs, e.g. "AA 96 69". */
	public static String formatData(byte[] data) {
		if (data == null) return "";
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (byte b : data) sb.append(String.format("%02X ", b & 0xFF));
		return sb.toString().trim();
	}

	public static byte[] getBytes(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
