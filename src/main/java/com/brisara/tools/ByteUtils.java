package com.brisara.tools;

import evdezo.cc.util.HexUtil;

public final class ByteUtils {

	/** Upper-case hex, bytes separated by one space ("A5 A5 01"); "" for null. */
	public static String formatData(byte[] data) {
		// The lookahead keeps a space from being added after the last pair.
		return HexUtil.bytesToHex(data).replaceAll("(..)(?!$)", "$1 ");
	}
}
