package com.brisara.tools;

public final class ByteUtils {

	/** Upper-case hex, bytes separated by one space ("A5 A5 01"); "" for null. */
	public static String formatData(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(data[i] & 0x0F, 16)));
		}
		return sb.toString();
	}
}
