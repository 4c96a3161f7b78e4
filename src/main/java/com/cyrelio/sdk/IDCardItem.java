package com.cyrelio.sdk;

import android.graphics.Bitmap;

import com.brisara.client.IdCardItem;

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
		// & 0xFF so a status above 0x7F gives a code from 128 to 255, not a negative one: 0xBC
		// gives 188.
		this(retCode & 0xFF);
	}

	/**
	 * A read card: command (2), status 0x90, text length (2), photo length (2), the card's text
	 * (256 bytes) and its photo (1024), decoded as com.brisara.client.IdCardItem does. Other
	 * replies (too short for text and photo) give 63.
	 */
	public IDCardItem(byte[] raw) {
		// 7 + 256 + 1024 = 1287 bytes at least.
		if (raw.length < 7 + 256 + 1024) {
			retCode = 63;
			return;
		}
		// Text and photo start at offset 7, after command, status and the two lengths.
		IdCardItem card = new IdCardItem(raw, 7);
		retCode = 1;
		partyName = card.name.trim();
		nation = card.getNationStr(card.nation_code);
		certAddress = card.address.trim();
		certNumber = card.id_num.trim();
		effDate = card.useful_s_date;
		expDate = card.useful_e_date.trim();
		picBitmap = card.picBitmap;
	}
}
