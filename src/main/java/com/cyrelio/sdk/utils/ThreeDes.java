package com.cyrelio.sdk.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 3DES (24-byte key, ECB) over data the caller has padded to 8 bytes; null when it fails. */
public final class ThreeDes {
	private ThreeDes() {
	}

	public static byte[] encryptMode(byte[] key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptMode(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "DESede"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			LogUtils.e("3DES " + e.getMessage());
			return null;
		}
	}
}
