/*
 * Stand-in for the wallet server (the hosts config.HostConfig names), which cannot be reached
 * here. Plain HTTP on 127.0.0.1; API answers are JSON objects {"ret", "msg", "content"} as
 * cache.Helpers.checkResponse reads them. It answers from its own small settings: the orders it
 * knows and the folder of static files (images). Every payment is unpaid; only a test's own
 * markPaid call marks an order paid.
 */
package com.baidu.android.pay.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletServerStub {

    /** A required parameter is missing or has a value the server does not know. */
    public static final int ERR_PARAM = 5001;
    /** The order number is not one the server knows. */
    public static final int ERR_NO_ORDER = 5002;

    /** The stand-in's own settings. */
    public static final class Settings {
        /** Orders the server knows: order number to amount in fen. */
        public final Map<String, Long> orders = new ConcurrentHashMap<String, Long>();
        /** Folder whose files are served under /static/; null serves none. */
        public volatile File staticDir;
    }

    public final Settings settings;

    private final HttpServer server;
    private final Map<String, Boolean> paid = new ConcurrentHashMap<String, Boolean>();
    private final AtomicInteger requests = new AtomicInteger();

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
            if (path.equals("/mc/0/wireless_interface/0")) {
                answer(ex, params, 200, "application/json", transState(params).toString()
                        .getBytes(charset(params)));
            } else if (path.startsWith("/static/") && staticFile(path) != null) {
                File f = staticFile(path);
                answer(ex, params, 200, f.getName().endsWith(".png") ? "image/png"
                        : "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                answer(ex, params, 404, "text/html", ("<html><body><h1>404 Not Found</h1>" + path
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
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
        content.put("notify", isPaid ? "order_no=" + orderNo + "&total_amount=" + amount
                + "&pay_result=1" : "");
        return ok(content);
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

    /** Requests say their charset in "_ie" (gbk or utf-8). */
    private static String charset(Map<String, String> params) {
        return "gbk".equalsIgnoreCase(params.get("_ie")) ? "GBK" : "UTF-8";
    }

    /** Reads a=b&c=d; the values are decoded once "_ie" is known. */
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
