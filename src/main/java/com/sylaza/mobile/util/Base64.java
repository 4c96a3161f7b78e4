/*
 * Encodes bytes with the platform Base64 using NO_WRAP, which gives a single line with no line
 * breaks.
 */
package com.sylaza.mobile.util;

/**
 * Base64编码(不换行)
 */
public final class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
