package com.unicom.zing.qrgo.util;

/**
 * MD5 as lower-case hex; Util.MD5recoding computes it.
 */
public final class Md5 {
    public static String digest(String text) {
        // This delegates, so any change to Util.MD5recoding changes every digest here.
        return Util.MD5recoding(text);
    }
}
