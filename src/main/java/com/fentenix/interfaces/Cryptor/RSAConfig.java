package com.fentenix.interfaces.Cryptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.fentenix.device.AppContext;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The pay server's RSA public key and its number. The server hands out a new key in an answer's
 * Body (PUBLIC_KEY_abs: Base64 of the X.509 key, PUBLIC_KEY_NUM: its number); the parsers store
 * them in the preferences file PUBLIC_KEY_FILE, read here on every call.
 */
public final class RSAConfig {
    public static final String PUBLIC_KEY_FILE = "fentenix_rsa";
    public static final String PUBLIC_KEY_abs = "PublicKey";
    public static final String PUBLIC_KEY_NUM = "PublicKeyNum";

    /** Version of the encryption, first part of a request's "encryptkey". */
    private static final String PROTOCOL_VER = "01";
    /** Times a request is sent again after its answer brought a new key. */
    private static final int REPEAT_TIMES = 2;

    /**
     * Holds no key itself: each call reads the preferences again, so a key the parsers store is
     * used by the next request.
     */
    private static final RSAConfig instance = new RSAConfig();

    private RSAConfig() {
    }

    public static RSAConfig instance() {
        return instance;
    }

    public String getProtocolVer() {
        return PROTOCOL_VER;
    }

    public int getRepeatTimes() {
        return REPEAT_TIMES;
    }

    /**
     * The stored key number, with leading zeros to width digits ("0" while none is stored).
     */
    public String getPublicKeyNum(int width) {
        // A longer number is kept whole: width 4 turns "7" into "0007" but leaves "12345", and
        // none stored gives "0000".
        String num = prefs().getString(PUBLIC_KEY_NUM, null);
        StringBuilder sb = new StringBuilder(TextUtils.isEmpty(num) ? "0" : num);
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * The stored public key, or null while none is stored or it is not a valid key.
     */
    public PublicKey getPublicKey() {
        String key = prefs().getString(PUBLIC_KEY_abs, null);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            // A malformed stored key gives null, the same as no key, so callers cannot tell the
            // two apart.
            return KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        // Every call needs AppContext.getContext() to give a context.
        return AppContext.getContext().getSharedPreferences(PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
    }
}
