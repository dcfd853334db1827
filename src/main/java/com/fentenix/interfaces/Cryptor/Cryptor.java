package com.fentenix.interfaces.Cryptor;

import java.util.Map;

/**
 * Encryption of the pay protocol. encrypt gives the request's "AES_DATA" (the data under the
 * session's AES key) and "RSA_DATA" (that key under the server's public key); decrypt opens an
 * answer's data with the same AES key.
 */
public interface Cryptor {
    /**
     * ABSCryptor fills exactly the keys "AES_DATA" and "RSA_DATA".
     */
    Map<String, String> encrypt(String plain) throws Exception;

    String decrypt(String data);
}
