/*
 * Stand-in for the pay server of the pay SDK (the host Config.apiUrl names), which cannot be
 * reached here. Plain HTTP on 127.0.0.1 with its own RSA key pairs, made at start. It reads the
 * code's wire format: {"data": Base64(AES(json)), "encryptkey": version(2) + key number(5) +
 * Base64(RSA(AES key))}, or in plain mode {"data": json}. It answers in the same form, encrypted
 * with the request's AES key as {"data": Base64(AES(md5hex(json) + "#" + json))}, or plain.
 * A request under an older key of its own gets a key rotation (the new key in the Body); one it
 * cannot read, or a path with no handler, gets a plain error {"RetCode","ErrMsg"}. The answers
 * of each path (/c/beg, /c/pay, /c/qr ...) come from the handlers registered with on(). Every
 * payment is unpaid; only a test's own markPaid call marks an order paid.
 * Its own answers of /c/beg, /c/pay, /c/qr, /c/seta and /c/ckppwd (payHandlers) open a cashier
 * session for the request's order, book orders and check the pay password from its settings: the
 * cashier's order fee, pay types and view flag, its ClientCfg (phone and game card face values,
 * help page, service phone, recharge amounts), recharge types with their fee rate and parameters
 * (ParamList), one account (a guest while it has no login name) with a pay password, no-password
 * limit, balance and the cards bound on an installed OneClickServerStub, each pay type's
 * sub-channel, and the notify page a paid order's result names. Each booked order's PayParam is
 * made for that order: its id and fee in the form the pay type's channel reads. An order marked
 * paid moves the balance (a recharge adds, a balance payment takes off), and its result carries
 * the account's resources.
 */
package com.fentenix.stub;

import android.content.Context;

