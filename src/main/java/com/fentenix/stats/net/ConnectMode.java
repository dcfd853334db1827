package com.fentenix.stats.net;

import android.util.Log;

import com.fentenix.device.StreamUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP transport of the statistics upload (TraceSender): direct, or through the network's proxy.
 */
public final class ConnectMode {
	/**
	 * How the upload reached the server the last time: not tried yet, directly, or via the proxy.
	 */
	public enum ConnMode {
		NeverTry, Direct, ViaProxy
	}

	public static final class ProxyAddress {
		/**
		 * The proxy the system names for the current network (the gateway of a WAP APN).
		 */
		public static final ProxyAddress DEFAULT = new ProxyAddress();

		@SuppressWarnings("deprecation")
		Proxy toProxy() {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			// With no proxy configured (null host or a port of 0 or less), the request goes
			// direct.
			if (host == null || port <= 0) {
				return Proxy.NO_PROXY;
			}
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
		}
	}

	/**
	 * Sends data (JSON) to url with the method; proxy null goes direct. Returns the HTTP status
	 * code, or -1 when no answer came back.
	 */
	public static int request(String url, String method, byte[] data, ProxyAddress proxy) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			// A null proxy connects directly. DEFAULT uses the system proxy when one is set.
			conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy.toProxy()));
			// The connect timeout is 15 s and the read timeout 30 s.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json");
			if (data != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Only the status matters, so the body is closed unread. Codes of 400 and up deliver
			// their body through getErrorStream.
			StreamUtils.closeQuietly(code < 400 ? conn.getInputStream() : conn.getErrorStream());
			return code;
		} catch (Exception e) {
			Log.e("ConnectMode", "request " + url + " fail", e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean isSuccess(int code) {
		// Only 200 counts as success; other 2xx codes do not.
		return code == HttpURLConnection.HTTP_OK;
	}
}
