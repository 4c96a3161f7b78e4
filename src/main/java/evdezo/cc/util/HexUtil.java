/*
 * Converts between byte arrays and uppercase hex text, and logs a leading range of bytes as hex
 * when debugging is on.
 */
package evdezo.cc.util;

import android.util.Log;

public class HexUtil {

	/**
	 * Null or empty input gives null. Otherwise each pair of characters becomes one byte and an
	 * odd trailing character is ignored, so "0a1" becomes {0x0A}.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] data = null;
		if (hex != null && !hex.isEmpty()) {

			hex =hex.toUpperCase();
			int len = hex.length() / 2;
			data = new byte[len];
			char[] hexChars=hex.toCharArray();
			for (int i = 0; i < len; i++)
			{
				int pos = i * 2;
				int d=charToNibble(hexChars[pos])<<4|charToNibble(hexChars[pos+1]);
				data[i]=(byte)d;
			}
		}
		return data;
	}
	
	/**
	 * Returns the character's position in the uppercase digit string, which is why hexToBytes
	 * upper-cases its input first.
	 */
	private static byte charToNibble(char ch) {
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}

	/**
	 * 字节数组转16进制字符串
	 * 
	 * @param bytes
	 *            需要进行转换的byte字节数组
	 * @return String 转换后的Hex字符串
	 */
	public static final String bytesToHex(byte[] bytes) {
		if (bytes == null) return "";
		StringBuffer md5str = new StringBuffer(bytes.length);
		// 把数组每一字节换成16进制连成字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			// Masking makes the byte unsigned, so -1 becomes 255 and prints as FF rather than a
			// sign-extended value.
			digital = bytes[i] & 0xff;
			String hex = Integer.toHexString(digital);
			// Pads single digits, so 5 gives 05 and every byte takes exactly two characters.
			if (hex.length() < 2) md5str.append(0);
			md5str.append(hex.toUpperCase());
		}
		return md5str.toString();
	}
	
	public static void logBytes(String prefix, byte[] data, int len) {
		if (AppConfig.DEBUG) {
			// len must not exceed data.length or arraycopy throws; only the first len bytes are
			// logged.
			byte[] key = new byte[len];
			System.arraycopy(data, 0, key, 0, len);
			Log.d("LogArr", prefix + HexUtil.bytesToHex(key));
		}
	}
}
