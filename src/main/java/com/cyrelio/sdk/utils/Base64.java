/*
 * Decodes Base64 with Android's decoder, rethrowing malformed input as an IOException.
 */
package com.cyrelio.sdk.utils;

import java.io.IOException;

public final class Base64 {
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
