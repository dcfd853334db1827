package com.fentenix.interfaces.Cryptor;

import android.util.Base64;

import com.fentenix.utils.AesCipher;

import java.nio.charset.StandardCharsets;

/**
 * Passwords under the session's AES key (the key every request hands the server in its
 * "encryptkey"), so they never travel or get logged as typed.
 */
public final class AesKeyCryptor {

    private AesKeyCryptor() {
    }

    /**
     * Base64 (no line breaks) of AES/ECB/PKCS5 of the password's UTF-8 bytes; null if that fails.
     */
    public static String encodePwd(String pwd) {
        // A null pwd also ends in null, since its NullPointerException is caught here, so callers
        // must check the result for null.
        try {
            return Base64.encodeToString(AesCipher.encrypt(pwd.getBytes(StandardCharsets.UTF_8),
                    AesCipher.generateRandomKey().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
