package com.unicom.zing.qrgo.util;

import com.unicom.zing.qrgo.util.cryptor.AesCryptor;

/**
 * AES string encryption (AesCryptor) with an app-wide default key.
 */
public class AesUtils extends AesCryptor {
    /**
     * Shared by the whole process: setDefaultKey changes it for every later getDefaultKey call.
     */
    private static String defaultKey = "";

    public AesUtils(String key) {
        super(key);
    }

    public static String getDefaultKey() {
        return defaultKey;
    }

    public static void setDefaultKey(String key) {
        defaultKey = key;
    }
}
