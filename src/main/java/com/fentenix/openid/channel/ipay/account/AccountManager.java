/*
 * Runs account login, registration, SMS code sending and SMS code verification against the server
 * through HttpReqTask, from one shared AccountManager instance. Callers first set the public
 * fields (userName, password, userDc, smsCode, requestType), then call one operation. The
 * operation builds its request from those fields, shows a loading dialog, and reports the outcome
 * through a ResultCallback or MessageCallback from inside the response callback. On a successful
 * login or registration, the user ID, login name and token go into IpayOpenidApi's static fields
 * and into AppContext, and the user info is passed to AccountCacheHelper when it carries a
 * voucher. Failures read the header's RetCode and ErrMsg, fall back to a localized network-error
 * string, and for login and registration also show a centered toast.
 */
package com.fentenix.openid.channel.ipay.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.AppContext;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.LoginReq;
import com.fentenix.interfaces.network.protocol.request.RegisterReq;
import com.fentenix.interfaces.network.protocol.request.SendSmsCodeReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPhoneSmsCodeReq;
import com.fentenix.net.ResponseCallback;
import com.fentenix.openid.channel.ipay.IpayOpenidApi;
import com.fentenix.openid.channel.ipay.c.JsonLogResponse;
import com.fentenix.openid.channel.ipay.c.LoginInfoAltResponse;
import com.fentenix.openid.channel.ipay.c.LoginInfoResponse;
import com.fentenix.openid.channel.ipay.c.WaitResponse;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * 账户登录、注册等任务池
 *
 */
public class AccountManager {
	
	private static final String TAG = AccountManager.class.getSimpleName();

	/**
	 * Created lazily by getInstance, so every caller shares the same public credential fields and
	 * the same dialog field.
	 */
	private static AccountManager instance = null;

	/**
	 * Each operation replaces this before sending its request, and the response handlers dismiss
	 * whatever dialog the field holds when they run, so only one operation should be in flight at
	 * a time.
	 */
	private IPayLoadingDialog loadingDialog;// 进度条

	/**
	 * 登录平台的方式，1：userName/userPwd 2:userName/userDC
	 */
	public int requestType = 0;
	/** 登录平台的方式2：userDC */
	public String userDc = "";
	/** 用户帐号 */
	public String userName = "";
	/** 用户密码 */
	public String password = "";
	/** 手机短信验证码 */
	public String smsCode = "";

    /**
     * 登录、注册回调接口
     */
    public static interface ResultCallback {
        /**
         * 校验回调
         * @param resultCode 结果码
         * @param userName 用户名
         * @param userDC DC
         */
        public void onResult(int resultCode, String userName, String userDC, String token, Response resp);
    }

    /**
     * Keeps the activity passed in, and leaves the field null when null is passed; onResult only
     * checks that an activity was kept.
     */
    public static class ActivityResultCallback implements ResultCallback {

        private Activity activity;

        public ActivityResultCallback(Activity activity) {
            if (null != activity) {
                this.activity = activity;
            }
        }

        @Override
        public void onResult(int resultCode, String userName, String userDC, String token, Response resp) {
            if (null == activity) {
                return;
            }
        }
    }

	/**
	 * The operations here pass 0 on success; on success sendSmsCode passes the server's wait value
	 * as msg, and verifySmsCode passes an empty string.
	 */
	public static interface MessageCallback {
		public void onResult(int resultCode, String msg);
	}

