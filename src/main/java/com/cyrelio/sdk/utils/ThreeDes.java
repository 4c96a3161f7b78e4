package com.cyrelio.sdk.utils;

import com.brisara.client.DesEncrypted;

/** 3DES (24-byte key, ECB) over data the caller has padded to 8 bytes; null when it fails. */
public final class ThreeDes {
	/**
	 * Hands straight on to DesEncrypted, so both share one cipher setup and its null-on-failure
	 * rule.
	 */
	public static byte[] encryptMode(byte[] key, byte[] data) {
		return DesEncrypted.encryptMode(key, data);
	}

	public static byte[] decryptMode(byte[] key, byte[] data) {
		return DesEncrypted.decryptMode(key, data);
	}
}
