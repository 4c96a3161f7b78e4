package com.cyrelio.sdk.union;

import java.io.InputStream;
import java.util.Properties;

/**
 * 3DES device keys by reader model, read from /assets/kaer_keys.properties (model = Base64 of
 * the 24-byte key). The table is the reader maker's data and is not shipped with the app.
 */
public class Keys {

	public static class BaseKey {
		private final byte[] key;

		BaseKey(byte[] key) {
			this.key = key;
		}

		public byte[] getKey() {
			return key;
		}
	}

	public static class KeyFactory {
		private final Properties table = new Properties();

		public KeyFactory() {
			try (InputStream in = Keys.class.getResourceAsStream("/assets/kaer_keys.properties")) {
				// With the file missing the table stays empty, and every getKey returns null.
				if (in != null) table.load(in);
			} catch (Exception e) {
				// Drops any half-loaded entries, so a broken file gives no keys rather than some.
				table.clear();
			}
		}

		/** null for a model with no key. */
		public BaseKey getKey(String deviceType) {
			String k = table.getProperty(deviceType);
			if (k == null) return null;
			byte[] key = android.util.Base64.decode(k, android.util.Base64.DEFAULT);
			// Only 24-byte keys pass, the size the 3DES calls here take.
			return key.length == 24 ? new BaseKey(key) : null;
		}
	}
}
