package idcard;

import java.nio.charset.StandardCharsets;

/**
 * The 256-byte text block of a second-generation ID card as readers hand it on: 128 UTF-16LE
 * characters, fields in fixed places, each padded with spaces (the readers' decoders slice it so).
 */
public final class IdCardText {
    private static final int[] WIDTHS = {15, 1, 2, 8, 35, 18, 15, 8, 8, 18};

    /** name, sex code, nation code, birth (yyyyMMdd), address, number, office, valid from, valid to. */
    public static byte[] of(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WIDTHS.length; i++) {
            String f = i < fields.length ? fields[i] : "";
            sb.append(f);
            for (int k = f.length(); k < WIDTHS[i]; k++) sb.append(' ');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_16LE);
    }
}
