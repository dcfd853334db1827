package com.fentenix.interfaces.Cryptor;

import android.util.Base64;

import com.fentenix.utils.AesCipher;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The protocol's encryption: AES/ECB/PKCS5 under the process's random key
 * (AesCipher.generateRandomKey), and that key under RSA/ECB/PKCS1 with RSAConfig's public key.
 * Everything travels as Base64 without line breaks.
 */
public class ABSCryptor implements Cryptor {

    public ABSCryptor() {
    }

    @Override
    public Map<String, String> encrypt(String plain) throws Exception {
        // These bytes are both the AES key and what RSA encrypts, so the server gets the AES key
        // back from RSA_DATA.
        byte[] key = AesCipher.generateRandomKey().getBytes(StandardCharsets.UTF_8);
        PublicKey publicKey = RSAConfig.instance().getPublicKey();
        // Checked before any encryption, so a missing key never yields a half-filled map.
        if (publicKey == null) {
            throw new IllegalStateException("no public key of the pay server");
        }
        // PKCS1 padding fits at most the modulus size minus 11 bytes, e.g. 117 for a 1024-bit key,
        // so the key bytes must stay within that.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        Map<String, String> map = new HashMap<String, String>();
        map.put("AES_DATA", Base64.encodeToString(AesCipher.encrypt(plain.getBytes(StandardCharsets.UTF_8), key),
                Base64.NO_WRAP));
        map.put("RSA_DATA", Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP));
        return map;
    }

    /**
     * Throws IllegalArgumentException when data is no Base64 or not under this process's key.
     */
    @Override
    public String decrypt(String data) {
        // Answers open only while generateRandomKey gives the key their request was sent under;
        // any failure surfaces as IllegalArgumentException.
        try {
            byte[] plain = AesCipher.decrypt(Base64.decode(data, Base64.NO_WRAP),
                    AesCipher.generateRandomKey().getBytes(StandardCharsets.UTF_8));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("answer not readable with the session key", e);
        }
    }
}
