/*
 * Sends a session request through HttpReqTask to PayServerStub, whose /c/beg handler echoes the
 * order id back with a long tip. Each test checks both what the server received and what the
 * callback got. begSession polls the paused main looper until the callback fills in an answer or
 * an error. The tests cover encrypted and plain modes, a server key change that makes the client
 * store the new key and resend, and a request the server cannot read.
 */
package com.fentenix.interfaces.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fentenix.AppContext;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.net.ResponseCallback;
import com.fentenix.stub.PayServerStub;
import com.fentenix.utils.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A request goes through HttpReqTask and HttpConnection to the pay-server stand-in in the wire
 * format (encrypted, or plain with Config.usePlainText), and the answer comes back decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpReqTaskTest {
	/** Long enough that the gzipped answer is read in several chunks, cutting characters apart. */
	private static final String TIP = new String(new char[1500]).replace("\0", "欢迎使用");
	private Application app;
	private PayServerStub server;

	/** Holds what the task hands its listener. */
	static final class Result implements ResponseCallback {
		/**
		 * The tests expect one of answer and error to be set, and begSession stops polling as soon
		 * as either is.
		 */
		JSONObject answer;
		JSONObject error;

		public void onPreExecute() {
		}

		public void onPostExeute(JSONObject result) {
			answer = result;
		}

		public void onError(JSONObject err) {
			error = err;
		}

		public void dismissPD() {
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().init(app);
		AppContext.getInstance().appId = "app-1";
		server = PayServerStub.start();
		server.installKey(app);
		// The handler reads CPOrder from the decoded body, so a matching echo shows that the
		// server could read the request.
		server.on("/c/beg", call -> PayServerStub.ok(new JSONObject()
				.put("Echo", call.body().getString("CPOrder")).put("Tip", TIP)));
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
	}

	@After
	public void tearDown() {
		server.stop();
		// usePlainText is static, so it is reset here for the next test.
		Config.usePlainText = false;
	}

	private Result begSession(String cpOrder) throws Exception {
		Result result = new Result();
		HttpReqTask.getInstance().begSession(new BegSessionCardPayReq(cpOrder, null), result);
		// Up to 400 rounds of 10 ms; if neither field is set, it returns anyway and the asserts on
		// the result fail.
		for (int i = 0; i < 400 && result.answer == null && result.error == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return result;
	}

	private void assertAnswered(Result result, String cpOrder) throws Exception {
		assertNull(result.error);
		// A zero RetCode in the header means success; the body carries the echoed order and the
		// full tip, unbroken across chunk boundaries.
		assertEquals(0, Response.decodeJson(ErrorRsp.class, result.answer).getmHeader().RetCode);
		JSONObject body = result.answer.getJSONObject("Body");
		assertEquals(cpOrder, body.getString("Echo"));
		assertEquals(TIP, body.getString("Tip"));
	}

	@Test
	public void encryptedRequestIsReadByTheServerAndItsAnswerDecrypted() throws Exception {
		Result result = begSession("cp-1");
		PayServerStub.Call call = server.calls().get(0);
		assertTrue(call.encrypted());
		assertEquals("app-1", call.request.getString("AppID"));
		assertEquals(100, call.request.getJSONObject("Auth").getInt("LoginType"));
		assertNotNull(call.body().getJSONObject("TInfo"));
		assertAnswered(result, "cp-1");
	}

	@Test
	public void plainModeSendsAndReadsPlainJson() throws Exception {
		Config.usePlainText = true;
		Result result = begSession("cp-2");
		assertFalse(server.calls().get(0).encrypted());
		assertAnswered(result, "cp-2");
	}

	@Test
	public void keyRotationStoresTheNewKeyAndSendsAgain() throws Exception {
		// After rotation, the first request uses the old key; two recorded calls show that the
		// client took the new key and sent again.
		server.rotateKey();
		Result result = begSession("cp-3");
		assertAnswered(result, "cp-3");
		assertEquals(2, server.calls().size());
		// The new key number and the key are written to the preferences file RSAConfig uses.
		assertEquals("00002", RSAConfig.instance().getPublicKeyNum(5));
		assertEquals(server.publicKey(), app.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, Context.MODE_PRIVATE)
				.getString(RSAConfig.PUBLIC_KEY_abs, null));
	}

	@Test
	public void plainErrorOfTheServerReachesOnError() throws Exception {
		// A key number the server never handed out: it cannot read the request.
		app.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, Context.MODE_PRIVATE).edit()
				.putString(RSAConfig.PUBLIC_KEY_NUM, "7").commit();
		Result result = begSession("cp-4");
		assertNull(result.answer);
		ErrorRsp err = new ErrorRsp();
		err.bodyReadFrom(result.error);
		assertEquals(PayServerStub.ERR_UNREADABLE, err.getmHeader().RetCode);
		assertEquals("请求无法解析", err.getmHeader().ErrMsg);
	}
}
