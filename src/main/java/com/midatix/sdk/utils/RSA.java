/*
 * Encrypts and decrypts short strings with a public key given as Base64 text, rebuilding key and
 * cipher on every call. Both public methods turn any security or Base64 error into an IOException,
 * so callers handle one exception type.
 */
package com.midatix.sdk.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key, which is the app's "secret_key" meta-data: Base64 of its X.509
 * encoding. RSA/ECB/PKCS1Padding, results as Base64 with no line breaks. The server encrypts its
 * reply key with its private key, which decryptByPublic opens.
 */
public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptByPublic(String content, String publicKey) throws IOException {
        try {
            // PKCS#1 padding limits one doFinal to the key's byte length minus 11, which is 245
            // bytes for a 2048-bit key; longer content fails as an IOException.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, publicKey)
                    .doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("RSA encryption failed", e);
        }
    }

    public static String decryptByPublic(String content, String publicKey) throws IOException {
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, publicKey)
                    .doFinal(Base64.getDecoder().decode(content));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("RSA decryption failed", e);
        }
    }

    private static Cipher cipher(int mode, String publicKey) throws GeneralSecurityException {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }
}
