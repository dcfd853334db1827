/*
 * Sends each protocol request to a server path on a background AsyncTask and hands the outcome to
 * a ResponseCallback on the UI thread. Each public method wraps the path, request and callback in
 * a Param. The task fills that Param with either a decoded response (rspJson) or an error object
 * (rspErr). The single shared instance remembers in tryMode which route, direct or proxy, first
 * delivered a response, and later tasks use only that route. Replies with "data" are decoded by
 * the plain or AES parser chosen by Config, and replies with only "RetCode" are passed on as
 * errors.
 */
package com.fentenix.interfaces.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fentenix.AppContext;
import com.fentenix.device.SdkCore;
import com.fentenix.connection.mode.ConnectMode;
import com.fentenix.connection.mode.ConnectMode.ConnMode;
import com.fentenix.connection.mode.ConnectMode.ProxyAddress;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.request.ElementCheckReq;
import com.fentenix.interfaces.network.protocol.request.GetVerifyCodeReq;
import com.fentenix.interfaces.network.protocol.request.LoginReq;
import com.fentenix.interfaces.network.protocol.request.OrderReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.request.QueryResultReq;
import com.fentenix.interfaces.network.protocol.request.RegisterReq;
import com.fentenix.interfaces.network.protocol.request.SendSmsCodeReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPhoneSmsCodeReq;
import com.fentenix.net.HttpConnection;
import com.fentenix.net.ResponseCallback;
import com.fentenix.utils.Config;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqTask {
	private final static String logTag = HttpReqTask.class.getSimpleName();
	/**
	 * All tasks share this field. It starts at NeverTry and switches to Direct or ViaProxy on the
	 * first non-null response. Nothing here sets it back, so a chosen route is not exchanged for
	 * the other one later.
	 */
	private ConnectMode.ConnMode tryMode = ConnectMode.ConnMode.NeverTry;
	private static HttpReqTask instance = new HttpReqTask();
	public static final String PROTOCOL_PREFIX = "http://";
	private IABSParaser parser = null;

	private HttpReqTask() {
	}

	public static synchronized HttpReqTask getInstance() {
		return instance;
	}

	public void begSession(BegSessionCardPayReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/beg", req, listener)).execute();
	}

	public void userRegister(RegisterReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/reg", req, listener)).execute();
	}

	public void userAuth(LoginReq req, ResponseCallback listener, boolean isTrdLogin) {
		if (isTrdLogin) {//第三方登录
			new YeepayTask(new Param("/c/rlogin", req, listener)).execute();
		} else {//普通登录
			new YeepayTask(new Param("/c/login", req, listener)).execute();
		}
	}

	public void sendSmsCode(SendSmsCodeReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/regcode", req, listener)).execute();
	}

	public void verifyPhoneSmsCode(VerifyPhoneSmsCodeReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/ckregcode", req, listener)).execute();
	}

	public void order(OrderReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/pay", req, listener)).execute();
	}

	public void query(QueryReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/qr", req, listener)).execute();
	}

	public void paypwdCheck(PaypwdCheckReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/ckppwd", req, listener)).execute();
	}

	public void setAccountInfo(SetAccountInfoReq req, ResponseCallback listener) {
		new YeepayTask(new Param("/c/seta", req, listener)).execute();
	}

	public void elementCheck(ElementCheckReq req, ResponseCallback listener) {
		// These three requests all post to the same "oneclickpay" module and differ only in the
		// Request object passed along.
		new YeepayTask(new Param("oneclickpay", req, listener)).execute();
	}

	public void getVerifyCodeReq(GetVerifyCodeReq req, ResponseCallback listener) {
		new YeepayTask(new Param("oneclickpay", req, listener)).execute();
	}
	
	public void queryResultReq(QueryResultReq req, ResponseCallback listener) {
		new YeepayTask(new Param("oneclickpay", req, listener)).execute();
	}


	/**
	 *  网络请求参数封装类
	 *
	 */
	static class Param {
		public String module;
		public Request req;
		public JSONObject rspJson;
		public JSONObject rspErr;
		public ResponseCallback listener;
		public int delayMillions = 0;

		public Param(String module, Request req, ResponseCallback listener) {
			this.module = module;
			this.req = req;
			this.listener = listener;
		}
	}

	class YeepayTask extends AsyncTask<Void, Integer, Void> {
		private Param param;
		private boolean netConnected = false;

		public YeepayTask(Param param) {
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Connectivity is checked on the UI thread before the background work starts; when
			// offline, doInBackground skips the post and stores the network-error JSON.
			netConnected = DeviceInfo.isNetworkConnected(AppContext.getInstance().getContext());
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (!netConnected) {
				Logger.d("--未联网--");
				this.param.rspJson = null;
				this.param.rspErr = buildNetErrorJson();
				return null;
			}
			boolean error = false;
			// A retry happens only when the parser returns null, and each retry uses one unit of
			// repeatTimes, so a value of 2 allows up to three posts. Exceptions and empty
			// responses end the loop at once.
			int repeatTimes = RSAConfig.instance().getRepeatTimes();

			do {
				try {
					String resp = null;
					error = false;
					boolean isConnected = false;

					HttpConnection conn = new HttpConnection();
					// execute() is called again on every attempt, so each retry builds its package
					// anew.
					String jsonPkg = this.param.req.execute();

					Logger.d("jsonPkg length:" + (jsonPkg == null ? 0 : jsonPkg.length()));

					switch (tryMode) {
						case NeverTry:
							// A null from post means nothing was sent; only then is the proxy
							// tried, and only if SdkCore allows proxy use.
							resp = conn.post(this.param.module, jsonPkg, null);
							if (resp != null) {
								//返回null说明未发出请求
								isConnected = true;
								tryMode = ConnMode.Direct;
							}
							if (!isConnected) {
								//直连网络失败，尝试ViaProxy
								if (SdkCore.Services.canUseProxy()) {
									resp = conn.post(this.param.module, jsonPkg, ProxyAddress.proxy);
									if (resp != null) {
										//返回null说明未发出请求
										isConnected = true;
										tryMode = ConnMode.ViaProxy;
									}
								}
							}
							break;
						case Direct:
							resp = conn.post(this.param.module, jsonPkg, null);
							if (resp != null) {
								//返回null说明未发出请求
								isConnected = true;
								tryMode = ConnMode.Direct;
							}
							break;
						case ViaProxy:
							resp = conn.post(this.param.module, jsonPkg, ProxyAddress.proxy);
							if (resp != null) {
								//返回null说明未发出请求
								isConnected = true;
								tryMode = ConnMode.ViaProxy;
							}
							break;
					}

					// An empty or null body is reported as a network error, including the case
					// where neither route sent the request.
					if (!TextUtils.isEmpty(resp)) {
						Logger.i("doInBackground()有响应数据,http resp=" + resp);
						JSONObject jo = new JSONObject(resp);
						// The data field must be a String; any other type fails the cast, and the
						// catch below turns that into the network error.
						if (jo.has("data")) {
							String s = (String) jo.get("data");
							if (Config.usePlainText) {
								parser = new ABSPlaintParaser();
							} else {
								parser = new ABSAesParaser();
							}

							this.param.rspJson = parser.paraser(s);
							// ABSAesParaser returns null after storing a public key from the
							// response Body, so the same request is posted again while repeatTimes
							// remains above zero.
							if (this.param.rspJson == null) {
								if(repeatTimes > 0){
									error = true;
									repeatTimes--;
								}
							}
						} else if (jo.has("RetCode")) {
							Logger.i("resp:src" + jo.toString());
							this.param.rspErr = jo;
						}
					} else {
						Logger.e("doInBackground() --- no response!!");
						this.param.rspJson = null;
						this.param.rspErr = buildNetErrorJson();
					}
				} catch (Exception e) {
					this.param.rspJson = null;
					this.param.rspErr = buildNetErrorJson();
				}
			} while (error);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Logger.i("netConnect = " + netConnected);
			if (this.param == null) {
				return;
			}

			if (this.param.listener != null) {
				if (this.param.rspJson != null) {
					try {
						this.param.listener.onPostExeute(this.param.rspJson);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (this.param.rspErr != null) {
						this.param.listener.onError(this.param.rspErr);
						return;
					}
				}
				this.param.rspJson = null;
				this.param.listener.onError(buildNetErrorJson());
			}
		}

		/**
		 * Builds the generic failure object with RetCode -1, used on every path where no usable
		 * server answer exists.
		 */
		private static JSONObject buildNetErrorJson() {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("RetCode", -1);
				jsonObject.put("ErrMsg", "网络连接失败，请检查网络！");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
	}

}
