/*
 * Uses an Android NFC-B tag as the reader transport. init derives serialNumber and extraKey from
 * the phone's IMEI, then logs in to the logon server and blocks until the reply decides ready.
 * connect opens the tag only for NFC-B. NFC-A and Mifare tags just record cardType and stay
 * unconnected, so exchange, which runs only for type B, returns null for them. transceive calls
 * exchange directly.
 */
package evdezo.ht30x.v3;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import device.ht30x.Constant;

import evdezo.cc.util.AppConfig;
import evdezo.cc.util.HexUtil;
import evdezo.cc.util.HttpPoster;

public class NfcReader extends SppBaseReader {

    private static String TAG = "HTBFCReader";
    private boolean connected = false;
    private Object lock2 = new Object();
    private NfcB nfc = null;

    private int cardType = Constant.NFC_TYPEB;

    public NfcReader() {
        // Starting serial number; init replaces it.
        serialNumber = "123456789012";
    }

    @Override
    public void init(Context context, Handler handler) {
        super.init(context, handler);
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei != null && !imei.isEmpty()) {
            // For IMEI 123456789012345, substring(7, 14) is 8901234 and the serial becomes
            // N8901234. An IMEI shorter than 14 characters throws here.
            extraKey = imei;
            serialNumber = "N" + extraKey.substring(7, 14);
        } else {
            serialNumber = "NFC";
        }
        // Runs after extraKey is set, so the did field carries the IMEI when one was found.
        login(AppConfig.nfcUserName, AppConfig.nfcPassword);
    }

    @Override
    public boolean connect(Object device) {
        connected = false;
        Tag tag = (Tag)device;
        // Only the first entry of the tech list decides the type. device must be a Tag or the cast
        // throws.
        if (tag.getTechList()[0].contains("NfcB")) {
            cardType = Constant.NFC_TYPEB;
            nfc = NfcB.get(tag);
            if (nfc != null) {
                try {
                    nfc.connect();
                    connected = nfc.isConnected();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (tag.getTechList()[0].contains("NfcA")) {
            cardType = Constant.NFC_TYPEA;
        } else if (tag.getTechList()[0].contains("Mifare")) {
            cardType = Constant.NFC_TYPEMifare;
        }
        return connected;
    }

    @Override
    public void disconnect() {
        if (nfc != null ) {
            try {
                nfc.close();
                // State is cleared only when close succeeds; on IOException nfc stays set.
                connected = false;
                nfc = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected byte[] exchange(byte[] request) {
        byte[] response = null;
        if (cardType == Constant.NFC_TYPEB && nfc != null) {
            if (nfc.isConnected()) {
                try {
                    if (AppConfig.DEBUG)
                        Log.d(TAG, ">>" + HexUtil.bytesToHex(request));
                    byte[] recv = nfc.transceive(request);
                    if (AppConfig.DEBUG)
                        Log.d(TAG, "<<" + HexUtil.bytesToHex(recv));
                    // drop replies with 0x69 in the third-to-last byte, strip the last byte
                    if (recv != null && recv.length > 2 && recv[recv.length - 3] != 0x69) {
                        // A 6-byte reply becomes its first 5 bytes. A reply of 2 bytes or fewer
                        // gives null.
                        response = new byte[recv.length - 1];
                        System.arraycopy(recv, 0, response, 0, recv.length - 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (response == null)
            Log.d(TAG, "NFC recv is null!!!");
        return response;
    }

    @Override
    public boolean isConnected() {
        // True only for an open NFC-B connection, since NFC-A and Mifare tags never set nfc.
        return nfc != null && nfc.isConnected() ?  nfc.isConnected() : false;
    }

    @Override
    protected boolean isValidResponse(byte[] response) {
        return false;
    }

    @Override
    protected byte[] receiveFrame() {
        return null;
    }

    @Override
    public byte[] transceive(byte[] commRawBytes) {
        return exchange(commRawBytes);
    }

    /**
     * Posts uid, upwd and did to the logon server. The post runs on a new thread that this method
     * then joins, so init waits for the reply. ready is set only when the message field equals
     * success; any other reply, or a parse IOException, leaves it unchanged.
     */
    private void login(final String userId, final String passwd) {
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("uid" , userId) ;
        paramMap.put("upwd" , passwd) ;
        paramMap.put("did", extraKey);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpPoster.postForm(AppConfig.logonServer + "/samsys/deviceLogon.action", paramMap) ;
                Log.d(TAG, result);
                ObjectMapper mapper = new ObjectMapper();
                try{
                    JsonNode node = mapper.readTree(result);
                    String status = node.path("message").asText();
                    Log.d(TAG, status);
                    if (status.equals("success"))
                        ready = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
