/*
 * Hashes text encoded as UTF-8 with MD5 and returns 32 lowercase hex digits.
 */
package com.sylaza.mobile.util.cipher;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public final class MD5 {

	/**
	 * UTF-8文本的MD5，小写十六进制
	 */
	public static String hexDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The OR with 0x100 keeps a leading zero: byte 0x0A becomes "10a", and
				// substring(1) leaves "0a".
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
