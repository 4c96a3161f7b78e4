package com.brisara;

import idcard.SppDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the brisara Bluetooth ID-card/SIM reader. It answers the frames BtReaderClient sends,
 * in both of its protocols (A5 A5 ... XOR, and the Unicom one: eight 0x55, 0x04, length low first,
 * reserved, command, data, XOR, end byte), with the card and SIM its caller puts in.
 * Unicom: 01 handshake (result {@link #handshakeResult}), 04 read the card. Own protocol: 59 read the
 * card encrypted with {@link #desKey}, 61 read the IMSI. Frames with a wrong checksum get no answer.
 */
public class BrisaraReaderDevice extends SppDevice {
    /** The card on the reader (256-byte text, 1024-byte photo); null text: no card. */
    public volatile byte[] text;
    public volatile byte[] photo = new byte[1024];
    public volatile byte[] desKey = "0123456789ABCDEF".getBytes();
    /** The SIM's IMSI digits (15). */
    public volatile String imsi;
    public volatile int handshakeResult = 0;
    /** When set, every answer goes out with a wrong checksum. */
    public volatile boolean corrupt;

    public BrisaraReaderDevice(String mac) throws IOException {
        super(mac);
    }

    @Override
    protected void serve() throws IOException {
        int first = in.readUnsignedByte();
        if (first == 0xA5) ownFrame();
        else if (first == 0x55) unicomFrame();
    }

    private void ownFrame() throws IOException {
        byte[] f = new byte[6];
        f[0] = (byte) 0xA5;
        in.readFully(f, 1, 5);
        int len = (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
        byte[] frame = Arrays.copyOf(f, 7 + len);
        in.readFully(frame, 6, len + 1);
        if (mute || xor(frame, 2, 6 + len) != frame[6 + len]) return;
        switch (frame[3]) {
            case 0x59:
                if (text == null) return;
                byte[] key = Arrays.copyOf(desKey, 24);
                System.arraycopy(desKey, 0, key, 16, 8);
                try {
                    Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
                    ownReply(0x59, desKey, c.doFinal(text), photo);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                break;
            case 0x61:
                if (imsi == null) ownReply(0x61, new byte[] {2, 0});
                else ownReply(0x61, new byte[] {1, 0}, swappedBcd("809" + imsi));
                break;
        }
    }

    private void ownReply(int cmd, byte[]... parts) throws IOException {
        byte[] data = concat(parts);
        byte[] r = new byte[7 + data.length];
        r[0] = r[1] = (byte) 0xA5;
        r[3] = (byte) cmd;
        r[4] = (byte) (data.length >> 8);
        r[5] = (byte) data.length;
        System.arraycopy(data, 0, r, 6, data.length);
        r[r.length - 1] = (byte) (xor(r, 2, r.length - 1) ^ (corrupt ? 1 : 0));
        out.write(r);
        out.flush();
    }

    private void unicomFrame() throws IOException {
        byte[] head = new byte[11];
        head[0] = 0x55;
        in.readFully(head, 1, 10);
        for (int i = 0; i < 8; i++) if (head[i] != 0x55) return;
        if (head[8] != 0x04) return;
        int len = (head[9] & 0xFF) | (head[10] & 0xFF) << 8;
        byte[] frame = Arrays.copyOf(head, 11 + len + 1);
        in.readFully(frame, 11, len + 1);
        if (mute || xor(frame, 8, 10 + len) != frame[10 + len]) return;
        switch (frame[13]) {
            case 0x01:
                unicomReply(0x01, handshakeResult, new byte[0]);
                break;
            case 0x04:
                if (text == null) unicomReply(0x04, 0x80, new byte[0]);
                else unicomReply(0x04, 0, concat(new byte[14], text, photo));
                break;
        }
    }

    private void unicomReply(int cmd, int result, byte[] data) throws IOException {
        int len = 4 + data.length + 1;
        byte[] r = new byte[11 + len + 1];
        Arrays.fill(r, 0, 8, (byte) 0x55);
        r[8] = 0x04;
        r[9] = (byte) len;
        r[10] = (byte) (len >> 8);
        r[13] = (byte) cmd;
        r[14] = (byte) result;
        System.arraycopy(data, 0, r, 15, data.length);
        r[10 + len] = (byte) (xor(r, 8, 10 + len) ^ (corrupt ? 1 : 0));
        r[11 + len] = 0x0D;
        out.write(r);
        out.flush();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }
}
