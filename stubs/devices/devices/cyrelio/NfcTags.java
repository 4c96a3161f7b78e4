package devices.cyrelio;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/**
 * The phone's NFC service for one ID card held to it: a Tag (NFC-B) whose transceive the card
 * answers. After remove() the tag is lost.
 */
public class NfcTags {
	private volatile boolean removed;

	public void remove() {
		removed = true;
	}

	public Tag tagFor(final IdCard card) {
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
				(proxy, m, a) -> {
					switch (m.getName()) {
						case "transceive":
							return removed ? new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
									: new TransceiveResult(TransceiveResult.RESULT_SUCCESS, card.answer((byte[]) a[1]));
						case "isPresent":
							return !removed;
						case "isTagUpToDate":
							return true;
						case "getMaxTransceiveLength":
							return 253;
						case "getTechList":
							return new int[]{TagTechnology.NFC_B};
						default:
							Class<?> r = m.getReturnType();
							return r == int.class ? 0 : r == boolean.class ? Boolean.FALSE : null;
					}
				});
		Bundle extras = new Bundle();
		extras.putByteArray("appdata", new byte[4]);
		extras.putByteArray("protinfo", new byte[3]);
		Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B}, new Bundle[]{extras}, 1, 0L, service);
		// Robolectric's connect() only flags the tech object; the service would mark the tag connected
		tag.setConnectedTechnology(TagTechnology.NFC_B);
		return tag;
	}
}
