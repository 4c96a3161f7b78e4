package com.rennevik;

import idcard.SppDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the Rennevik Bluetooth reader with an ID card and a SIM on it. It answers the frames
 * that libJniReader sends through RennevikBlueToothContorl (see stubs/native/JniReader.c):
 * AA AA AA 96 69, length, command, parameter, data, XOR; the answer carries the status bytes
 * 00 00 SW3 (90 ok, 9F card found, 80 no card, 41 no SIM, 10 bad checksum).
 * The SIM holds the IMSI (under 7F20 and 7FF0) and the ICCID (2FE2) and takes the IMSI and the SMS
 * centre record that are written to it.
 */
public class RennevikReaderDevice extends SppDevice {
    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};

    /** The card on the reader (256-byte text, 1024-byte photo); null text: no card. */
    public volatile byte[] text;
    public volatile byte[] photo = new byte[1024];
    /** The SIM: IMSI (15 digits; null: no SIM), ICCID (20 digits), SMS centre record as written. */
    public volatile String imsi;
    public volatile String iccid;
    public volatile String smsRecord;
    /** When set, every answer goes out with a wrong checksum. */
    public volatile boolean corrupt;
    private byte[] imsiFile;
    private String selected = "3F00";

    public RennevikReaderDevice(String mac) throws IOException {
        super(mac);
    }

    @Override
    protected void serve() throws IOException {
        for (int i = 0; i < PREAMBLE.length; i++) {
            if (in.readByte() != PREAMBLE[i]) return;
        }
        int len = in.readUnsignedShort();
        byte[] frame = new byte[7 + len];
        System.arraycopy(PREAMBLE, 0, frame, 0, 5);
        frame[5] = (byte) (len >> 8);
        frame[6] = (byte) len;
        in.readFully(frame, 7, len);
        if (mute) return;
        if (len < 3 || xor(frame, 5, frame.length - 1) != frame[frame.length - 1]) {
            reply(0x10);
            return;
        }
        byte[] data = Arrays.copyOfRange(frame, 9, frame.length - 1);
        switch ((frame[7] & 0xFF) << 8 | (frame[8] & 0xFF)) {
            case 0x2001:
                if (text == null) reply(0x80);
                else reply(0x9F, new byte[4]);
                break;
            case 0x2002:
                reply(text == null ? 0x80 : 0x90, new byte[8]);
                break;
            case 0x3001:
                if (text == null) reply(0x41);
                else reply(0x90, new byte[] {1, 0, 4, 0}, text, photo);
                break;
            case 0x4001:
                if (imsi != null && imsiFile == null) imsiFile = swappedBcd("809" + imsi);
                reply(imsi == null ? 0x41 : 0x90);
                break;
            case 0x4002:
                reply(imsi == null ? 0x41 : 0x90, sim(hex(data)));
                break;
            default:
                reply(0x21);
        }
    }

    private byte[] sim(String apdu) {
        String ins = apdu.substring(0, 4);
        if (ins.equals("A0A4")) {
            selected = apdu.substring(10, 14);
            return bytes("9F16");
        }
        if (ins.equals("A0B0")) {
            int n = Integer.parseInt(apdu.substring(8, 10), 16);
            byte[] file = selected.equals("6F07") ? imsiFile : selected.equals("2FE2") ? swappedBcd(iccid) : null;
            if (file == null) return bytes("9404");
            return bytes(hex(Arrays.copyOf(file, n)) + "9000");
        }
        if (ins.equals("A0C0")) return bytes(hex(new byte[Integer.parseInt(apdu.substring(8, 10), 16)]) + "9000");
        if (ins.equals("A0F4")) {
            imsiFile = bytes(apdu.substring(10, 28));
            return bytes("9000");
        }
        if (ins.equals("A0DC")) {
            smsRecord = apdu.substring(10);
            return bytes("9000");
        }
        return bytes("6D00");
    }

    private void reply(int sw3, byte[]... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int len = 3 + 1;
        for (byte[] p : parts) len += p.length;
        b.write(PREAMBLE, 0, 5);
        b.write(len >> 8);
        b.write(len);
        b.write(0);
        b.write(0);
        b.write(sw3);
        for (byte[] p : parts) b.write(p, 0, p.length);
        byte[] r = b.toByteArray();
        out.write(r);
        out.write(xor(r, 5, r.length) ^ (corrupt ? 1 : 0));
        out.flush();
    }
}
