// Stand-in for the ID-card photo decoder com.lzw.qlhs.Wlt2bmp (a vendor's native library, not
// served). picUnpack is native and comes from stubs/native/wlt2bmp.c (loaded here): it does not
// decode the vendor's secret photo format, it fills a placeholder picture (see there).
package com.lzw.qlhs;

public class Wlt2bmp {
    static {
        System.loadLibrary("wlt2bmp");
    }

    /** Unpacks a 1024-byte card photo into 102 x 126 pixels of 3 bytes (red, green, blue); 1 = ok. */
    public static native int picUnpack(byte[] wlt, byte[] bmp);
}
