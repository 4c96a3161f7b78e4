package com.unicom.zing.qrgo.util.cryptor;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

/**
 * String cipher over the Cipher a subclass gives: encrypt returns Base64 of the cipher text of the
 * UTF-8 bytes, decrypt reverses it.
 */
public abstract class BaseCryptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private String key;

    public BaseCryptor() {
        this("");
    }

    public BaseCryptor(String key) {
        this.key = key;
    }

    protected String getKey() {
        return key;
    }

    /**
     * Called on every encrypt and decrypt call; the argument is true for encryption.
     */
    protected abstract Cipher getCipher(boolean isEncrypt);

    public String encrypt(String plain) {
        try {
            // NO_WRAP keeps the output on a single line, with no line breaks added.
            return Base64.encodeToString(getCipher(true).doFinal(plain.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null input, comes out as IllegalStateException with the
            // cause attached.
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public String decrypt(String cipherText) {
        try {
            return new String(getCipher(false).doFinal(Base64.decode(cipherText, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }
}
