/*
 * Keeps the signed-in account's token type, encrypted token value, login flag and per-user token
 * in a private SharedPreferences file, behind one process-wide instance. The save methods, sync,
 * setBfbToken and logout commit straight to the file, and the getters mostly read it back. The
 * instance also listens to its own preferences: a commit that changes login_type reloads the
 * static cachedTokenValue that isLogin checks first, and a change to token reloads bfbToken. Token
 * values pass through SafePay's localEncrypt on write and localDecrypt on read.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.User;

public final class Account implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * 以BDUSS方式登录
     */
    public static final int LOGIN_TYPE_BDUSS = 0;
    /**
     * 以accessToken方式登录
     */
    public static final int LOGIN_TYPE_ACCESS_TOKEN = 1;

    /**
     * 登出
     */
    public static final int LOGIN_TYPE_OUT = 1;
    /**
     * 登入
     */
    public static final int LOGIN_TYPE_IN = 0;

    /**
     * Shared instance; both getInstance overloads create it at most once, from the application
     * context, so no Activity is held by it.
     */
    private static Account instance;

    private final SharedPreferences prefs;

    // 缓存请求时用的token type，避免频繁从sp取：
    private int tokenType = -1;
    // 缓存请求时用的token value：
    private String tokenValue = "";
    // 以最新内存值为准：
    private static String cachedTokenValue;
    private String bfbToken; //登录时用户标识，不同用户此值不同
    private SafePay safePay = SafePay.getInstance();

    private AccountListener accountListener;

    /**
     * The listener is registered before sync runs, so the commit inside sync already reaches
     * onSharedPreferenceChanged.
     */
    private Account(Context context, User user) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        sync(user);
    }

    /**
     * The user is synced only when this call creates the instance; if one already exists it is
     * returned as is and the user is ignored, so a later user has to go through sync.
     */
    public static Account getInstance(Context context, User user) {
        synchronized(Account.class) {
            if (instance == null) {
                instance = new Account(context.getApplicationContext(), user);
            }
            return instance;
        }
    }

    /**
     * Creates the instance without a user, so nothing is written to the file until sync gets a
     * non-null user.
     */
    public static synchronized Account getInstance(Context context) {
        if (instance == null) {
            instance = new Account(context.getApplicationContext(), null);
        }
        return instance;
    }

    /**
     * 登录时生成的标志，不同用户不相同，与登录方式无关，可用来唯一标识用户账号
     * 
     * @return bduss或者access_token
     */
    public final String getBfbToken() {
        // A null field falls back to the stored token, which covers a fresh process where
        // setBfbToken has not run yet.
        if (this.bfbToken == null) {
            return prefs.getString("token", null);
        } else {
            return this.bfbToken;
        }
    }

    /**
     * 登录时生成的标志，不同用户不相同，与登录方式无关，可用来唯一标识用户账号
     */
    public final void setBfbToken(String bfbToken) {
        this.bfbToken = bfbToken;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", bfbToken);
        // commit writes synchronously; if the value changed, the listener then sets bfbToken again
        // from the file.
        editor.commit();
    }

    /**
     * bduss or accessToken
     */
    public final String getTokenValue() {
        // Decrypts the stored value on every call; the result is not cached here.
        return safePay.localDecrypt(prefs.getString("token_value", null));
    }

    /**
     * @return LOGIN_TYPE_BDUSS or LOGIN_TYPE_ACCESS_TOKEN 参考tokenType描述
     */
    public final int getTokenType() {
        // Returns -1 when no type is stored, as after logout.
        return prefs.getInt("token_type", -1);
    }

    /**
     * @return LOGIN_TYPE_IN or LOGIN_TYPE_OUT
     */
    public final int getLoginType() {
        return prefs.getInt("login_type", -1);
    }

    /**
     * @param bduss
     *            上次登录生成的bduss
     */
    public final void saveBduss(String bduss) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores type 0, the encrypted value and login_type 1, the value isLogin looks for, and
        // clears the per-user token.
        editor.putInt("token_type", LOGIN_TYPE_BDUSS);
        editor.putString("token_value", safePay.localEncrypt(bduss));
        editor.putInt("login_type", LOGIN_TYPE_ACCESS_TOKEN);
        editor.putString("token", null);
        editor.commit();
    }

    /**
     * @param accessToken
     *            上次登录生成的accessToken
     */
    public final void saveAccessToken(String accessToken) {
        SharedPreferences.Editor editor = prefs.edit();
        // Same writes as saveBduss except the type, which is 1 here.
        editor.putInt("token_type", LOGIN_TYPE_ACCESS_TOKEN);
        editor.putString("token_value", safePay.localEncrypt(accessToken));
        editor.putInt("login_type", LOGIN_TYPE_ACCESS_TOKEN);
        editor.putString("token", null);
        editor.commit();
    }

    /**
     * bd包的login上报方式，一修改上报的type立即生效
     * 
     * @param bdussOrToken
     * @see LOGIN_TYPE_BDUSS
     * @see LOGIN_TYPE_ACCESS_TOKEN
     */
    public final void saveBdussOrToken(final int bdussOrToken, String tokenValue) {

        // Any int other than 0 counts as an access token; for example 5 goes to saveAccessToken.
        if (bdussOrToken == LOGIN_TYPE_BDUSS) {
            saveBduss(tokenValue);
        } else {
            saveAccessToken(tokenValue);
        }

    }

    /**
     * passport的login上报方式，一修改上报的type立即生效
     * 
     * @param bdussOrToken
     * @see LOGIN_TYPE_BDUSS
     * @see LOGIN_TYPE_ACCESS_TOKEN
     */
    public final void saveBdussOrToken(final String bdussOrToken, String tokenValue) {
        // Only the exact string "0" selects BDUSS; "1", "" and null all go to saveAccessToken.
        if ("0".equals(bdussOrToken)) {
            saveBduss(tokenValue);
        } else {
            saveAccessToken(tokenValue);
        }
    }

    public final boolean isLogin() {
        int loginType = prefs.getInt("login_type", -1);
        if (loginType == LOGIN_TYPE_ACCESS_TOKEN) {
            // True only when login_type is 1 and a token value is known. The static cache is tried
            // first; when it is empty, the stored value is decrypted and kept in cachedTokenValue
            // for later calls.
            if (!TextUtils.isEmpty(cachedTokenValue) || !TextUtils.isEmpty(cachedTokenValue = getTokenValue())) {
                return true;
            }
        }

        return false;
    }

    public final void logout() {
        // Resetting the in-memory copies makes the next sync reload from the file, which then
        // holds -1 and null, so any user counts as changed.
        tokenType = -1;
        // tokenType置为-1的同时，tokenValue赋值为null
        tokenValue = null;

        SharedPreferences.Editor editor = prefs.edit();
        // All four keys are cleared in one commit.
        editor.putInt("token_type", -1);
        editor.putInt("login_type", -1);
        editor.putString("token_value", null);
        editor.putString("token", null);

        editor.commit();
    }

    public final void sync(User user) {
        // A null user writes nothing, not even login_type.
        if (user == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        if (user != null) {
            boolean changed = true;
            // The in-memory copies are reloaded from the file when unset, such as after logout or
            // on first use.
            if (tokenType == -1 || TextUtils.isEmpty(tokenValue)) {
                tokenType = getTokenType();
                tokenValue = getTokenValue();
            }

            // 如果tokenType改变 或者 tokenValue改变 则表示该用户有改变
            if (!TextUtils.isEmpty(tokenValue) && user.userType == tokenType
                    && tokenValue.equals(user.tokenValue)) {
                // Example: stored type 0 with value "abc" and a user of type 0 with value "abc"
                // gives no change, so only login_type is written; a user of type 1, or with value
                // "abd", rewrites type and value and clears the token.
                changed = false;
            }

            // login_type 1 is written whether or not the user changed.
            editor.putInt("login_type", LOGIN_TYPE_ACCESS_TOKEN);

            if (changed) {
                tokenType = user.userType;
                tokenValue = user.tokenValue;
                editor.putInt("token_type", user.userType);
                editor.putString("token_value", safePay.localEncrypt(user.tokenValue));
                // A changed user starts without the previous user's per-user token.
                editor.putString("token", null);
            }
        }

        editor.commit();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Null or empty keys are ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (key.equals("login_type")) {
            // Reads the value straight from the file, so the cache follows the token committed
            // together with the new login_type.
            cachedTokenValue = safePay.localDecrypt(prefs.getString("token_value", null));
        }

        if (key.equals("token")) {
            // Keeps the field in step with the file, including the null written by the save
            // methods and logout.
            bfbToken = prefs.getString("token", null);
        }
    }

    public final AccountListener getAccountListener() {
        return accountListener;
    }
}
