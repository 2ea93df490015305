/*
 * Turns a string into Base64 cipher text and back, and makes random letter-and-digit keys for it.
 * encode and decode each build a new cipher through cipher, so calls share nothing but the
 * SecureRandom. A key string must give at least 24 UTF-8 bytes, or DESedeKeySpec throws
 * InvalidKeyException, which both methods pass on.
 */
package com.midatix.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES for request and reply bodies: DESede/ECB/PKCS5Padding keyed by the key string's
 * bytes (DESedeKeySpec takes the first 24), the cipher text as Base64 with no line breaks.
 */
public class DES3 {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String KEY_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random key string of the given length, of letters and digits.
     */
    public static String genRandomKey(int length) {
        StringBuilder key = new StringBuilder(length);
        // Each character is drawn evenly from the 62 in KEY_CHARS; length 0 gives an empty string,
        // and a negative length throws from the StringBuilder constructor.
        for (int i = 0; i < length; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    public static String encode(String content, String key) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key)
                .doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decode(String content, String key) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key)
                .doFinal(Base64.getDecoder().decode(content.trim()));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec));
        return cipher;
    }
}
