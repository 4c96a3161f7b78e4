/*
 * Picks one tag technology and reuses that choice for connect, every transceive and close, so
 * exactly one connection is open while the commands run.
 */
package com.sylaza.mobile.common.nfc.util;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Parcelable;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * NFC卡读取：把指令集(名称 -> 十六进制指令)依次发给卡片。
 * 结果含卡号"id"、每条指令名称下的十六进制应答，以及"isOk"("true"/"false")和"msg"；
 * IsoDep卡的应答须以9000结尾，遇到失败的指令即停止。卡片不支持IsoDep/NfcF/NfcV时返回null。
 */
public final class CardManager {

	public static IData load(Parcelable parcelable, IData cmds) throws IOException {
		Tag tag = (Tag) parcelable;
		// IsoDep is tried first, NfcF only when IsoDep is absent, and NfcV only when both are
		// absent.
		IsoDep isoDep = IsoDep.get(tag);
		NfcF nfcF = isoDep == null ? NfcF.get(tag) : null;
		NfcV nfcV = isoDep == null && nfcF == null ? NfcV.get(tag) : null;
		if (isoDep == null && nfcF == null && nfcV == null) {
			return null;
		}
		IData result = new DataMap();
		result.put("id", toHex(tag.getId()));
		String failed = null;
		if (isoDep != null) {
			isoDep.connect();
		} else if (nfcF != null) {
			nfcF.connect();
		} else {
			nfcV.connect();
		}
		try {
			// Commands are sent in the iteration order of cmds, and each response is stored under
			// its command name.
			for (Map.Entry<String, Object> cmd : cmds.entrySet()) {
				byte[] apdu = toBytes(String.valueOf(cmd.getValue()));
				byte[] resp = isoDep != null ? isoDep.transceive(apdu)
						: nfcF != null ? nfcF.transceive(apdu) : nfcV.transceive(apdu);
				String hex = toHex(resp);
				result.put(cmd.getKey(), hex);
				if (isoDep != null && !hex.endsWith("9000")) {
					// Only the last four hex digits go into the message: a response ending in 6A82
					// for command "select" gives "select返回6A82". Responses shorter than four
					// digits are kept whole.
					failed = cmd.getKey() + "返回" + (hex.length() >= 4 ? hex.substring(hex.length() - 4) : hex);
					break;
				}
			}
		} finally {
			if (isoDep != null) {
				isoDep.close();
			} else if (nfcF != null) {
				nfcF.close();
			} else {
				nfcV.close();
			}
		}
		result.put("isOk", String.valueOf(failed == null));
		result.put("msg", failed == null ? "读卡成功" : failed);
		return result;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] toBytes(String hex) {
		String s = hex.replace(" ", "");
		// Spaces are stripped first, so "00 A4" gives {0x00, 0xA4}; with an odd digit count the
		// last digit is ignored, because length / 2 rounds down.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
