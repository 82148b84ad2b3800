/*
 * Decrypts AES/CBC/PKCS5Padding data with javax.crypto.
 */
package com.torbenix.ejoysdk.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final int AES_128_BYTES = 16;

    /**
     * AES/CBC/PKCS5Padding decryption. A key shorter than 16 bytes and the IV are zero-padded to
     * 16 bytes.
     */
    public static byte[] getAESDecodeIV(byte[] key, byte[] iv, byte[] data) throws Exception {
        // A key of 16 bytes or more is used as is, so 24 or 32 bytes select longer AES keys and
        // other lengths fail in init.
        byte[] aesKey = key.length < AES_128_BYTES ? Arrays.copyOf(key, AES_128_BYTES) : key;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is cut or padded to exactly 16 bytes. doFinal throws when the padding doesn't
        // check out, as it does with a wrong key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec(Arrays.copyOf(iv, AES_128_BYTES)));
        return cipher.doFinal(data);
    }
}
