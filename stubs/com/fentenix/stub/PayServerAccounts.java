/*
 * Stand-in for the account part of the pay server (register and log in), which cannot be reached
 * here. Installs on a PayServerStub the handlers of /c/regcode (issues an SMS code to a phone
 * number not yet taken), /c/ckregcode (checks it), /c/reg (opens the account), /c/login (name and
 * password, LoginType 1) and /c/rlogin (a saved account's voucher, LoginType 2). It keeps its own
 * settings: the known users (name, password, voucher) and the codes it issued. No SMS is sent;
 * a test reads the issued code with codeSentTo.
 */
package com.fentenix.stub;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayServerAccounts {

    public static final int ERR_PHONE_TAKEN = 2101;
    public static final int ERR_SMS_CODE = 2102;
    public static final int ERR_LOGIN = 2103;

    private static final class User {
        final String name;
        final String id;
        String password;
        String voucher;

        User(String name, String id, String password) {
            this.name = name;
            this.id = id;
            this.password = password;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    private PayServerAccounts() {
    }

    /** Registers the five account paths on the server. */
    public static PayServerAccounts install(PayServerStub server) {
        final PayServerAccounts accounts = new PayServerAccounts();
        server.on("/c/regcode", accounts::sendCode);
        server.on("/c/ckregcode", accounts::checkCode);
        server.on("/c/reg", accounts::register);
        server.on("/c/login", accounts::login);
        server.on("/c/rlogin", accounts::login);
        return accounts;
    }

    /** A known user with a login password and the voucher of its saved login (or null). */
    public PayServerAccounts addUser(String name, String password, String voucher) {
        User user = new User(name, "U" + (users.size() + 1), password);
        user.voucher = voucher;
        users.put(name, user);
        return this;
    }

    /** The code last issued to a phone number, or null. */
    public String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public boolean hasUser(String name) {
        return users.containsKey(name);
    }

    private JSONObject sendCode(PayServerStub.Call call) throws JSONException {
        String phone = call.body().optString("LoginName");
        if (phone.isEmpty() || users.containsKey(phone)) {
            return PayServerStub.error(ERR_PHONE_TAKEN, "该手机号已注册");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return PayServerStub.ok(new JSONObject().put("Wait", "60"));
    }

    private boolean codeMatches(JSONObject body) {
        String code = codes.get(body.optString("LoginName"));
        return code != null && code.equals(body.optString("SmsCode"));
    }

    private JSONObject checkCode(PayServerStub.Call call) throws JSONException {
        return codeMatches(call.body()) ? PayServerStub.ok(new JSONObject())
                : PayServerStub.error(ERR_SMS_CODE, "短信验证码错误");
    }

    private JSONObject register(PayServerStub.Call call) throws Exception {
        JSONObject body = call.body();
        String phone = body.optString("LoginName");
        if (users.containsKey(phone)) {
            return PayServerStub.error(ERR_PHONE_TAKEN, "该手机号已注册");
        }
        if (!codeMatches(body)) {
            return PayServerStub.error(ERR_SMS_CODE, "短信验证码错误");
        }
        codes.remove(phone);
        addUser(phone, password(call, body.optString("PassWord")), null);
        return loggedIn(users.get(phone));
    }

    private JSONObject login(PayServerStub.Call call) throws Exception {
        JSONObject auth = call.request.optJSONObject("Auth");
        User user = auth == null ? null : users.get(auth.optString("LoginName"));
        boolean ok = false;
        if (user != null && auth.optInt("LoginType") == 2) {
            ok = user.voucher != null && user.voucher.equals(auth.optString("PassWord"));
        } else if (user != null && auth.optInt("LoginType") == 1) {
            ok = user.password.equals(password(call, auth.optString("PassWord")));
        }
        return ok ? loggedIn(user) : PayServerStub.error(ERR_LOGIN, "用户名或密码错误");
    }

    /** The user's answer: a new voucher and token, and the account as the cashier shows it. */
    private JSONObject loggedIn(User user) throws JSONException {
        user.voucher = "dc-" + Long.toHexString(random.nextLong());
        JSONObject userInfo = new JSONObject().put("LoginName", user.name).put("UserID", user.id)
                .put("Voucher", user.voucher).put("Token", "tok-" + Long.toHexString(random.nextLong()));
        JSONObject account = new JSONObject().put("LoginName", user.name).put("AccountID", user.id)
                .put("AccountType", "R").put("ResrcList", new org.json.JSONArray());
        return PayServerStub.ok(new JSONObject().put("User", userInfo).put("AccountInfo", account));
    }

    /** A password as the SDK sends it: Base64 of AES under the request's key (as is in plain mode). */
    private static String password(PayServerStub.Call call, String sent) throws Exception {
        if (!call.encrypted()) {
            return sent;
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(call.aesKey, "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
    }
}
