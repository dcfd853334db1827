/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, using raw key bytes
 * supplied by the caller. It also hands out a random key string. That string is made once and
 * cached in a static field, so every later call in the same process returns the same value.
 */
package com.fentenix.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private static String cachedRandomKey = null;
    private static String keyChars = new String("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    private static int keyLength = 16;

    /**
     * Shuffles the 62 letters and digits by swapping each position with a randomly chosen one,
     * then keeps the first 16. Because the source has no duplicates, the key never repeats a
     * character, and its 16 ASCII characters give 16 key bytes.
     */
    public static String generateRandomKey() {
        if (cachedRandomKey != null)
            return cachedRandomKey;
        byte[] chars = keyChars.getBytes();
        byte tmp;
        SecureRandom rand = new SecureRandom();
        int swapIndex;
        for (int i = 0; i < chars.length; i++) {
            swapIndex = rand.nextInt(chars.length);
            tmp = chars[i];
            chars[i] = chars[swapIndex];
            chars[swapIndex] = tmp;
        }
        cachedRandomKey = new String(chars, 0, keyLength);
        return cachedRandomKey;
    }

    private static Key buildKey(byte[] key) {
    	return new SecretKeySpec(key, "AES");
    }
    
    public static byte[] encrypt(byte[] plain,byte[] key) throws Exception {
        // AES in ECB mode with PKCS5 padding
        String algorithm = "AES/ECB/PKCS5Padding";
        Cipher ci = Cipher.getInstance(algorithm);
        Key wrappedKey = buildKey(key);
        ci.init(Cipher.ENCRYPT_MODE, wrappedKey);
        return ci.doFinal(plain);
    }

    public static byte[] decrypt(byte[] cipherText,byte[] key) throws Exception {
        // AES in ECB mode with PKCS5 padding
        String algorithm = "AES/ECB/PKCS5Padding";
        Cipher ci = Cipher.getInstance(algorithm);
        Key wrappedKey = buildKey(key);
        ci.init(Cipher.DECRYPT_MODE, wrappedKey);
        return ci.doFinal(cipherText);
    }


}
