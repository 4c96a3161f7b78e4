package com.cyrelio.sdk;

import android.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * Result of a card read. retCode 1 = read, 2 = no answer yet, otherwise an error code (see
 * utils.CardCode).
 */
public class IDCardItem {
	public int retCode;
	public String partyName;
	public String certNumber;
	public String effDate;
	public String expDate;
	public String certAddress;
	public String nation;
	public Bitmap picBitmap;

	public IDCardItem(int retCode) {
		this.retCode = retCode;
	}

	public IDCardItem(byte retCode) {
		this(retCode & 0xFF);
	}

	/**
	 * A read card: command (2), status 0x90, text length (2), photo length (2), the card's text
	 * (UCS-2LE, fixed fields) and its photo (WLT). Other replies (too short for the text) give 63.
	 */
	public IDCardItem(byte[] raw) {
		int textLen = raw.length < 7 ? 0 : (raw[3] & 0xFF) << 8 | raw[4] & 0xFF;
		if (textLen < 220 || raw.length < 7 + textLen) {
			retCode = 63;
			return;
		}
		retCode = 1;
		String text = new String(raw, 7, textLen, Charset.forName("UTF-16LE"));
		partyName = text.substring(0, 15).trim();
		nation = text.substring(16, 18);
		certAddress = text.substring(26, 61).trim();
		certNumber = text.substring(61, 79).trim();
		effDate = text.substring(94, 102);
		expDate = text.substring(102, 110).trim();
	}
}