	/**
	 * AccountManager单例.
	 * 
	 * @return AccountManager的单例对象
	 */
	public static synchronized AccountManager getInstance() {
		// The method is synchronized on the class, so two threads making the first call still
		// receive the same instance.
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private AccountManager() {
	}

	/** 日志中隐藏凭证内容 */
	private static String mask(String value) {
		// Null and empty values come back unchanged, and anything else becomes a fixed mask: null
		// gives null, "" gives "", "abc" gives "******".
		return TextUtils.isEmpty(value) ? value : "******";
	}

	/**
	 * requestType chooses the credential that is sent. 2 sends userDc, 1 sends password encrypted
	 * with AesKeyCryptor.encodePwd, and any other value sends password unchanged. keepalive goes
	 * into LoginReq and is also passed to userAuth. A validation failure returns through the
	 * callback before any dialog or request.
	 */
	public final void login(final Activity context, final ResultCallback callback, final boolean keepalive) {
	    Logger.info("----Login start----");
	    Logger.info("requestType："+requestType);
	    LoginReq loginreq = null;
	    // Type 2 needs both userName and userDc; if either is empty, the callback receives 2010
	    // with empty strings and a null response.
	    if (requestType == 2) {
	        Logger.info("证书登陆userDc: "+mask(userDc));
	        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userDc)) {
	            callback.onResult(2010, "", "", "", null);
	            return;
	        }
	        loginreq = new LoginReq(requestType, userName, userDc, keepalive);
	    } else {
    		if (requestType == 1 ) {
    			// Type 1 needs userName and password; if either is empty, the result is 2002.
    			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
    				callback.onResult(2002, "", "", "", null);
    				return;
    			}
    			// 加密密码
    			loginreq = new LoginReq(requestType, userName, AesKeyCryptor.encodePwd(password), keepalive);
    		} else {
    			// Any other type, including the 3 that register and sendSmsCode leave behind,
    			// skips validation and encryption.
    			loginreq = new LoginReq(requestType, userName, password, keepalive);
    		}
	    }

		// The request itself is not logged: in plain-text mode it carries the password.
		Logger.info("----Login request----");

		// The dialog is shown before the request; dismissPD and both result handlers close it.
		loadingDialog = new IPayLoadingDialog(context);
		loadingDialog.setMessage("正在登录星云账号...");
		loadingDialog.show();
		HttpReqTask.getInstance().userAuth(loginreq, new ResponseCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void dismissPD() {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}

			@Override
			public void onPostExeute(JSONObject json) {
				Logger.debug("response:" + json.toString());
				
				LoginInfoResponse logRes = LoginInfoResponse.decodeJson(LoginInfoResponse.class, json);
				int rcode = 0;
				String codemsg = "";
				
				// rcode starts at 0, so this branch runs when nothing was decoded or RetCode is
				// nonzero. For example, RetCode 0 takes the success branch, and RetCode 5 lands
				// here with rcode set to 5.
				if ( logRes == null || rcode != logRes.getmHeader().RetCode ) {
					
					// An undecodable response reports -1 with the localized pay_network_unconnent
					// string; otherwise the server's ErrMsg is used, unless it is empty.
					rcode = logRes == null ? -1: logRes.getmHeader().RetCode;
					codemsg =  ( logRes == null || TextUtils.isEmpty(logRes.getmHeader().ErrMsg) ) ? ResourceUtils.getString(context, "pay_network_unconnent") :  logRes.getmHeader().ErrMsg;
					
					Logger.error(codemsg);
					
					/** 输出错误信息 */
					Toast t = Toast.makeText(context, codemsg, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					
					// Even when logRes was decoded, this failure callback gets empty names and a
					// null response.
					callback.onResult(rcode, "", "", "", null);
				} else {
					
				    Logger.error("userLogin SUCCESS requestType :" + requestType);
					
					// The session fields are set and the callback is called only when the response
					// includes user info.
					if (logRes.getUserInfo() != null) {
						String _userDC = logRes.getUserInfo().voucher;
						String _userID = logRes.getUserInfo().userID;
						String _LoginName = logRes.getUserInfo().loginName;
						String _Token = logRes.getUserInfo().token;

						Logger.info("登陆成功：userDC:" + mask(_userDC));
						Logger.info("登陆成功：UID:" + _userID);
						Logger.info("登陆成功：LoginName:" + _LoginName);
						Logger.info("登陆成功：LoginToken:" + mask(_Token));
						
						// These overwrite whatever session IpayOpenidApi and AppContext held
						// before.
						IpayOpenidApi.mUserID = _userID;// UID用于存放用户ID
						IpayOpenidApi.mUserName = _LoginName;
						IpayOpenidApi.mToken = _Token;
						AppContext.getInstance().setToken(_Token);
						
						/** 先将之前用户信息清空 */
                        AccountCacheHelper.getInstance().removeUserDcAll(context);
                        
                        // For type 2 the callback returns the userDc the caller supplied; other
                        // types return the voucher from the response. Both paths send the user
                        // info to the cache only when that voucher is non-empty, and this happens
                        // after the removeUserDcAll call above.
                        if ( requestType == 2 ) {
                            //证书登陆
                            if (!TextUtils.isEmpty(_userDC)) {// 登录成功后更新
                                // 更新本地cache中的数据
                                Logger.info("登录成功，更新数据：userDC:" + mask(_userDC));
                                AccountCacheHelper.getInstance().addOrUpdateAccount(context, logRes.getUserInfo());
                            }
                            callback.onResult(0, _LoginName, userDc, _Token, logRes);
                            
                        } else {
                            if (!TextUtils.isEmpty(_userDC)) {// 登录成功后更新
                                // 更新本地cache中的数据
                                Logger.info("登录成功，更新数据：userDC:" + mask(_userDC));
                                AccountCacheHelper.getInstance().addOrUpdateAccount(context, logRes.getUserInfo());
                            }
                            callback.onResult(0, _LoginName, _userDC, _Token, logRes);
                        }
					}
				}

				// The dialog is dismissed after the callback, on both the failure and success
				// branches.
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}

			@Override
			public void onError(JSONObject json) {

                // A transport-level error reports the header's RetCode, null names, and the
                // decoded response object.
                LoginInfoAltResponse logInfoRMResponse = LoginInfoAltResponse.decodeJson(LoginInfoAltResponse.class, json);
                String errMsg = "";
		            try {
		                errMsg = logInfoRMResponse.getmHeader().ErrMsg;
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            if (TextUtils.isEmpty(errMsg)) {
		                logInfoRMResponse.getmHeader().ErrMsg = ResourceUtils.getString(context, "pay_network_unconnent");
		            }
		            Logger.error("登录失败：" + errMsg);
		            /** 输出错误信息 */
		            Toast t = Toast.makeText(context, errMsg, Toast.LENGTH_SHORT);
		            t.setGravity(Gravity.CENTER, 0, 0);
		            t.show();

		            callback.onResult(logInfoRMResponse.getmHeader().RetCode, null, null, null, logInfoRMResponse);
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		}, keepalive);
	}

	/**
	 * Sets requestType to 3 first, so a later login without resetting it takes the unvalidated
	 * plain-password path. The callback must be non-null, or the method only logs and returns.
	 * userName and password must be non-empty, or the callback gets 2002 with nulls. smsCode is
	 * sent unchecked alongside the encrypted password.
	 */
	public final void register(final Activity context, final ResultCallback callback) {
		requestType = 3;
	    Logger.error("----Register start----");

		if (callback == null) {
		    Logger.error("_userReg's param listener is null.");
			return;
		}
		
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			callback.onResult(2002, null, null, null, null);
			return;
		}
		// 加密密码
		final RegisterReq regReq = new RegisterReq(userName, AesKeyCryptor.encodePwd(password), smsCode);

		loadingDialog = new IPayLoadingDialog(context);
		loadingDialog.setMessage("正在注册新账号...");
		loadingDialog.show();

		HttpReqTask.getInstance().userRegister(regReq, new ResponseCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				LoginInfoAltResponse logInfoRMResponse = LoginInfoAltResponse.decodeJson(LoginInfoAltResponse.class, json);
				int rcode = 0;

				// As in login, any nonzero RetCode counts as failure; here the failure callback
				// also receives the decoded response.
				if (logInfoRMResponse == null || rcode != logInfoRMResponse.getmHeader().RetCode) {
	                rcode = logInfoRMResponse.getmHeader().RetCode;
	                // 获取异常失败原因，若异常为空直接显示服务器网络异常
	                String codeMsg = (logInfoRMResponse == null || TextUtils.isEmpty(logInfoRMResponse.getmHeader().ErrMsg))
	                        ? ResourceUtils.getString(context, "pay_network_unconnent") : logInfoRMResponse.getmHeader().ErrMsg;

	                Logger.error("-----注册失败----" + codeMsg);
	                /** 输出错误信息 */
	                Toast t = Toast.makeText(context, codeMsg, Toast.LENGTH_SHORT);
	                t.setGravity(Gravity.CENTER, 0, 0);
	                t.show();
	                callback.onResult(rcode, "", "", "", logInfoRMResponse);
				} else {
					// Publishes the session just as login does, but without first clearing cached
					// accounts.
					if (logInfoRMResponse.getUserInfo() != null) {
					    Logger.error("----Register SUCCESS----");
						String _userDC = logInfoRMResponse.getUserInfo().voucher;
						String _userID = logInfoRMResponse.getUserInfo().userID;
						String _LoginName = logInfoRMResponse.getUserInfo().loginName;
						String _Token = logInfoRMResponse.getUserInfo().token;

						Logger.info("注册成功：userDC:" + mask(_userDC));
						Logger.info("注册成功：UID:" + _userID);
						Logger.info("注册成功：LoginName:" + _LoginName);
						Logger.info("注册成功：LoginToken:" + mask(_Token));
						IpayOpenidApi.mUserID = _userID;
						IpayOpenidApi.mUserName = _LoginName;
						IpayOpenidApi.mToken = _Token;
						AppContext.getInstance().setToken(_Token);

						if (!TextUtils.isEmpty(_userDC)) {// 注册成功后更新本地cache中的数据
						    Logger.error("注册成功，更新数据：userDC:" + mask(_userDC));
							AccountCacheHelper.getInstance().addOrUpdateAccount(context, logInfoRMResponse.getUserInfo());							
						}
						// Returns the caller's userName field rather than the login name from the
						// response.
						callback.onResult(0, userName, _userDC, _Token, logInfoRMResponse);
					}
				}

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onError(JSONObject json) {
				LoginInfoAltResponse logInfoRMResponse = LoginInfoAltResponse.decodeJson(LoginInfoAltResponse.class, json);
				String errMsg = "";
				try {
					errMsg = logInfoRMResponse.getmHeader().ErrMsg;
				} catch ( Exception e ) {
				    Logger.error(e.getLocalizedMessage());
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(errMsg)) {
					logInfoRMResponse.getmHeader().ErrMsg = ResourceUtils.getString(context, "pay_network_unconnent");
				}

				Logger.error("注册失败：" + errMsg);

				/** 输出错误信息 */
				Toast t = Toast.makeText(context, errMsg, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();

				// Reports the header's RetCode, null names, and the decoded response.
				callback.onResult(logInfoRMResponse.getmHeader().RetCode, null, null, null, logInfoRMResponse);
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}

			@Override
			public void dismissPD() {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Builds the request from userName and smsCode without checking either one, and leaves
	 * requestType unchanged.
	 */
	public final void verifySmsCode(final Activity context, final MessageCallback callback) {
		final VerifyPhoneSmsCodeReq verifyReq = new VerifyPhoneSmsCodeReq(userName, smsCode);
		loadingDialog = new IPayLoadingDialog(context);
		loadingDialog.setMessage("正在验证短信验证码...");
		loadingDialog.show();
		HttpReqTask.getInstance().verifyPhoneSmsCode(verifyReq, new ResponseCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				// The dialog is closed before the response is decoded, so it goes away even if
				// decoding yields nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				JsonLogResponse jsonLogs = JsonLogResponse.decodeJson(JsonLogResponse.class, json);
				// Every failure reports -99 instead of the server's RetCode. The message prefers
				// the header's ErrMsg and otherwise uses fentenix_network_error; for example,
				// RetCode 7 with ErrMsg "x" gives (-99, "x").
				int returnCode = -99;
				String returnMessage;
				if (jsonLogs == null || 0 != jsonLogs.getmHeader().RetCode) {
					returnMessage = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
					if (jsonLogs != null && !TextUtils.isEmpty(jsonLogs.getmHeader().ErrMsg)) {
						returnMessage = jsonLogs.getmHeader().ErrMsg;
					}
					callback.onResult(returnCode, returnMessage);
				} else {
					callback.onResult(0, "");
				}
			}
			@Override
			public void onError(JSONObject json) {
				JsonLogResponse jsonLogs = JsonLogResponse.decodeJson(JsonLogResponse.class, json);
				String errMsg = "";
				try {
					errMsg = jsonLogs.getmHeader().ErrMsg;
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(errMsg)) {
				    jsonLogs.getmHeader().ErrMsg = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
				}
				// A transport-level error always reports -2 along with the ErrMsg read from the
				// header, which can be empty.
				callback.onResult(-2, errMsg);
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
			@Override
			public void dismissPD() {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 发送短信验证码<br>
	 * 如果返回-99则表示未知错误，直接提示用户网络链接错误
	 * 
	 * @param act
	 */
	public final void sendSmsCode(final Activity act, final MessageCallback callback) {
		// Sets requestType to 3, the same as register, which affects any later login call.
		requestType = 3;

		// Only userName is sent; it is not checked for emptiness here.
		SendSmsCodeReq sendReq = new SendSmsCodeReq(userName);

		loadingDialog = new IPayLoadingDialog(act);
		loadingDialog.setMessage("正在获取验证码...");
		loadingDialog.show();
		HttpReqTask.getInstance().sendSmsCode(sendReq, new ResponseCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExeute(JSONObject json) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				WaitResponse waitResponse = WaitResponse.decodeJson(WaitResponse.class, json);
				// As in verifySmsCode, any failure reports -99, with the header's ErrMsg when
				// present and otherwise fentenix_network_error.
				int rcode = -99;

				if (waitResponse == null || 0 != waitResponse.getmHeader().RetCode) {
					String errMsg = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
					if ( waitResponse != null && !TextUtils.isEmpty(waitResponse.getmHeader().ErrMsg) ) {
						errMsg = waitResponse.getmHeader().ErrMsg;
					}
					callback.onResult(rcode, errMsg);
				} else {
					// On success the message argument carries the server's wait value instead of
					// text.
					callback.onResult(0, waitResponse.getWait());
				}
			}

			@Override
			public void onError(JSONObject json) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				WaitResponse waitResponse = WaitResponse.decodeJson(WaitResponse.class, json);
				String errMsg = "";
				try {
					errMsg = waitResponse.getmHeader().ErrMsg;
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(errMsg)) {
					waitResponse.getmHeader().ErrMsg = ResourceUtils.getString(AppContext.getInstance().getContext(), "fentenix_network_error");
				}
				// A transport-level error reports -2 with the ErrMsg read from the header.
				callback.onResult(-2, errMsg);
			}

			@Override
			public void dismissPD() {
			}
		});
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
