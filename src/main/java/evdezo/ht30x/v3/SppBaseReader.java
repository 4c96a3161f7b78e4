package evdezo.ht30x.v3;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import com.brisara.client.IdCardItem;

import device.ht30x.DeviceInfo;
import device.ht30x.IDCardInfo;
import evdezo.cc.ht30x.CardReader;
import evdezo.cc.util.HexUtil;

/**
 * The HT30x command set, common to all transports; the subclasses move the frames.
 *
 * A frame is 0x7F, command, length, data, checksum: the length counts the data and the checksum,
 * the checksum is the XOR of command, length and data. The first data byte of a reply is its
 * status, 0 for success; a failed command is answered with bit 7 of the command set and the error
 * code as status. The ID-card reply (command 0x10) does not fit a length byte and is always
 * CARD_FRAME bytes: status, card text, photo, fingerprint and further card data, checksum.
 */
public abstract class SppBaseReader implements CardReader {

    private static final String TAG = "HTBaseReader";

    /**
     * A refused reply carries the command with bit 7 set, e.g. 0x90 for CMD_READ_CARD, so it is
     * measured by its length byte, not CARD_FRAME.
     */
    static final int CMD_DEVICE_INFO = 0x01, CMD_VERSION = 0x02, CMD_DEVICE_NAME = 0x03;
    static final int CMD_READ_CARD = 0x10, CMD_FIND_CARD = 0x11;
    static final int CMD_PASSWORD = 0x20, CMD_AUTHORIZE = 0x21, CMD_MAC_KEY = 0x22, CMD_PARAMETER = 0x23;
    static final int CMD_APDU = 0x30;
    /**
     * Too long for a length byte, so frameEnd uses this fixed size for every 0x10 reply.
     */
    static final int CARD_FRAME = 2629;
    /** within the ID-card reply: card text (UTF-16LE), WLT photo, fingerprint */
    static final int TEXT_AT = 4, TEXT_LEN = 256, PHOTO_AT = TEXT_AT + TEXT_LEN, PHOTO_LEN = 1024;

    protected Context context;
    protected Handler handler;
    protected String serialNumber;
    protected String extraKey;
    /** the reader answered (or, for NFC, the device logon succeeded) */
    protected boolean ready;
    /** 0, -1 after a failed connection, or the error code of the last refused command */
    protected int status;
    /**
     * Held from sending a request until its reply frame is read, so one thread's reply cannot be
     * taken by another's request.
     */
    protected final Object lock = new Object();
    private DeviceInfo info;

