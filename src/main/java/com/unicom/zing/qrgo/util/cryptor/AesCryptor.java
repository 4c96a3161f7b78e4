/*
 * Builds AES ciphers once, at construction, from the key BaseCryptor holds. getCipher then hands
 * BaseCryptor the encrypting or the decrypting one, and both use the same key.
 */
package com.unicom.zing.qrgo.util.cryptor;

import com.google.common.base.Throwables;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class AesCryptor extends BaseCryptor {

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCryptor() {
      initCipher();
    }

    public AesCryptor(String key) {

        super(key);

        initCipher();
    }

    private void initCipher() {

        try {

            // A key "abc" is padded to thirteen 'L's followed by "abc", which is 16 bytes. leftPad
            // never shortens, so a longer key keeps its full length.
            byte[] rawkey = StringUtils.leftPad(getKey(), 16, 'L').getBytes("UTF-8");

            SecretKeySpec secretKey = new SecretKeySpec(rawkey, "AES");

            encryptCipher = Cipher.getInstance("AES");

            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);

            decryptCipher = Cipher.getInstance("AES");

            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);

        } catch (Throwable e) {
            Throwables.propagate(e);
        }
    }

    @Override
    protected Cipher getCipher(boolean isEncrypt) {
        return isEncrypt ? encryptCipher : decryptCipher;
    }
}