import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayServerStub {

    /** The request could not be read (unknown key number, bad encryption, no JSON). */
    public static final int ERR_UNREADABLE = 1001;
    /** No handler for the request's path. */
    public static final int ERR_NO_SUCH_PATH = 1004;
    /** A handler failed. */
    public static final int ERR_SERVER = -2;

    /** One request as the server read it. */
    public static final class Call {
        public final String path;
        /** The request's JSON: header keys, Body, Auth. */
        public final JSONObject request;
        /** The request's AES key; null for a plain request. */
        public final byte[] aesKey;

        Call(String path, JSONObject request, byte[] aesKey) {
            this.path = path;
            this.request = request;
            this.aesKey = aesKey;
        }

        public boolean encrypted() {
            return aesKey != null;
        }

        /** The request's Body (an empty object when it has none). */
        public JSONObject body() {
            JSONObject body = request.optJSONObject("Body");
            return body != null ? body : new JSONObject();
        }
    }

    /** The answer of one path: the answer's JSON (RetCode, ErrMsg, Body), see ok() and error(). */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private final HttpServer server;
    /** Key pairs by number; requests under any of them are read, the newest is handed out. */
    private final Map<Integer, KeyPair> keys = new ConcurrentHashMap<Integer, KeyPair>();
    private volatile int currentKey;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final List<Call> calls = new CopyOnWriteArrayList<Call>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    private PayServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        payHandlers();
    }

    public static PayServerStub start() throws IOException {
        PayServerStub stub = new PayServerStub();
        stub.rotateKey();
        stub.server.start();
        return stub;
    }

    /** "http://127.0.0.1:port", the value for Config.apiUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the handler of a path ("/c/beg"); a later one replaces an earlier one. */
    public PayServerStub on(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** The requests read so far, oldest first. */
    public List<Call> calls() {
        return calls;
    }

    /** Makes a new key pair the current one; requests under the older keys get a key rotation. */
    public synchronized void rotateKey() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys.put(currentKey + 1, gen.generateKeyPair());
            currentKey++;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the current public key (X.509), as a key rotation hands it out. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.get(currentKey).getPublic().getEncoded());
    }

    public String publicKeyNum() {
        return String.valueOf(currentKey);
    }

    /** Stores the current public key and its number where the SDK's RSAConfig reads them. */
    public void installKey(Context context) {
        context.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, Context.MODE_PRIVATE).edit()
                .putString(RSAConfig.PUBLIC_KEY_abs, publicKey())
                .putString(RSAConfig.PUBLIC_KEY_NUM, publicKeyNum()).commit();
    }

    /** Marks an order paid, and the balance follows it once it is booked; only a test calls this. */
    public synchronized void markPaid(String orderId) {
        if (paid.add(orderId) && orders.containsKey(orderId)) {
            settle(orders.get(orderId));
        }
    }

    public boolean isPaid(String orderId) {
        return paid.contains(orderId);
    }

    /** An answer with RetCode 0 and this Body. */
    public static JSONObject ok(JSONObject body) throws JSONException {
        return new JSONObject().put("RetCode", 0).put("ErrMsg", "").put("Body", body);
    }

    public static JSONObject error(int retCode, String errMsg) throws JSONException {
        return new JSONObject().put("RetCode", retCode).put("ErrMsg", errMsg);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject wire;
            Call call;
            try {
                wire = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                call = read(path, wire);
            } catch (Exception e) {
                answer(ex, error(ERR_UNREADABLE, "请求无法解析"));
                return;
            }
            calls.add(call);
            int keyNum = call.encrypted() ? keyNumber(wire.getString("encryptkey")) : currentKey;
            if (keyNum != currentKey) {
                JSONObject body = new JSONObject().put(RSAConfig.PUBLIC_KEY_abs, publicKey())
                        .put(RSAConfig.PUBLIC_KEY_NUM, publicKeyNum());
                answer(ex, seal(ok(body), call.aesKey));
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                answer(ex, error(ERR_NO_SUCH_PATH, "不支持的请求：" + path));
                return;
            }
            JSONObject result;
            try {
                result = handler.handle(call);
            } catch (Exception e) {
                result = error(ERR_SERVER, "服务器异常");
            }
            answer(ex, seal(result, call.aesKey));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private Call read(String path, JSONObject wire) throws Exception {
        String data = wire.getString("data");
        if (!wire.has("encryptkey")) {
            return new Call(path, new JSONObject(data), null);
        }
        String encryptKey = wire.getString("encryptkey");
        KeyPair pair = keys.get(keyNumber(encryptKey));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(7)));
        String json = new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(data)),
                StandardCharsets.UTF_8);
        return new Call(path, new JSONObject(json), aesKey);
    }

    /** encryptkey: 2 characters of version, 5 digits of key number, then the RSA part. */
    private static int keyNumber(String encryptKey) {
        return Integer.parseInt(encryptKey.substring(2, 7));
    }

    /** The answer's wire form: {"data": ...} encrypted under aesKey, or plain when it is null. */
    private static JSONObject seal(JSONObject answer, byte[] aesKey) throws JSONException {
        String json = answer.toString();
        if (aesKey == null) {
            return new JSONObject().put("data", json);
        }
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8));
            StringBuilder md5 = new StringBuilder();
            for (byte b : hash) {
                md5.append(String.format("%02x", b & 0xff));
            }
            byte[] sealed = aes(Cipher.ENCRYPT_MODE, aesKey,
                    (md5 + "#" + json).getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("data", Base64.getEncoder().encodeToString(sealed));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] input) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, "AES"));
        return aes.doFinal(input);
    }

    /** Gzipped when the client accepts it, as the SDK asks. */
    private static void answer(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- The cashier of a session: /c/beg ----

    /** The fee of every order (fen). */
    public volatile int price = 1000;
    public volatile String appName = "示例应用";
    public volatile String waresName = "示例商品";
    /** The pay types the cashier offers, in this order, with their names. */
    public final Map<Integer, String> payTypes = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
    /** View.PayView, the hub the SDK opens: 1 the wallet hub, 2 the mini hub, else the normal one. */
    public volatile int payView;
    /** The phone cards (MobiCfg, pay type 1) and game cards (GameCfg, pay type 2) taken: name -> face values (yuan). */
    public final Map<String, int[]> phoneCards = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());
    public final Map<String, int[]> gameCards = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());
    /** The help page the service centre shows (SerUrl) and the service phone (SerTel); none while null. */
    public volatile String helpUrl;
    public volatile String serviceTel;
    /** The recharge types the cashier offers (RechrTypeList), with their names; each takes rechargeMin to rechargeMax (fen). */
    public final Map<Integer, String> rechargeTypes = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
    public volatile int rechargeMin = 100;
    public volatile int rechargeMax = 100000;
    /** The fee of a recharge, in percent of its amount (RechrRate): a paid recharge adds the rest to the balance. */
    public volatile int rechargeRate;
    /** The amounts (yuan) the recharge screen lists (Rech, and BankRech for UnionPay). */
    public final List<Integer> rechargeAmounts = new CopyOnWriteArrayList<Integer>();
    /** The server's parameters (ParamList) by name, e.g. send_times, query_max_times, nopwdlist. */
    public final Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final AtomicInteger lastSession = new AtomicInteger();

    {
        payTypes.put(401, "支付宝");
        payTypes.put(4, "银联卡");
        payTypes.put(PAYTYPE_BALANCE, "钱包余额");
        rechargeTypes.put(401, "支付宝");
        rechargeTypes.put(4, "银联卡");
        rechargeAmounts.addAll(Arrays.asList(10, 50, 100, 500));
    }

    /**
     * Opens a session for the request's CPOrder: the order (a new TransID, the fee and the pay
     * types), the recharge types, the ClientCfg, the parameters, the account, and the user with a
     * new token and voucher when the account has a name.
     */
    private JSONObject beginSession(Call call) throws JSONException {
        String cpOrder = call.body().optString("CPOrder");
        if (cpOrder.isEmpty()) {
            return error(6301, "订单信息为空");
        }
        String transId = "T" + lastSession.incrementAndGet();
        JSONArray types = new JSONArray();
        synchronized (payTypes) {
            for (Map.Entry<Integer, String> type : payTypes.entrySet()) {
                types.put(new JSONObject().put("PayType", type.getKey()).put("PayTypeDesc", type.getValue())
                        .put("Discount", 100).put("Minpayfee", 1));
            }
        }
        JSONArray rechargeList = new JSONArray();
        synchronized (rechargeTypes) {
            for (Map.Entry<Integer, String> type : rechargeTypes.entrySet()) {
                rechargeList.put(new JSONObject().put("PayType", type.getKey()).put("PayTypeDesc", type.getValue())
                        .put("Minpayfee", rechargeMin).put("Maxpayfee", rechargeMax).put("RechrRate", rechargeRate));
            }
        }
        JSONArray paramList = new JSONArray();
        synchronized (params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                paramList.put(new JSONObject().put("ParamName", param.getKey()).put("ParamValue", param.getValue()));
            }
        }
        String amounts = rechargeAmounts.stream().map(String::valueOf).collect(Collectors.joining("-"));
        JSONObject clientCfg = new JSONObject().put("MobiCfg", cards(phoneCards)).put("GameCfg", cards(gameCards))
                .put("SerUrl", helpUrl).put("SerTel", serviceTel)
                .put("Rech", amounts).put("BankRech", amounts);
        JSONObject order = new JSONObject().put("TransID", transId).put("AppName", appName).put("WaresName", waresName)
                .put("Feeinfo", new JSONObject().put("FeeID", "F" + transId).put("Price", price)).put("PaytypeList", types);
        JSONObject body = new JSONObject().put("AccountInfo", accountInfo()).put("OrderInfo", order)
                .put("RechrTypeList", rechargeList.length() > 0 ? rechargeList : null) // none while there are no types
                .put("ClientCfg", clientCfg).put("ParamList", paramList)
                .put("View", new JSONObject().put("PayView", payView));
        if (!loginName.isEmpty()) {
            body.put("User", new JSONObject().put("LoginName", loginName).put("UserID", loginName)
                    .put("Token", UUID.randomUUID().toString()).put("Voucher", UUID.randomUUID().toString()));
        }
        return ok(body);
    }

    /** Cards as the ClientCfg names them: "name:face values joined by '-'", joined by ';'. */
    private static String cards(Map<String, int[]> cards) {
        synchronized (cards) {
            return cards.entrySet().stream().map(card -> card.getKey() + ":" + Arrays.stream(card.getValue())
                    .mapToObj(String::valueOf).collect(Collectors.joining("-"))).collect(Collectors.joining(";"));
        }
    }

    // ---- Orders, their results and the account's pay settings: /c/pay, /c/qr, /c/seta, /c/ckppwd ----

    /** The pay type paid from the account's balance with its pay password. */
    public static final int PAYTYPE_BALANCE = 5;

    /** The account's pay password as the user types it; null while none is set. */
    public volatile String payPassword;
    /** Up to this price (fen) a balance payment needs no pay password. */
    public volatile int noPwdLimit;
    /** The account's balance (fen). */
    public volatile long balance;
    public volatile String loginName = "";
    /** The page a paid order's result names for the SDK to open (NotifyUrl); none while null. */
    public volatile String notifyUrl;
    /** PayType -> the sub-channel (PayChannel) its orders are handed to; a type with none gets no PayParam. */
    public final Map<Integer, Integer> payChannels = new ConcurrentHashMap<Integer, Integer>();
    /** The merchant the pay parameters name (partner, sp_no). */
    public volatile String merchantId = "M100001";
    /** The one-click stand-in installed on this server, whose bound cards the account lists; none while null. */
    volatile OneClickServerStub oneClick;
    /** Booked orders: order id -> the order request's Body. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    private final AtomicInteger lastOrder = new AtomicInteger();
    /** Key of the signs handed to the app with a paid order's result; made at start. */
    private final String signKey = Long.toHexString(new java.security.SecureRandom().nextLong());

    {
        // the sub-channels of Paytype_Schema.PAY_CHANNEL_*
        payChannels.put(401, 1);
        payChannels.put(501, 20);
        payChannels.put(402, 9);
        payChannels.put(502, 21);
        payChannels.put(403, 103);
        payChannels.put(4, 22);
        payChannels.put(16, 26);
        payChannels.put(30, 30);
        payChannels.put(31, 31);
        payChannels.put(32, 32);
    }

    /**
     * The PayParam of a booked order, in the form its channel reads, with the order's id and fee
     * (Price, fen): the SMS library's order, Alipay's order text, UnionPay's tn, the Tenpay
     * service's parameters (sub-channel 9) or else its WAP page, the WeChat pay page, the wallet's
     * order text; null for a pay type with none.
     */
    private String payParam(int payType, int payChannel, String orderId, JSONObject body) throws JSONException {
        int price = body.optInt("Price");
        String trade = "partner=" + merchantId + "&out_trade_no=" + orderId + "&total_fee=" + price;
        switch (payType) {
        case 30:
        case 31:
        case 32:
            return new JSONObject().put("is_online", true).put("unit_price", price).put("quantity", 1)
                    .put("goods_id", body.optString("FeeID")).put("goods_name", waresName).put("user_order_id", orderId)
                    .put("sign", md5(orderId + "&" + price + "&" + signKey)).put("tab1", "商品")
                    .put("tab1_content", waresName).toString();
        case 401:
        case 501:
            return "partner=\"" + merchantId + "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + waresName
                    + "\"&total_fee=\"" + String.format("%d.%02d", price / 100, price % 100) + "\"";
        case 4:
            return orderId;
        case 402:
        case 502:
            return payChannel == 9 ? trade : url() + "/tenpay/wap?" + trade;
        case 403:
            return new JSONObject().put("url", url() + "/wx/pay?" + trade).toString();
        case 16:
            return "order_no=" + orderId + "&sp_no=" + merchantId + "&total_amount=" + price;
        default:
            return null;
        }
    }

    /** The Body of the order request that booked this order; null for an unknown order. */
    public JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** The sign handed to the app with the order's result: md5 of order id, TransID, Price and the key. */
    public String sign(String orderId) {
        JSONObject order = orders.get(orderId);
        return md5(orderId + "&" + order.optString("TransID") + "&" + order.optInt("Price") + "&" + signKey);
    }

    private void payHandlers() {
        on("/c/beg", this::beginSession);
        on("/c/pay", this::placeOrder);
        on("/c/qr", call -> {
            String orderId = call.body().getString("OrderID");
            if (!orders.containsKey(orderId)) {
                return error(6902, "支付订单不存在");
            }
            return isPaid(orderId) ? ok(paidResult(orderId)) : error(6900, "支付订单正在处理");
        });
        on("/c/seta", this::setAccount);
        on("/c/ckppwd", call -> payPassword != null && payPassword.equals(password(call, "PayPwd"))
                ? ok(new JSONObject()) : error(6411, "支付密码验证失败"));
    }

    /** A paid order's result: its sign, the account's resources, and the notify page when one is set. */
    private JSONObject paidResult(String orderId) throws JSONException {
        JSONObject result = new JSONObject().put("AppRespSign", sign(orderId)).put("ResrcList", resources());
        if (notifyUrl != null) {
            result.put("NotifyUrl", new JSONArray().put(new JSONObject().put("NotifyUrl", notifyUrl)));
        }
        return result;
    }

    /**
     * Books the order. A balance payment needs the pay password above the no-password limit (a
     * password given is always checked) and enough balance; it is booked unpaid all the same.
     */
    JSONObject placeOrder(Call call) throws JSONException {
        JSONObject body = call.body();
        int payType = body.getInt("PayType");
        if (payType == PAYTYPE_BALANCE) {
            int price = body.optInt("Price");
            if (payPassword != null && (body.has("PayPwd") || price > noPwdLimit)) {
                if (!body.has("PayPwd")) {
                    return error(6410, "需要输入支付密码");
                }
                if (!payPassword.equals(password(call, "PayPwd"))) {
                    return error(6411, "支付密码验证失败");
                }
            }
            if (balance < price) {
                return error(6450, "余额不足");
            }
        }
        String orderId = book(body);
        JSONObject info = new JSONObject().put("OrderID", orderId);
        Integer channel = payChannels.get(payType);
        String payParam = channel == null ? null : payParam(payType, channel, orderId, body);
        if (payParam != null) {
            info.put("PayChannel", channel).put("PayParam", payParam);
        }
        return ok(new JSONObject().put("OrderInfo", info));
    }

    /** Books an order of the order request's Body under a new id: unpaid until markPaid. */
    synchronized String book(JSONObject body) {
        String orderId = "order-" + lastOrder.incrementAndGet();
        orders.put(orderId, body);
        if (isPaid(orderId)) {
            settle(body);
        }
        return orderId;
    }

    /**
     * A paid order moves the balance: a recharge (its order has no TransID) adds its price less the
     * recharge fee, a balance payment takes its price off.
     */
    private void settle(JSONObject order) {
        int price = order.optInt("Price");
        if (!order.has("TransID")) {
            balance += price - price * rechargeRate / 100;
        } else if (order.optInt("PayType") == PAYTYPE_BALANCE) {
            balance -= price;
        }
    }

    /** Sets the pay password (changing it needs the old one) or, with the password, the no-password limit. */
    private JSONObject setAccount(Call call) throws JSONException {
        JSONObject body = call.body();
        String pwd = password(call, "PayPwd");
        if (body.has("NoPwdLimit")) {
            if (payPassword == null || !payPassword.equals(pwd)) {
                return error(6411, "支付密码验证失败");
            }
            noPwdLimit = body.getInt("NoPwdLimit");
        } else if (payPassword != null && !payPassword.equals(password(call, "OldPayPwd"))) {
            return error(3100, "旧密码错误");
        } else if (pwd != null) {
            payPassword = pwd;
        }
        return ok(new JSONObject().put("AccountInfo", accountInfo()));
    }

    /**
     * The account as the answers carry it: its name, type ("Q" a guest with no login name, "T" with a
     * pay password, else "R"), limit and resources.
     */
    private JSONObject accountInfo() throws JSONException {
        return new JSONObject().put("LoginName", loginName)
                .put("AccountType", loginName.isEmpty() ? "Q" : payPassword != null ? "T" : "R")
                .put("NoPwdLimit", noPwdLimit).put("ResrcList", resources());
    }

    /** The account's resources: the balance (type 10) and the cards bound on the one-click stand-in (type 20). */
    private JSONArray resources() throws JSONException {
        JSONArray list = new JSONArray().put(new JSONObject().put("ResrcType", 10).put("ResrcInfo", String.valueOf(balance)));
        String cards = oneClick == null ? "" : oneClick.boundCards();
        if (!cards.isEmpty()) {
            list.put(new JSONObject().put("ResrcType", 20).put("ResrcInfo", cards));
        }
        return list;
    }

    /** A password of the Body as typed: the SDK sends it AES-encrypted under the request's key. */
    private static String password(Call call, String key) {
        String sent = call.body().optString(key, null);
        if (sent == null || call.aesKey == null) {
            return null;
        }
        try {
            return new String(aes(Cipher.DECRYPT_MODE, call.aesKey, Base64.getDecoder().decode(sent)),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
