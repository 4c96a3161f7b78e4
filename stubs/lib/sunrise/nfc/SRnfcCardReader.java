// Stand-in for the Sunrise reader SDK's sunrise.nfc.SRnfcCardReader (ID card read through the
// phone's NFC). It takes the card in NFC-B reader mode as IsoDep and sends one APDU, READ BINARY
// (00 B0 00 00 00); the card stand-in answers the JSON record of IdentityCardZ (avatar in
// Base64) followed by status 90 00. The result goes to the Handler: what 0 with the
// IdentityCardZ in obj, or -2 with a description. The decoding server is never contacted.
package sunrise.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.sunrise.icardreader.model.IdentityCardZ;
import com.sunrise.reader.ReaderManagerService;

import java.nio.charset.Charset;

public class SRnfcCardReader {
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    private static final byte[] READ_BINARY = {0x00, (byte) 0xB0, 0x00, 0x00, 0x00};

    private final Handler handler;
    private final Activity activity;
    private IsoDep isoDep;

    public SRnfcCardReader(Handler handler, Activity activity, String server, int port,
                           String user, String password, String key) {
        this.handler = handler;
        this.activity = activity;
    }

    /** Turns on reader mode for ID cards; false when the phone has no NFC or it is off. */
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        adapter.enableReaderMode(activity, callback, READER_FLAGS, null);
        return true;
    }

    /** Whether the tag is an ISO-DEP card; if so, it is the one readIDCard reads. */
    public boolean isNFC(Tag tag) {
        isoDep = tag == null ? null : IsoDep.get(tag);
        return isoDep != null;
    }

    public void readIDCard() {
        final IsoDep card = isoDep;
        ReaderManagerService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    card.connect();
                    byte[] answer = card.transceive(READ_BINARY);
                    int n = answer.length;
                    if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0x00) {
                        handler.obtainMessage(-2, "读卡失败").sendToTarget();
                        return;
                    }
                    String json = new String(answer, 0, n - 2, Charset.forName("UTF-8"));
                    handler.obtainMessage(0, JSON.parseObject(json, IdentityCardZ.class)).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(-2, "读卡失败").sendToTarget();
                } finally {
                    try {
                        card.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
