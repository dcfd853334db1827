/*
 * Stand-in for the SMS billing server behind com.fentenix.sms.util.PayUrl (payorderUrl and
 * orderConfirm), which cannot be reached here. Plain HTTP on 127.0.0.1. Requests and answers are
 * the envelope HttpRequest uses: Base64(AES/ECB/PKCS5 with AES.KEY) of "md5(json)#json". It books
 * orders (an SMS port and text from its own settings) and answers their confirmation; it never
 * learns whether an SMS was charged, so it never marks a payment done.
 */
package com.fentenix.sms.stub;

import com.fentenix.sms.util.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsServerStub {

	/** The order request lacks the user order id or has no positive price or quantity. */
	public static final String ERR_PARAM = "110002";
	/** The confirmation names no order this server booked, or not with that user order and sign. */
	public static final String ERR_NO_ORDER = "110000";

	/** The stand-in's own settings. */
	public static final class Settings {
		/** Port the billing SMS goes to. */
		public volatile String channelPort = "1065800000";
		/** The billing SMS text is this prefix followed by the SMS order id. */
		public volatile String commandPrefix = "FX";
		/** 1: the user confirms in the pay dialog and the client asks orderConfirm first. */
		public volatile int secondConfirm = 1;
	}

	public final Settings settings;

	private final HttpServer server;
	/** SMS order id to {user order id, sign}. */
	private final Map<String, String[]> orders = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	private SmsServerStub(Settings settings) throws IOException {
		this.settings = settings;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/sms/order", this::handle);
		server.createContext("/sms/confirm", this::handle);
	}

	public static SmsServerStub start(Settings settings) throws IOException {
		SmsServerStub stub = new SmsServerStub(settings);
		stub.server.start();
		return stub;
	}

	/** For PayUrl.payorderUrl. */
	public String orderUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sms/order";
	}

	/** For PayUrl.orderConfirm. */
	public String confirmUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/sms/confirm";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String request = open(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			if (request == null || !"POST".equals(ex.getRequestMethod())) {
				answer(ex, 400, "bad envelope".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject in = new JSONObject(request);
			JSONObject out = ex.getRequestURI().getPath().equals("/sms/order") ? order(in) : confirm(in);
			answer(ex, 200, seal(out.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			answer(ex, 400, "bad json".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JSONObject order(JSONObject in) throws JSONException {
		String userOrderId = in.optString("user_order_id");
		int unitPrice = in.optInt("unit_price");
		int quantity = in.optInt("quantity");
		if (userOrderId.isEmpty() || unitPrice <= 0 || quantity <= 0) {
			return error(ERR_PARAM, "订单参数错误");
		}
		String payOrderId = "S" + System.currentTimeMillis() + "-" + nextId.getAndIncrement();
		orders.put(payOrderId, new String[] { userOrderId, in.optString("sign") });
		JSONObject o = new JSONObject();
		o.put("result", "0");
		o.put("msg", "");
		o.put("pay_order_id", payOrderId);
		o.put("user_order_id", userOrderId);
		o.put("channel_price", unitPrice * quantity);
		o.put("is_second_confirm", settings.secondConfirm);
		o.put("channel_port", settings.channelPort);
		o.put("channel_order", settings.commandPrefix + payOrderId);
		o.put("confirm_bool", 0);
		o.put("send_interval", 0);
		o.put("send_sms_timeout", 0);
		return o;
	}

	private JSONObject confirm(JSONObject in) throws JSONException {
		String[] known = orders.get(in.optString("pay_order_id"));
		if (known == null || !known[0].equals(in.optString("user_order_id"))
				|| !known[1].equals(in.optString("sign"))) {
			return error(ERR_NO_ORDER, "订单不存在");
		}
		JSONObject o = new JSONObject();
		o.put("result", "0");
		o.put("msg", "");
		return o;
	}

	private static JSONObject error(String code, String msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("result", code);
		o.put("msg", msg);
		return o;
	}

	/** "md5#json" out of the envelope, or null when it is not one or the md5 does not match. */
	private static String open(String body) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key());
			String plain = new String(c.doFinal(Base64.getDecoder().decode(body.trim())),
					StandardCharsets.UTF_8);
			int hash = plain.indexOf('#');
			if (hash < 0 || !plain.substring(0, hash).equals(md5(plain.substring(hash + 1)))) {
				return null;
			}
			return plain.substring(hash + 1);
		} catch (Exception e) {
			return null;
		}
	}

	private static String seal(String json) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key());
			return Base64.getEncoder().encodeToString(
					c.doFinal((md5(json) + "#" + json).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec key() {
		return new SecretKeySpec(AES.KEY.getBytes(StandardCharsets.UTF_8), "AES");
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}
}
