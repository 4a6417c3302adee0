/*
 * Stand-in for the maker's com.bambooclou.util.auth.V2SignUtil, which no registry serves:
 * AES/ECB/PKCS5Padding with the MD5 of the key string as the AES key, cipher text in standard
 * Base64 without line breaks. The SDK encrypts request bodies with it and decrypts replies;
 * the stand-in server does the reverse.
 */
package com.bambooclou.util.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class V2SignUtil {

    public static String encryt(String data, String key) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String data, String key) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, String key, byte[] input) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
