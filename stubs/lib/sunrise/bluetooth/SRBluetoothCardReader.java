// Stand-in for the Sunrise reader SDK's sunrise.bluetooth.SRBluetoothCardReader (ID card and SIM
// reader over Bluetooth). It talks to the reader through the stand-ins' SppLink (protocol there);
// readCard answers through the Handler: what 0 with an IdentityCardZ in obj, else a negative code
// with a description in obj (-2 read failed, -3 timed out, or the reader's own code). The
// decoding server and account it is given are never contacted.
package sunrise.bluetooth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.com.senter.mediator.SppLink;

import com.alibaba.fastjson.JSON;
import com.sunrise.icardreader.model.IdentityCardZ;
import com.sunrise.reader.ReaderManagerService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class SRBluetoothCardReader {
    private final SppLink link = new SppLink();
    private final Handler handler;

    public SRBluetoothCardReader(Handler handler, Activity activity, String server, int port,
                                 String user, String password, String key) {
        this.handler = handler;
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

    /** Reads the ID card on a worker; timeout in seconds. */
    public void readCard(final int timeout) {
        ReaderManagerService.submit(new Runnable() {
            @Override
            public void run() {
                final AtomicBoolean timedOut = new AtomicBoolean();
                Runnable watchdog = new Runnable() {
                    @Override
                    public void run() {
                        timedOut.set(true);
                        link.close();
                    }
                };
                Handler timer = new Handler(Looper.getMainLooper());
                timer.postDelayed(watchdog, timeout * 1000L);
                try {
                    String answer = link.readIdCard();
                    timer.removeCallbacks(watchdog);
                    if (answer.startsWith("{")) {
                        handler.obtainMessage(0, JSON.parseObject(answer, IdentityCardZ.class)).sendToTarget();
                    } else {
                        handler.obtainMessage(Integer.parseInt(answer), "读卡失败(" + answer + ")").sendToTarget();
                    }
                } catch (IOException | NumberFormatException e) {
                    timer.removeCallbacks(watchdog);
                    if (timedOut.get()) {
                        handler.obtainMessage(-3, "读卡超时").sendToTarget();
                    } else {
                        handler.obtainMessage(-2, "读卡失败").sendToTarget();
                    }
                }
            }
        });
    }
}
