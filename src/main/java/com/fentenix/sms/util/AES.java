package com.fentenix.sms.util;

import android.util.Base64;

import com.fentenix.utils.AesCipher;

import java.nio.charset.StandardCharsets;

/**
 * The envelope of the SMS billing server's requests and answers: AES/ECB/PKCS5 (AesCipher) with
 * the key agreed with that server, as Base64 on one line.
 */
public final class AES {

	/** Key agreed with the SMS billing server (16 bytes, AES-128). */
	public static final String KEY = "fxSmsPayEnvelope";

	/**
	 * Any failure, including a null plain text, returns null. The Base64 output has no line breaks
	 * (NO_WRAP).
	 */
	public static String encode(String plain) {
		try {
			byte[] data = AesCipher.encrypt(plain.getBytes(StandardCharsets.UTF_8),
					KEY.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null when the text is not an envelope made with the key.
	 */
	public static String decode(String text) {
		try {
			// The input is trimmed, and Base64.DEFAULT accepts line breaks. Text that is not
			// Base64, or that has the wrong key or padding, ends in null.
			byte[] data = AesCipher.decrypt(Base64.decode(text.trim(), Base64.DEFAULT),
					KEY.getBytes(StandardCharsets.UTF_8));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
