/*
 * Hex dumps for logs and string-to-bytes conversion for the SDK.
 */
package com.cyrelio.sdk.utils;

import java.io.UnsupportedEncodingException;

public final class ByteUtils {
	/** Hex dump for the logs, e.g. "AA 96 69". */
	public static String formatData(byte[] data) {
		return com.brisara.tools.ByteUtils.formatData(data);
	}

	public static byte[] getBytes(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset.
			return s.getBytes();
		}
	}
}