    @Override
    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        ready = false;
    }

    @Override
    public void reset() {
        ready = false;
        info = null;
        status = 0;
    }

    /** Sends a request and waits for its reply frame. */
    protected byte[] exchange(byte[] request) {
        // A request that cannot be written gives null, which command treats as a bad reply.
        return isValidResponse(request) ? receiveFrame() : null;
    }

    /** Writes the request to the transport. */
    protected abstract boolean isValidResponse(byte[] cmd);

    /** One reply frame from the transport, or null. */
    protected abstract byte[] receiveFrame();

    static byte[] frame(int cmd, byte[] data) {
        // The length byte holds data plus one, so data may be at most 254 bytes. For example, cmd
        // 0x02 with no data gives 7F 02 01 03, where 03 = 02 ^ 01.
        byte[] f = new byte[data.length + 4];
        f[0] = 0x7F;
        f[1] = (byte) cmd;
        f[2] = (byte) (data.length + 1);
        System.arraycopy(data, 0, f, 3, data.length);
        f[f.length - 1] = checksum(f, f.length - 1);
        return f;
    }

    static byte checksum(byte[] f, int end) {
        byte x = 0;
        // Starts at 1 because the 0x7F start byte is not part of the checksum.
        for (int i = 1; i < end; i++)
            x ^= f[i];
        return x;
    }

    /** The length of the frame at the start of f, or 0 if f holds no whole frame. */
    static int frameEnd(byte[] f) {
        if (f == null || f.length < 4 || f[0] != 0x7F)
            return 0;
        // For example, length byte 5 gives an 8-byte frame: 7F, command, length, 4 data bytes and
        // the checksum.
        int end = f[1] == CMD_READ_CARD ? CARD_FRAME : 3 + (f[2] & 0xFF);
        // Extra bytes past the frame are ignored, and a buffer shorter than the frame gives 0.
        return end >= 4 && end <= f.length ? end : 0;
    }

    /** Sends a command; the data of its reply after the status, or null. */
    protected byte[] command(int cmd, byte[] data) {
        byte[] reply;
        synchronized (lock) {
            reply = exchange(frame(cmd, data));
        }
        int end = frameEnd(reply);
        // Below 5 bytes there is no status byte. A null or partial reply also ends here, because
        // frameEnd gives 0.
        if (end < 5 || reply[end - 1] != checksum(reply, end - 1)) {
            Log.d(TAG, "bad reply to " + cmd + ": " + HexUtil.bytesToHex(reply));
            return null;
        }
        // A refusal echoes the command with bit 7 set, so it fails the first test. Either way,
        // status keeps the reply's status byte.
        if (reply[1] != (byte) cmd || reply[3] != 0) {
            status = reply[3] & 0xFF;
            Log.d(TAG, "command " + cmd + " refused: " + status);
            return null;
        }
        // Drops the start, command, length, status and checksum bytes; the 8-byte frame above
        // yields 3 bytes.
        return Arrays.copyOfRange(reply, 4, end - 1);
    }

    private String text(int cmd, byte[] data) {
        byte[] reply = command(cmd, data);
        return reply == null ? null : utf8(reply);
    }

    private static String utf8(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the reader for its model, firmware and SAM id (comma-separated). */
    @Override
    public DeviceInfo getDeviceInfo() {
        String s = text(CMD_DEVICE_INFO, new byte[0]);
        if (s == null)
            return null;
        // A limit of -1 keeps trailing empty fields: "M,F," gives three fields, the last one
        // empty.
        String[] w = s.split(",", -1);
        DeviceInfo d = new DeviceInfo();
        d.module = w[0];
        d.firmware = w.length > 1 ? w[1] : "";
        d.samId = w.length > 2 ? w[2] : "";
        // Cached, so getFirmwareVersion and getSamId ask the reader only until one call succeeds;
        // reset clears it.
        info = d;
        ready = true;
        return d;
    }

    @Override
    public String getFirmwareVersion() {
        DeviceInfo d = info != null ? info : getDeviceInfo();
        return d == null ? null : d.firmware;
    }

    @Override
    public String getSamId() {
        DeviceInfo d = info != null ? info : getDeviceInfo();
        return d == null ? null : d.samId;
    }

    @Override
    public String getVersion() {
        return text(CMD_VERSION, new byte[0]);
    }

    @Override
    public String getDeviceName() {
        return text(CMD_DEVICE_NAME, new byte[0]);
    }

    @Override
    public boolean checkPassword(String pwd) {
        return command(CMD_PASSWORD, bytes(pwd)) != null;
    }

    @Override
    public boolean authorize(String password) {
        return command(CMD_AUTHORIZE, bytes(password)) != null;
    }

    @Override
    public boolean setMacKey(String hexstr) {
        byte[] key = HexUtil.hexToBytes(hexstr);
        // When hexToBytes gives null, nothing is sent.
        return key != null && command(CMD_MAC_KEY, key) != null;
    }

    /** Hands a setting to the reader: the value (2 bytes, high first), then the name. */
    @Override
    public void setParameter(String name, int value) {
        if (name == null)
            return;
        byte[] n = bytes(name);
        byte[] data = new byte[n.length + 2];
        // Only the low 16 bits are sent: 300 goes out as 01 2C.
        data[0] = (byte) (value >> 8);
        data[1] = (byte) value;
        System.arraycopy(n, 0, data, 2, n.length);
        command(CMD_PARAMETER, data);
    }

    @Override
    public boolean isReaderOpen() {
        return ready && isConnected();
    }

    @Override
    public boolean isCardInserted() {
        // A refusal or a missing reply both count as no card.
        return command(CMD_FIND_CARD, new byte[0]) != null;
    }

    /** Passes an APDU to the card in the reader and returns its answer. */
    @Override
    public byte[] transceive(byte[] cmdBytes) {
        return command(CMD_APDU, cmdBytes);
    }

    @Override
    public IDCardInfo readIdCard() {
        byte[] data = command(CMD_READ_CARD, new byte[0]);
        if (data == null)
            return null;
        // This data starts after the status, so frame offsets shift down by 4: the text starts at
        // 0 and the photo at 256.
        IdCardItem item = new IdCardItem(data, TEXT_AT - 4);
        IDCardInfo card = new IDCardInfo();
        System.arraycopy(data, TEXT_AT - 4, card.arrdata, 0, TEXT_LEN);
        card.name = item.name.trim();
        card.sex = item.getSexStr(item.sex_code);
        try {
            // If getNationStr throws for this code, the raw code is kept.
            card.ethnicity = item.getNationStr(item.nation_code);
        } catch (RuntimeException e) {
            card.ethnicity = item.nation_code;
        }
        card.birth = item.birth_year + item.birth_month + item.birth_day;
        card.address = item.address.trim();
        card.cardNo = item.id_num.trim();
        card.authority = item.sign_office.trim();
        card.periodbegin = item.useful_s_date.trim();
        card.periodend = item.useful_e_date.trim();
        card.period = dotted(card.periodbegin) + "-" + dotted(card.periodend);
        card.photoWLT = HexUtil.bytesToHex(Arrays.copyOfRange(data, PHOTO_AT - 4, PHOTO_AT - 4 + PHOTO_LEN));
        return card;
    }

    /** 20200101 -> 2020.01.01; anything else (长期) as it is */
    private static String dotted(String d) {
        return d.matches("\\d{8}") ? d.substring(0, 4) + "." + d.substring(4, 6) + "." + d.substring(6) : d;
    }
}
