/*
 * Stand-in for the pay server of the pay SDK (the host Config.apiUrl names), which cannot be
 * reached here. Plain HTTP on 127.0.0.1 with its own RSA key pairs, made at start. It reads the
 * code's wire format: {"data": Base64(AES(json)), "encryptkey": version(2) + key number(5) +
 * Base64(RSA(AES key))}, or in plain mode {"data": json}. It answers in the same form, encrypted
 * with the request's AES key as {"data": Base64(AES(md5hex(json) + "#" + json))}, or plain.
 * A request under an older key of its own gets a key rotation (the new key in the Body); one it
 * cannot read, or a path with no handler, gets a plain error {"RetCode","ErrMsg"}. The answers
 * of each path (/c/beg, /c/pay, /c/qr ...) come from the handlers registered with on();
 * withCashier() registers the default ones, which answer from the stand-in's own Settings (order
 * fee, pay types, account). Every payment is unpaid; only a test's own markPaid call marks an
 * order paid.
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
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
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
    /** /c/beg without an order, /c/pay for a session or /c/qr for an order the server never opened. */
    public static final int ERR_NO_SUCH_ORDER = 6301;
    /** /c/pay with a pay type the session does not offer. */
    public static final int ERR_PAY_TYPE = 6302;
    /** /c/qr of an order not paid (yet): the SDK asks again. */
    public static final int UNPAID = 6900;

    /**
     * The stand-in's own settings, from which withCashier's handlers answer; they are read at each
     * request, so a test may change them between calls.
     */
    public static final class Settings {
        /** The fee of every order, in fen. */
        public int price = 1000;
        public String appName = "示例应用";
        public String waresName = "示例商品";
        /** The pay types offered, in this order, with their names. */
        public final Map<Integer, String> payTypes = new LinkedHashMap<Integer, String>();
        /** View.PayView, the hub the SDK opens: 1 the wallet hub, 2 the mini hub, else the normal one. */
        public int payView = 0;
        /** The one account: its login name, type ("R", "Q" or "T") and balance in fen. */
        public String loginName = "user1";
        public String accountType = "R";
        public int balance = 2000;
        /** The sub-channel that takes each pay type's payment (/c/pay's PayChannel). */
        public final Map<Integer, Integer> payChannels = new LinkedHashMap<Integer, Integer>();
        /** Each pay type's PayParam; "{order}", "{price}" (fen) and "{yuan}" stand for the order's. */
        public final Map<Integer, String> payParams = new LinkedHashMap<Integer, String>();

        public Settings() {
            payTypes.put(401, "支付宝");
            payTypes.put(4, "银联卡");
            payTypes.put(5, "钱包余额");
            payChannels.put(401, 1);
            payChannels.put(402, 9);
            payChannels.put(4, 22);
            payChannels.put(403, 103);
            payParams.put(401, "out_trade_no=\"{order}\"&total_fee=\"{yuan}\"");
            payParams.put(402, "token_id={order}&total_fee={price}");
            payParams.put(4, "{order}");
            payParams.put(403, "{\"url\":\"weixin://wap/pay?prepayid={order}\"}");
        }
    }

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
    /** The cashier's sessions by TransID (their CPOrder), and its orders by OrderID (their TransID). */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    private final AtomicInteger serial = new AtomicInteger();

    private PayServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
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

    /**
     * Registers the cashier's handlers, which answer from these settings: /c/beg opens a session
     * for the request's CPOrder (the order with the settings' fee and pay types, the account, a
     * user with a new token and voucher, the view); /c/pay places an order in a session (its
     * OrderID, PayChannel and PayParam); /c/qr answers an order unpaid until markPaid, then with
     * the result signed by the server's key (AppRespSign).
     */
    public PayServerStub withCashier(final Settings settings) {
        on("/c/beg", call -> {
            String cpOrder = call.body().optString("CPOrder");
            if (cpOrder.isEmpty()) {
                return error(ERR_NO_SUCH_ORDER, "订单信息为空");
            }
            String transId = "T" + serial.incrementAndGet();
            sessions.put(transId, cpOrder);
            JSONArray types = new JSONArray();
            for (Map.Entry<Integer, String> type : settings.payTypes.entrySet()) {
                types.put(new JSONObject().put("PayType", type.getKey()).put("PayTypeDesc", type.getValue())
                        .put("Discount", 100).put("Minpayfee", 1));
            }
            JSONObject account = new JSONObject().put("LoginName", settings.loginName)
                    .put("AccountType", settings.accountType).put("ResrcList", new JSONArray()
                            .put(new JSONObject().put("ResrcType", 10).put("ResrcInfo", String.valueOf(settings.balance))));
            JSONObject order = new JSONObject().put("TransID", transId).put("AppName", settings.appName)
                    .put("WaresName", settings.waresName)
                    .put("Feeinfo", new JSONObject().put("FeeID", "F" + transId).put("Price", settings.price))
                    .put("PaytypeList", types);
            JSONObject user = new JSONObject().put("LoginName", settings.loginName).put("UserID", settings.loginName)
                    .put("Token", UUID.randomUUID().toString()).put("Voucher", UUID.randomUUID().toString());
            return ok(new JSONObject().put("AccountInfo", account).put("OrderInfo", order).put("User", user)
                    .put("View", new JSONObject().put("PayView", settings.payView)));
        });
        on("/c/pay", call -> {
            JSONObject body = call.body();
            String transId = body.optString("TransID");
            if (!sessions.containsKey(transId)) {
                return error(ERR_NO_SUCH_ORDER, "交易不存在");
            }
            int payType = body.optInt("PayType");
            if (!settings.payTypes.containsKey(payType)) {
                return error(ERR_PAY_TYPE, "不支持该支付方式");
            }
            String orderId = "O" + serial.incrementAndGet();
            orders.put(orderId, transId);
            int price = body.optInt("Price");
            JSONObject info = new JSONObject().put("OrderID", orderId);
            if (settings.payChannels.containsKey(payType)) {
                info.put("PayChannel", settings.payChannels.get(payType));
            }
            String param = settings.payParams.get(payType);
            if (param != null) {
                info.put("PayParam", param.replace("{order}", orderId).replace("{price}", String.valueOf(price))
                        .replace("{yuan}", String.format("%d.%02d", price / 100, price % 100)));
            }
            return ok(new JSONObject().put("OrderInfo", info));
        });
        on("/c/qr", call -> {
            String orderId = call.body().optString("OrderID");
            String transId = orders.get(orderId);
            if (transId == null) {
                return error(ERR_NO_SUCH_ORDER, "订单不存在");
            }
            if (!isPaid(orderId)) {
                return error(UNPAID, "支付订单正在处理");
            }
            String result = new JSONObject().put("cporderid", sessions.get(transId)).put("transid", transId)
                    .put("orderid", orderId).put("result", 0).toString();
            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(keys.get(currentKey).getPrivate());
            rsa.update(result.getBytes(StandardCharsets.UTF_8));
            return ok(new JSONObject().put("AppRespSign", "transdata=" + result + "&sign="
                    + Base64.getEncoder().encodeToString(rsa.sign()) + "&signtype=RSA"));
        });
        return this;
    }

    /** withCashier with the default settings. */
    public PayServerStub withCashier() {
        return withCashier(new Settings());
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

    /** Marks an order paid; only a test calls this. */
    public void markPaid(String orderId) {
        paid.add(orderId);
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
}
