// Stand-in for the Senter reader SDK's cn.com.senter.mediator.BluetoothReader (ID card and SIM
// reader over Bluetooth). It talks to the reader through SppLink; the decoding server it is
// given is kept but never contacted.
package cn.com.senter.mediator;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

public class BluetoothReader {
    private final SppLink link = new SppLink();
    private String serverAddress;
    private int serverPort;

    public BluetoothReader(Handler handler, Context context) {
    }

    public boolean registerBlueCard(String mac) {
        return link.open(mac);
    }

    public void unRegisterBlueCard() {
        link.close();
    }

    public int readSimICCID(byte[] iccid) {
        return link.readIccid(iccid);
    }

    public boolean writeSimCard(String imsi, String smsNo) {
        return link.writeSim(imsi, smsNo);
    }

    /** A JSON IdentityCardZ, or an error code: "-2" when the reader does not answer. */
    public String readCard_Sync() {
        try {
            return link.readIdCard();
        } catch (IOException e) {
            return "-2";
        }
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
}
