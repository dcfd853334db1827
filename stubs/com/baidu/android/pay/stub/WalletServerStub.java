/*
 * Stand-in for the wallet server (the hosts config.HostConfig names), which cannot be reached
 * here. Plain HTTP on 127.0.0.1; API answers are JSON objects {"ret", "msg", "content"} as
 * cache.Helpers.checkResponse reads them. It answers from its own small settings: the orders it
 * knows, one wallet user (token, name, identity, payment password, balance), the cards the banks
 * know, and the folder of static files (images). The fields the client sends encrypted it opens
 * with the request's "key" (AES/CBC, Base64 of IV and cipher text, as SafePay seals them), and it
 * seals the card and identity numbers it sends back the same way. SMS codes it "sends" are kept
 * per phone (lastSmsCode). Every payment is unpaid: a balance payment is refused as not done, a
 * card payment is accepted and stays unpaid; only a test's own markPaid call marks an order paid.
 */
package com.baidu.android.pay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WalletServerStub {

    /** A required parameter is missing or has a value the server does not know. */
    public static final int ERR_PARAM = 5001;
    /** The order number is not one the server knows. */
    public static final int ERR_NO_ORDER = 5002;
    /** The SMS code is not the one last sent to the phone. */
    public static final int ERR_SMS_CODE = 5003;
    /** A balance payment the server has not done (every one, until markPaid). */
    public static final int ERR_UNPAID = 5004;
    /** The card's details do not match what the bank has. */
    public static final int ERR_CARD_INFO = 10007;
    /** The card is not one that can be used here. */
    public static final int ERR_CARD_UNSUPPORTED = 100010;
    /** Wrong payment password, tries left. */
    public static final int ERR_PWD_WRONG = 100015;
    /** Payment password locked after three wrong tries. */
    public static final int ERR_PWD_LOCKED = 100018;
    /** The request carries no valid login. */
    public static final int ERR_LOGIN = 100035;

    /** A card a bank knows. */
    public static final class Card {
        public final String bankName;
        /** 1 credit, 2 debit. */
        public final int type;
        /** The phone number the bank has for the card. */
        public final String phone;
        /** Bound to the wallet user. */
        public volatile boolean bound;
        /** A bound card whose details (phone, and for credit the date and CVV2) are still due. */
        public volatile boolean incomplete;
        /** Paying with it takes an SMS code. */
        public volatile boolean needSmsToPay;

        public Card(String bankName, int type, String phone) {
            this.bankName = bankName;
            this.type = type;
            this.phone = phone;
        }
    }

    /** The stand-in's own settings. */
    public static final class Settings {
        /** Orders the server knows: order number to amount in fen. */
        public final Map<String, Long> orders = new ConcurrentHashMap<String, Long>();
        /** Folder whose files are served under /static/; null serves none. */
        public volatile File staticDir;
        /** The logged-in user's BDUSS; null takes any caller. */
        public volatile String bduss;
        public volatile String displayName = "";
        public volatile String trueName = "";
        public volatile String certificateCode = "";
        public volatile String mobile = "";
        /** The user's payment password; null when none is set. */
        public volatile String payPassword;
        /** Wallet balance in fen. */
        public volatile long balance;
        public volatile String spCompany = "";
        public volatile String goodsName = "";
        /** Cards the banks know, by card number. */
        public final Map<String, Card> cards = new ConcurrentHashMap<String, Card>();
    }

    public final Settings settings;

    private final HttpServer server;
    private final Map<String, Boolean> paid = new ConcurrentHashMap<String, Boolean>();
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> sessionKeys = new ConcurrentHashMap<String, Boolean>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger serial = new AtomicInteger();
    /** Digest of the payment password once it is set or changed here (else the settings' one). */
    private volatile String pwdDigest;
    private volatile int wrongPwd;

    private WalletServerStub(Settings settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static WalletServerStub start(Settings settings) throws IOException {
        WalletServerStub stub = new WalletServerStub(settings);
        stub.server.start();
        return stub;
    }

    /** "http://127.0.0.1:port", for both of HostConfig's hosts. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests answered so far. */
    public int requestCount() {
        return requests.get();
    }

    /** The parameters of the last request to the path (encrypted fields as sent), or null. */
    public Map<String, String> lastParams(String path) {
        return received.get(path);
    }

    /** The SMS code last sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks a known order paid; only a test calls this. */
    public void markPaid(String orderNo) {
        paid.put(orderNo, Boolean.TRUE);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            Map<String, String> params = new HashMap<String, String>();
            readParams(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                readParams(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), params);
            }
            String path = ex.getRequestURI().getPath();
            received.put(path, params);
            JSONObject api = api(path, params);
            if (api != null) {
                answer(ex, params, 200, "application/json", api.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/static/") && staticFile(path) != null) {
                File f = staticFile(path);
                answer(ex, params, 200, f.getName().endsWith(".png") ? "image/png"
                        : "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                answer(ex, params, 404, "text/html", ("<html><body><h1>404 Not Found</h1>" + path
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    /** The API answer for the path, or null when it is no API of this server. */
    private JSONObject api(String path, Map<String, String> p) throws JSONException, GeneralSecurityException {
        if (path.equals("/mc/0/wireless_interface/0")) {
            return transState(p);
        }
        if (!path.startsWith("/api/") && !path.startsWith("/_u/")) {
            return null;
        }
        if (!loggedIn(p)) {
            return error(ERR_LOGIN, "请先登录");
        }
        switch (path.replaceAll("/$", "")) {
        case "/api/0/pay/0/wireless/0/direct/0":
        case "/api/0/pay/0/wireless/0/transfer2card/0":
        case "/api/0/pay/0/wireless/0/reservable/0":
            return order(p.get("order_no"), p);
        case "/api/0/pay/0/wireless/0/charge_request/0":
            String charge = "CHG" + serial.incrementAndGet();
            settings.orders.put(charge, 0L);
            return order(charge, p);
        case "/_u/wireless/card_info":
            return cardInfo(p);
        case "/_u/wireless/card_check":
            return cardCheck(p);
        case "/_u/wireless/send_sms":
            return sendSms(p);
        case "/_u/wireless/verify_sms":
            return verifySms(p);
        case "/_u/wireless/card_bind":
        case "/_u/wireless/card_repair":
        case "/_u/wireless/reset_pass":
            return bind(path, p);
        case "/_u/wireless/card_unbind":
            return unbind(p);
        case "/_u/wireless/mobile_password_verify":
        case "/_u/wireless/mobile_password_check":
        case "/_u/wireless/mobile_password_modify":
            return password(path, p);
        case "/_u/cashdesk/wireless_pay":
            return pay(p);
        default:
            return null;
        }
    }

    /** The pay state of an order: trans_state "0" paid (with its notify text), "1" not paid. */
    private JSONObject transState(Map<String, String> params) throws JSONException {
        if (!"get_easypay_trans_state_android".equals(params.get("name"))) {
            return error(ERR_PARAM, "接口名错误");
        }
        String orderNo = params.get("order_no");
        if (orderNo == null || orderNo.isEmpty()) {
            return error(ERR_PARAM, "缺少订单号");
        }
        Long amount = settings.orders.get(orderNo);
        if (amount == null) {
            return error(ERR_NO_ORDER, "订单不存在");
        }
        boolean isPaid = paid.containsKey(orderNo);
        JSONObject content = new JSONObject();
        content.put("trans_state", isPaid ? "0" : "1");
        content.put("notify", isPaid ? notify(orderNo) : "");
        return ok(content);
    }

    /** The order with the user, the ways to pay it (bound cards, balance) and the merchant. */
    private JSONObject order(String orderNo, Map<String, String> p) throws JSONException, GeneralSecurityException {
        Long amount = orderNo == null ? null : settings.orders.get(orderNo);
        if (amount == null) {
            return error(ERR_NO_ORDER, "订单不存在");
        }
        String spNo = p.containsKey("sp_no") ? p.get("sp_no") : "";
        JSONObject postInfo = new JSONObject().put("order_no", orderNo).put("sp_no", spNo)
                .put("amount", String.valueOf(amount)).put("deposit_amount", "0").put("count", "1");
        JSONArray cards = new JSONArray();
        for (Map.Entry<String, Card> e : settings.cards.entrySet()) {
            Card c = e.getValue();
            if (c.bound) {
                String due = c.incomplete ? "1" : "0";
                cards.put(new JSONObject().put("card_type", c.type).put("bank_name", c.bankName)
                        .put("account_no", seal(p, e.getKey())).put("account_bank_code", bankCode(c))
                        .put("mobile", c.incomplete ? "" : seal(p, c.phone)).put("true_name", settings.trueName)
                        .put("certificate_code", seal(p, settings.certificateCode))
                        .put("need_true_name", "0").put("need_identity_type", "0").put("need_identity_code", "0")
                        .put("need_phone_num", due).put("need_cvv2", c.type == 1 ? due : "0")
                        .put("need_valid_date", c.type == 1 ? due : "0")
                        .put("need_sms_code", c.needSmsToPay ? "1" : "0"));
            }
        }
        JSONObject pay = new JSONObject()
                .put("order_info", new JSONObject().put("order_no", orderNo).put("sp_no", spNo)
                        .put("goods_name", settings.goodsName).put("total_amount", String.valueOf(amount)))
                .put("easypay", new JSONObject().put("post_info", postInfo).put("bind_card_arr", cards));
        if (passwordDigest() != null) {
            pay.put("balance", new JSONObject().put("balance_amount", String.valueOf(settings.balance))
                    .put("post_info", new JSONObject(postInfo.toString())));
        }
        JSONObject user = new JSONObject().put("display_name", settings.displayName)
                .put("true_name", settings.trueName).put("certificate_code", seal(p, settings.certificateCode))
                .put("mobile", seal(p, settings.mobile)).put("has_mobile_pwd", passwordDigest() != null ? "1" : "0");
        return ok(new JSONObject().put("user", user).put("pay", pay)
                .put("sp", new JSONObject().put("sp_company", settings.spCompany)));
    }

    /** Type, bank and channel of a card number (typed, else the bound card's). */
    private JSONObject cardInfo(Map<String, String> p) throws JSONException, GeneralSecurityException {
        String number = open(p, "card_no");
        if (number.isEmpty() && p.get("card_no_bind") != null) {
            number = p.get("card_no_bind");
        }
        Card c = settings.cards.get(number);
        if (c == null) {
            return error(ERR_CARD_UNSUPPORTED, "暂不支持该银行卡");
        }
        if (c.type == 1 && ("1".equals(p.get("is_transfer")) || "2".equals(p.get("is_transfer")))) {
            return error(ERR_CARD_UNSUPPORTED, "请使用储蓄卡");
        }
        return ok(new JSONObject()
                .put("card_info", new JSONObject().put("card_type", c.type).put("bank_name", c.bankName))
                .put("channel_info", new JSONObject().put("channel_no", bankCode(c))));
    }

    /** Checks the card against its holder's details and sends the SMS code to its phone. */
    private JSONObject cardCheck(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Card c = settings.cards.get(open(p, "card_no"));
        if (c == null) {
            return error(ERR_CARD_UNSUPPORTED, "暂不支持该银行卡");
        }
        String phone = open(p, "phone_number");
        String name = p.containsKey("true_name") ? p.get("true_name") : "";
        if (phone.isEmpty() || name.isEmpty() || open(p, "identity_code").isEmpty()) {
            return error(ERR_CARD_INFO, "请填写完整的持卡人信息");
        }
        if (c.type == 1 && (!open(p, "cvv2").matches("\\d{3}") || open(p, "valid_date").isEmpty())) {
            return error(ERR_CARD_INFO, "请填写信用卡有效期和安全码");
        }
        if (!phone.equals(c.phone) || (!settings.trueName.isEmpty() && !settings.trueName.equals(name))) {
            return error(ERR_CARD_INFO, "持卡人信息与银行预留信息不符");
        }
        sms(phone);
        return ok(new JSONObject().put("send_sms_by_bfb", true).put("channel_no", bankCode(c)));
    }

    private JSONObject sendSms(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Card c = settings.cards.get(open(p, "card_no"));
        String phone = open(p, "phone_number");
        if (c == null || !c.bound || !phone.equals(c.phone)) {
            return error(ERR_CARD_INFO, "手机号与绑定的银行卡不符");
        }
        sms(phone);
        return ok(new JSONObject().put("send_sms_by_bfb", true).put("channel_no", bankCode(c)));
    }

    private JSONObject verifySms(Map<String, String> p) throws JSONException, GeneralSecurityException {
        if (!smsMatches(open(p, "phone_number"), p.get("vcode"))) {
            return error(ERR_SMS_CODE, "短信验证码错误");
        }
        String orderNo = p.get("order_no");
        if (orderNo != null && !orderNo.isEmpty() && !settings.orders.containsKey(orderNo)) {
            return error(ERR_NO_ORDER, "订单不存在");
        }
        return ok(new JSONObject());
    }

    /** Binds a card, completes a bound one, or sets a new password through a bound one. */
    private JSONObject bind(String path, Map<String, String> p) throws JSONException, GeneralSecurityException {
        Card c = settings.cards.get(open(p, "card_no"));
        if (c == null) {
            return error(ERR_CARD_UNSUPPORTED, "暂不支持该银行卡");
        }
        boolean reset = path.endsWith("reset_pass");
        if ((reset || path.endsWith("card_repair")) && !c.bound) {
            return error(ERR_CARD_INFO, "该卡未绑定");
        }
        if (!smsMatches(open(p, "phone_number"), p.get("vcode"))) {
            return error(ERR_SMS_CODE, "短信验证码错误");
        }
        if (reset && !p.containsKey("mobile_pass")) {
            return error(ERR_PARAM, "缺少新密码");
        }
        if (p.containsKey("mobile_pass")) {
            JSONObject refused = setPassword(open(p, "mobile_pass"), p.get("mobile_pass_confirm"), open(p, "seed"));
            if (refused != null) {
                return refused;
            }
        }
        c.bound = true;
        c.incomplete = false;
        return ok(new JSONObject());
    }

    private JSONObject unbind(Map<String, String> p) throws JSONException, GeneralSecurityException {
        Card c = settings.cards.get(open(p, "card_no"));
        if (c == null || !c.bound) {
            return error(ERR_CARD_INFO, "该卡未绑定");
        }
        if (p.containsKey("mobile_pass")) {
            JSONObject refused = checkPassword(p.get("mobile_pass"), open(p, "seed"));
            if (refused != null) {
                return refused;
            }
        } else if (!smsMatches(open(p, "phone_number"), p.get("vcode"))) {
            return error(ERR_SMS_CODE, "短信验证码错误");
        }
        c.bound = false;
        return ok(new JSONObject());
    }

    /** Checks the password; the check before a change also opens a session, which the change needs. */
    private JSONObject password(String path, Map<String, String> p) throws JSONException, GeneralSecurityException {
        if (path.endsWith("modify")) {
            if (sessionKeys.remove(String.valueOf(p.get("sess_key"))) == null) {
                return error(ERR_PARAM, "会话已失效");
            }
            JSONObject refused = setPassword(open(p, "new_mobile_pwd"), p.get("confirm_new_mobile_pwd"), open(p, "seed"));
            return refused != null ? refused : ok(new JSONObject());
        }
        JSONObject refused = checkPassword(p.get("mobile_pwd"), open(p, "seed"));
        if (refused != null) {
            return refused;
        }
        JSONObject content = new JSONObject();
        if (path.endsWith("check")) {
            String sessKey = new BigInteger(64, random).toString(16);
            sessionKeys.put(sessKey, Boolean.TRUE);
            content.put("sess_key", sessKey);
        }
        return ok(content);
    }

    /**
     * Pays an order. Balance (pay_type 1): with the right password, refused as not done unless the
     * order was marked paid. Card (pay_type 2): a bound card, or a new one with the SMS code just
     * sent (then bound); the password is checked, or set when sent with its confirmation; the
     * payment is accepted with a bank number and stays unpaid.
     */
    private JSONObject pay(Map<String, String> p) throws JSONException, GeneralSecurityException {
        String orderNo = p.get("order_no");
        if (orderNo == null || !settings.orders.containsKey(orderNo)) {
            return error(ERR_NO_ORDER, "订单不存在");
        }
        JSONObject refused = null;
        if (p.containsKey("mobile_pass")) {
            refused = setPassword(open(p, "mobile_pass"), p.get("mobile_pass_confirm"), open(p, "seed"));
        } else if (p.containsKey("mobile_pwd") || "1".equals(p.get("pay_type"))) {
            refused = checkPassword(p.get("mobile_pwd"), open(p, "seed"));
        }
        if (refused != null) {
            return refused;
        }
        if ("1".equals(p.get("pay_type"))) {
            if (!paid.containsKey(orderNo)) {
                return error(ERR_UNPAID, "余额支付未完成");
            }
            return ok(new JSONObject().put("notify", notify(orderNo)));
        }
        if (!"2".equals(p.get("pay_type"))) {
            return error(ERR_PARAM, "支付方式错误");
        }
        Card c = settings.cards.get(open(p, "card_no"));
        if (c == null) {
            return error(ERR_CARD_UNSUPPORTED, "暂不支持该银行卡");
        }
        if (!c.bound || c.needSmsToPay || p.containsKey("vcode")) {
            if (!smsMatches(c.phone, p.get("vcode"))) {
                return error(ERR_SMS_CODE, "短信验证码错误");
            }
            c.bound = true;
            c.incomplete = false;
        }
        return ok(new JSONObject().put("order_no", orderNo).put("bank_no", "B" + serial.incrementAndGet()));
    }

    private boolean loggedIn(Map<String, String> p) throws GeneralSecurityException {
        String bduss = settings.bduss;
        return bduss == null || open(p, "atbc").matches("(^|.*;)BDUSS=" + java.util.regex.Pattern.quote(bduss) + "(;.*|$)");
    }

    private String passwordDigest() {
        if (pwdDigest == null && settings.payPassword != null) {
            pwdDigest = md5(settings.payPassword);
        }
        return pwdDigest;
    }

    /** Password handled with the seed: md5(md5(password) + seed). */
    private JSONObject checkPassword(String handled, String seed) throws JSONException {
        String digest = passwordDigest();
        if (digest == null) {
            return error(ERR_PARAM, "未设置支付密码");
        }
        if (wrongPwd >= 3) {
            return error(ERR_PWD_LOCKED, "支付密码已锁定");
        }
        if (handled == null || seed.isEmpty() || !md5(digest + seed).equals(handled)) {
            wrongPwd++;
            return wrongPwd >= 3 ? error(ERR_PWD_LOCKED, "支付密码已锁定")
                    : error(ERR_PWD_WRONG, "支付密码错误，还可以输入" + (3 - wrongPwd) + "次");
        }
        wrongPwd = 0;
        return null;
    }

    /** A new password digest, confirmed by md5(digest + seed). */
    private JSONObject setPassword(String digest, String confirm, String seed) throws JSONException {
        if (digest.isEmpty() || seed.isEmpty() || !md5(digest + seed).equals(confirm)) {
            return error(ERR_PARAM, "两次输入的密码不一致");
        }
        pwdDigest = digest;
        wrongPwd = 0;
        return null;
    }

    private void sms(String phone) {
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    private boolean smsMatches(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    private String notify(String orderNo) {
        return "order_no=" + orderNo + "&total_amount=" + settings.orders.get(orderNo) + "&pay_result=1";
    }

    private static String bankCode(Card c) {
        return String.format("%04d", Math.abs(c.bankName.hashCode()) % 10000);
    }

    /** A field the client sealed with its key; "" when absent. */
    private static String open(Map<String, String> p, String name) throws GeneralSecurityException {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            return "";
        }
        byte[] data = Base64.getDecoder().decode(v);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(p), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    /** Seals a value for the client with its key; "" stays "". */
    private String seal(Map<String, String> p, String text) throws GeneralSecurityException {
        if (text == null || text.isEmpty()) {
            return "";
        }
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(p), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static SecretKeySpec key(Map<String, String> p) throws GeneralSecurityException {
        String hex = p.get("key");
        if (hex == null || hex.length() != 32) {
            throw new GeneralSecurityException("no key");
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new SecretKeySpec(key, "AES");
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(JSONObject content) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ret", 0);
        o.put("msg", "");
        o.put("content", content);
        return o;
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ret", code);
        o.put("msg", msg);
        return o;
    }

    private File staticFile(String path) {
        File dir = settings.staticDir;
        if (dir == null) {
            return null;
        }
        File f = new File(dir, path.substring("/static/".length()));
        try {
            return f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)
                    ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * needCompress=1 asks for a gzip body without a header (the client inflates it unasked);
     * "Accept-Encoding: gzip" gets a gzip body with the Content-Encoding header.
     */
    private static void answer(HttpExchange ex, Map<String, String> params, int status,
            String type, byte[] body) throws IOException {
        String acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
        boolean headerGzip = acceptEncoding != null && acceptEncoding.contains("gzip");
        if ("1".equals(params.get("needCompress")) || headerGzip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write(body);
            gz.close();
            body = bytes.toByteArray();
            if (headerGzip) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Reads a=b&c=d; the values are decoded once "_ie" (the charset of the request's parameters,
     * gbk or utf-8) is known. Answers are UTF-8.
     */
    private static void readParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        Map<String, String> rawPairs = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            rawPairs.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String ie = rawPairs.containsKey("_ie") ? rawPairs.get("_ie") : into.get("_ie");
        String cs = "gbk".equalsIgnoreCase(ie) ? "GBK" : "UTF-8";
        for (Map.Entry<String, String> e : rawPairs.entrySet()) {
            into.put(URLDecoder.decode(e.getKey(), cs), URLDecoder.decode(e.getValue(), cs));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
