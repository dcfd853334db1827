/*
 * Posts one NetRes payload over HTTP on a background thread and reports the outcome to its
 * OnNetListener. uploadData builds the body, sends it with the timeouts from AppData and requires
 * status 200. In secret mode it decodes the reply and checks its md5 before passing the content to
 * onSuccess. Exceptions lead to a retry while relinkTimes is below RETRY_TIMES, and otherwise to
 * onFailed. cancelRequest and closeConnection share the client and post fields with the worker
 * thread.
 */
package com.fentenix.sms.net;

import android.util.Log;

import com.fentenix.sms.model.AppData;
import com.fentenix.sms.model.NetRes;
import com.fentenix.sms.util.AES;
import com.fentenix.utils.Digest;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest implements Runnable {

	private NetRes netRes;
	/**
	 * Counts attempts in the current cycle. uploadData increments it before anything else, so with
	 * RETRY_TIMES at 1 the check relinkTimes < 1 fails after the first attempt.
	 */
	private int relinkTimes = 0;
	/**
	 * Set only by cancelRequest; when true, a final failure is not reported.
	 */
	private boolean isCanceled = false;
	private HttpPost httpPost;
	private DefaultHttpClient httpCl;

	public HttpRequest(NetRes netRes) {
		this.netRes = netRes;
	}

	/**
	 * Resets the attempt count, so a reused instance gets a fresh retry budget before it runs on a
	 * new thread.
	 */
	public void startThread() {
		relinkTimes = 0;
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		uploadData();
	}

	/**
	 * Runs on the calling thread; run() calls it on the thread that startThread creates.
	 */
	public void uploadData() {
		Log.d("relinkTimes", relinkTimes + "");
		if (netRes.requestId == RequestManager.SMS_PAY_ORDER) {
			Log.d("SMS_PAY_ORDER", "发起生成订单请求");
		} else if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
			Log.d("SMS_PAY_ORDER", "确认订单请求");
		}
		try {

			++relinkTimes;
			// Set only in secret mode, so a request whose secret flag is false posts an empty
			// body.
			String msg = "";
			Log.d("HttpRequest", "url:" + netRes.url);
			httpPost = new HttpPost(netRes.url);

			JSONObject jsonObject;
			Log.d("HttpRequest", "json = " + netRes.jsonObject.toString());
			jsonObject = netRes.jsonObject;
			Log.d("sfsfs", "url:" + netRes.url + " msg = " + jsonObject.toString());
			if (netRes.secret && jsonObject != null) {
				String compactData = jsonObject.toString();
				// The posted text is the AES encoding of md5(json) + "#" + json, so for the body
				// {"a":1} the plaintext is the hash of {"a":1}, then '#', then {"a":1}.
				String sign = Digest.md5(compactData);
				compactData = sign + "#" + compactData;
				msg = AES.encode(compactData);
			}
			Log.d("HttpRequest", "msg = " + msg);
			StringEntity stringEntity = new StringEntity(msg, "UTF-8");
			httpPost.setEntity(stringEntity);
			httpCl = new DefaultHttpClient();
			httpCl.getParams().setParameter(
					"http.connection.timeout",
					Integer.valueOf(AppData.CLIENT_TIMEOUT * 1000));
			httpCl.getParams().setParameter("http.socket.timeout",
					Integer.valueOf(AppData.CLIENT_SO_TIMEOUT * 1000));
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信1");
			}
			HttpResponse response = httpCl.execute(httpPost);
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信1。。。");
			}
			int result = response.getStatusLine().getStatusCode();
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信2，rc： " + result);
			}
			Log.d("HttpRequest", "result = " + result);
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信2，HttpURLConnection.HTTP_OK： " + HttpURLConnection.HTTP_OK);
			}
			// Any status other than 200 becomes an exception, so it takes the same retry or
			// failure path as a network error.
			if (result != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + result);
			}

			HttpEntity resEntity = response.getEntity();
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信2，entity： " + resEntity);
			}
			if (resEntity != null) {
				String data = EntityUtils.toString(resEntity);
				String content = null;
				String decrypted = null;
				String receivedSign = null;
				if (netRes.secret) {
					// 解密后格式为 签名#内容
					decrypted = AES.decode(data);
					// If decoding gives null or text with no '#', content stays null and onSuccess
					// receives null.
					if (decrypted != null && decrypted.contains("#")) {
						// Splits at the first '#', so any later '#' stays inside the content.
						receivedSign = decrypted.substring(0, decrypted.indexOf("#"));
						content = decrypted.substring(decrypted.indexOf("#") + 1,
								decrypted.length());
						String sign = Digest.md5(content);
						// A mismatch throws, and the catch below handles it like a network error.
						if (!receivedSign.equals(sign)) {
							throw new Exception(
									"Signature verification failed : " + result);
						}
					}
				} else {
					content = data;
				}

				if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
					Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信3");
				}

				// When started through startThread, the listener is called on the worker thread,
				// not the caller's thread.
				if (netRes.onNetListener != null) {
					netRes.onNetListener.onSuccess(netRes.requestId, content);
				}
			} else {
				if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
					Log.d("CONFIRM_ORDER", " 确认支付结果：网络通信4，connectFailed");
				}
				// An empty reply body is reported as a failure with a null message, with no retry.
				notifyConnectFailed(null);
			}

			// Drops the request JSON once a reply has been handled.
			netRes.jsonObject = null;
			// 如果出现异常会进行断网重连
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("HttpRequest", "HttpRequest：003:" + e.toString());
			if (netRes.requestId == RequestManager.SMS_PAY_CONFIRM_ORDER) {
				Log.d("CONFIRM_ORDER", "isCanceled: " + isCanceled + " 确认支付结果：通信异常 " + e.toString() + " \nrelinkTimes < AppData.RETRY_TIMES: " + (relinkTimes < AppData.RETRY_TIMES));
			}
			// Retries by recursion after releasing the connection; finally still runs afterwards
			// and finds the fields already null.
			if (relinkTimes < AppData.RETRY_TIMES) {
				closeConnection();
				uploadData();
				return;
			} else {
				// After cancelRequest, exhausted attempts end silently.
				if (!isCanceled) {
					// Resets the count before reporting, so a later uploadData starts a fresh
					// cycle.
					relinkTimes = 0;
					notifyConnectFailed(e.toString());
				}
			}
		} finally {
			closeConnection();
		}
	}

	/**
	 * Raising relinkTimes to the limit stops the failure caused by the abort from retrying, and
	 * isCanceled stops it from being reported.
	 */
	public void cancelRequest() {
		isCanceled = true;
		relinkTimes = AppData.RETRY_TIMES;
		closeConnection();
	}

	/**
	 * Shuts down the client's connection manager and aborts the post. The fields are nulled, so
	 * repeated calls do nothing, and errors are only logged.
	 */
	private void closeConnection() {

		try {
			if (httpCl != null) {
				httpCl.getConnectionManager().shutdown();
				httpCl = null;
			}

			if (httpPost == null)
				return;

			if (!httpPost.isAborted())
				httpPost.abort();

			httpPost = null;
		} catch (Exception e) {
			Log.w("HttpRequest", "HttpRequest：004:" + e.toString());
		}
	}

	/**
	 * Reports failure with a null result code; errMsg is null for an empty reply and the exception
	 * text otherwise.
	 */
	private void notifyConnectFailed(String errMsg) {
		Log.d("callback", "connectFailed中netRes.onNetListener： "
				+ netRes.onNetListener);
		if (netRes.onNetListener != null) {
			netRes.onNetListener.onFailed(netRes.requestId, null, errMsg);
		}
	}
}
