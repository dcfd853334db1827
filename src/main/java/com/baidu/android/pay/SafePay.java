package com.baidu.android.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wallet SDK's ciphers. encrypt() protects the fields sent to the wallet server with this
 * process's session key, which getpw() gives for the request's "key" parameter. localEncrypt() and
 * localDecrypt() protect what is stored on the device (the account token) with the SDK's local key.
 * Both give Base64 of a random IV followed by the AES/CBC cipher text.
 */
public final class SafePay {

    private static SafePay instance;

    private final SecureRandom random = new SecureRandom();

    private final byte[] sessionKey = new byte[16];

    private final byte[] localKey;

    private final Map<Integer, StringBuilder> keyboardInput = new HashMap<Integer, StringBuilder>();

    private SafePay() {
        random.nextBytes(sessionKey);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((Constants.PACKAGE_NAME + ".local").getBytes(StandardCharsets.UTF_8));
            localKey = new byte[16];
            System.arraycopy(digest, 0, localKey, 0, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized SafePay getInstance() {
        if (instance == null) {
            instance = new SafePay();
        }
        return instance;
    }

    /** The session key as hex, sent with the encrypted fields. */
    public String getpw() {
        StringBuilder sb = new StringBuilder();
        for (byte b : sessionKey) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Encrypts a field for the server; null stays null. */
    public String encrypt(String text) {
        return seal(sessionKey, text);
    }

    /**
     * Types a safe-keyboard char into the hidden buffer of a safe field's type and gives back the
     * text the field shows. Char 8 (backspace) removes the last char; past maxLen (when above 0)
     * a char is dropped.
     */
    public synchronized String inputKeyboardChar(int type, char c, int maxLen) {
        StringBuilder text = keyboardInput.get(type);
        if (text == null) {
            text = new StringBuilder();
            keyboardInput.put(type, text);
        }
        if (c == 8) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        } else if (maxLen <= 0 || text.length() < maxLen) {
            text.append(c);
        }
        return text.toString();
    }

    /** Encrypts a value kept on the device; null stays null. */
    public String localEncrypt(String text) {
        return seal(localKey, text);
    }

    /** Reverses localEncrypt; null, or text it did not make, gives null. */
    public String localDecrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(localKey, "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String seal(byte[] key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + sealed.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
