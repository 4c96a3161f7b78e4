package evdezo.ht30x.v3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import evdezo.cc.util.HexUtil;

/**
 * Device stand-in: an HT30x reader with an ID card and a SIM on it. It answers the frames of
 * SppBaseReader (device info, ID-card read, and the SIM commands as HT303Reader sends them: ICCID by
 * the version command, IMSI file and SMS centre written by the MAC-key and authorize commands) with
 * the card and SIM its caller gives it, over any byte streams.
 */
public class Ht30xDevice {
    public String module = "HT303B", firmware = "3.1.0", samId = "05.01-20201231-0001";
    /** the card text (256 bytes, see idcard.IdCardText) and WLT photo; null text: no card on the reader */
    public byte[] text, photo = new byte[SppBaseReader.PHOTO_LEN];
    /** the SIM: ICCID (null: no SIM), IMSI file (hex) and SMS centre as written */
    public volatile String iccid, imsi, smsc;
    /** answers every command with this error code when not 0 */
    public int error;
    /** answers nothing */
    public boolean mute;
    /** ms between the 256-byte pieces of a reply on serve's stream (0: the stream paces itself) */
    public int pause = 10;
    private volatile boolean stopped;

    /** The reply to one request frame, or null for none. */
    public byte[] answer(byte[] req) {
        int end = requestEnd(req);
        if (mute || end == 0 || req[end - 1] != SppBaseReader.checksum(req, end - 1))
            return null;
        int cmd = req[1];
        if (error != 0)
            return refuse(cmd, error);
        if (cmd == SppBaseReader.CMD_DEVICE_INFO)
            return reply(cmd, (module + "," + firmware + "," + samId).getBytes());
        if (iccid != null && cmd == SppBaseReader.CMD_VERSION)
            return reply(cmd, iccid.getBytes());
        if (iccid != null && cmd == SppBaseReader.CMD_MAC_KEY) {
            imsi = HexUtil.bytesToHex(Arrays.copyOfRange(req, 3, end - 1));
            return reply(cmd, new byte[0]);
        }
        if (iccid != null && cmd == SppBaseReader.CMD_AUTHORIZE) {
            smsc = new String(req, 3, end - 4);
            return reply(cmd, new byte[0]);
        }
        if (cmd != SppBaseReader.CMD_READ_CARD)
            return refuse(cmd, 0x7F);
        if (text == null)
            return refuse(cmd, 0x41);
        byte[] f = new byte[SppBaseReader.CARD_FRAME];
        f[0] = 0x7F;
        f[1] = (byte) cmd;
        System.arraycopy(text, 0, f, SppBaseReader.TEXT_AT, text.length);
        System.arraycopy(photo, 0, f, SppBaseReader.PHOTO_AT, photo.length);
        f[f.length - 1] = SppBaseReader.checksum(f, f.length - 1);
        return f;
    }

    /** the length of the request frame at the start of f, or 0 (requests all carry their length) */
    private static int requestEnd(byte[] f) {
        return f.length >= 4 && f[0] == 0x7F && f[2] != 0 && 3 + (f[2] & 0xFF) <= f.length ? 3 + (f[2] & 0xFF) : 0;
    }

    private static byte[] reply(int cmd, byte[] data) {
        byte[] d = new byte[data.length + 1];
        System.arraycopy(data, 0, d, 1, data.length);
        return SppBaseReader.frame(cmd, d);
    }

    private static byte[] refuse(int cmd, int code) {
        return SppBaseReader.frame(cmd | 0x80, new byte[]{(byte) code});
    }

    /** Answers the frames read from in on out, on its own thread, until stop(). */
    public void serve(final InputStream in, final OutputStream out) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                int n = 0;
                while (!stopped) {
                    try {
                        int r = in.read(buf, n, buf.length - n);
                        if (r < 0)
                            return;
                        n += r;
                        while (n > 0 && buf[0] != 0x7F)
                            System.arraycopy(buf, 1, buf, 0, --n);
                        int end = requestEnd(Arrays.copyOf(buf, n));
                        if (end > 0) {
                            byte[] reply = answer(Arrays.copyOf(buf, end));
                            System.arraycopy(buf, end, buf, 0, n -= end);
                            // in pieces, as a serial link brings them; a piped stream
                            // (Robolectric's socket) would stall a second when it fills up
                            for (int i = 0; reply != null && i < reply.length; i += 256) {
                                out.write(reply, i, Math.min(256, reply.length - i));
                                out.flush();
                                sleep(pause);
                            }
                        }
                    } catch (IOException e) {
                        // a piped stream whose last writer thread ended: wait for the next one
                        sleep(20);
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Answers over GATT: takes each request the host wrote (Robolectric keeps the last written
     * bytes) and notifies the reply on the notify characteristic in 20-byte pieces.
     */
    public void serveGatt(final BluetoothGatt gatt, final BluetoothGattCharacteristic notify) {
        final ShadowBluetoothGatt host = Shadow.extract(gatt);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] last = null;
                while (!stopped) {
                    byte[] req = host.getLatestWrittenBytes();
                    if (req == last) {
                        sleep(2);
                        continue;
                    }
                    last = req;
                    byte[] reply = req == null ? null : answer(req);
                    for (int i = 0; reply != null && i < reply.length; i += 20) {
                        notify.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
                        host.getGattCallback().onCharacteristicChanged(gatt, notify);
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
    }

    private static void sleep(int ms) {
        try {
            if (ms > 0)
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
