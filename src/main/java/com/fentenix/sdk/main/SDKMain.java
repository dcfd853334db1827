/*
 * SDKMain is a process-wide singleton that runs the cashier payment flow. begSession sends the
 * merchant's pay info, BegSessionListener loads the reply into the shared Cashier, PayConfigHelper
 * and view caches, and then opens a hub activity. The UI builds an OrderBean from the selected pay
 * type, and startPay hands it to a channel made by HubFactory. Channel events come back through
 * OrderPayCallback, which starts OrderQuery or ChargeOrderQuery, and every outcome is posted to
 * the Handler as a Message. Call init and setHandler before begSession or any pay path. The charge
 * and ignoreLast fields carry recharge mode and the retry flag from one callback to the next
 * order.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fentenix.AppContext;
import com.fentenix.net.ResponseCallback;
import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.IDSDKInterface;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.MessageConstants;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.BegSessionCardPayReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.interfaces.network.protocol.response.AccountChangeRsp;
import com.fentenix.interfaces.network.protocol.response.BegSessionCardPayRsp;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.response.SetAccountInfoResp;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ID_Shenma;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.openid.channel.ipay.c.LoginInfoAltResponse;
import com.fentenix.openid.channel.ipay.c.LoginInfoResponse;
import com.fentenix.openid.channel.ipay.ui.WebActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.TerminalInfo;
import com.fentenix.utils.Logger;
import com.fentenix.utils.AnalyticsSession;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMain implements IDSDKInterface,PayChannelInterface {

	private final String logTag = SDKMain.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and never cleared, so every caller shares the same
	 * fields, including the cashier, the handler and the order state.
	 */
	private static SDKMain instance;

	/**
	 * Taken once in the constructor; it builds the identity interface and the pay channel from
	 * name and entry pairs.
	 */
	private HubFactory hubFactory;

	/**
	 * Receives every result message from the listeners and callbacks below. It must be set through
	 * setHandler before any path that posts, because each post calls it directly.
	 */
	private Handler handler;

	/**
	 * Holds the channel made by the latest startPayChannel call; it is replaced on each payment.
	 */
	private PayChannelInterface payChannel;

	/**
	 * Reassigned on every userRegister or userAuth call. clearUserDC uses whichever instance was
	 * made last.
	 */
	private IDSDKInterface idInterface;

	private boolean thirdLogin;

	/**
	 * Static, so the latest activity passed to getInstance or startPay is used by every dialog,
	 * toast and intent, including those shown from async callbacks.
	 */
	private static Activity currentActivity;

	/**
	 * Stays null until init runs, so every builder and getter that reads the cashier needs init
	 * first.
	 */
	private Cashier cashier;

	/**
	 * The unscaled value last passed to buildChargeInfo, kept for later reads through
	 * getChargeValue.
	 */
	private int chargeValue;

	/**
	 * The order last built or started. The cancel and query callbacks read its pay channel, and
	 * on512Call resubmits it.
	 */
	private OrderBean orderBean;

	/**
	 * The callback that startPay hands to the channel; it is OrderPayCallback unless the caller
	 * supplies one.
	 */
	private PayCallback payCallback;

	/**
	 * Orientation flag from getInstance, copied into each OrderBean this class builds.
	 */
	private static int horizontalOrVertical;

	/**
	 * True in recharge mode. It picks ChargeOrderQuery over OrderQuery, and many callbacks leave
	 * ignoreLast alone while it is set.
	 */
	private boolean charge;

	/**
	 * Flag copied into the next order through setIgnoreLast. Callbacks set it to 1 after most
	 * failures and cancels, and to 0 for codes -1010 and -1.
	 */
	private int ignoreLast;

	/**
	 * Set by onQueryPrev and read by the continue-query button in on512Call.
	 */
	private String prevOrderID = "";

	/**
	 * Updated by the pay, fail, query-prev and updateOrderID callbacks with the order ID the
	 * channel reports.
	 */
	private String curOrderID = "";

	/**
	 * Set by onQueryPrev. on512Call reads its PayType, so that dialog depends on onQueryPrev
	 * having run first.
	 */
	private Paytype_Schema prevPayChannel;
	/**
	 * Only the newest loading dialog is tracked; showPrograssBar overwrites this reference.
	 */
	private ProgressDialog progressDialog;
	/** 验签 */
	private String appRespSign;

	private String appId = "";

	/**
	 * The request body that onPreCallPayHub sends to the server through begSession.
	 */
	private String strPayInfo = "";

	public static final int OPER_NULL = 0;
	public static final String STATE_R = "R";
	public static final String STATE_Q = "Q";
	public static final String STATE_T = "T";

	/**
	 * Every call, not just the first, replaces the static activity and orientation and pushes the
	 * activity into AppContext. The most recent caller's activity is therefore the one later async
	 * callbacks draw on.
	 */
	public static synchronized SDKMain getInstance(Activity activity,
			int horOrVer) {
		if (instance == null) {
			instance = new SDKMain();
		}
		currentActivity = activity;
		horizontalOrVertical = horOrVer;
		// 静态全局变量 保存当前activity
		AppContext.getInstance().setActivity(activity);
		return instance;
	}

	public static int getHorizontalOrVertical() {
		return horizontalOrVertical;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private SDKMain() {
		hubFactory = HubFactory.getInstance();
	}

	/**
	 * Initializes the SDK main.
	 * 
	 * @param appId
	 *            the app ID
	 * @param strPayInfo
	 *            the pay info
	 */
	public void init(String appId, String strPayInfo) {
		this.appId = appId;
		this.strPayInfo = strPayInfo;
		// Binds the Cashier singleton used by every getter, builder and listener below.
		cashier = Cashier.instance();
	}

	/**
	 * Sets the handler.
	 * 
	 * @param handler
	 *            the new handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Call hub.
	 */
	public void onPreCallPayHub() {
		// Loads the cached account list for the current activity, then starts the session. The hub
		// itself opens later, from BegSessionListener, only when the session succeeds.
		AccountCacheHelper.getInstance().getAcccountList(currentActivity);

		begSession(strPayInfo);
	}

	/**
	 * Maps the view cache's lead flag to a hub activity. 1 opens FenteNixHubActivity with mark 5,
	 * 2 opens MiniPayHubActivity with mark 6, and any other value opens PayHubActivity with mark
	 * 0. Classes are loaded by name, and any exception is printed and swallowed, so no hub opens
	 * and no message is posted.
	 */
	public void onCallPayHub(int type){
		try {
			Intent intent = null;
			/** 正常的支付中心 */
			Class<?> c = null;
			int PAY_TYPE_MARK = 0;
			switch (type) {
			case 1:
				c = Class
				.forName("com.fentenix.ui.activity.fentenix.FenteNixHubActivity");
				PAY_TYPE_MARK = 5;
				break;

			case 2:
				c = Class
				.forName("com.fentenix.ui.activity.minipay.MiniPayHubActivity");
				PAY_TYPE_MARK = 6;
				break;
				
			case 3:
			default:
				c = Class
				.forName("com.fentenix.ui.activity.normalpay.PayHubActivity");
				
				break;
			}

			intent = new Intent(currentActivity, c);
			intent.putExtra("PAY_TYPE_MARK", PAY_TYPE_MARK);
			// FLAG_ACTIVITY_NO_USER_ACTION keeps Android from calling onUserLeaveHint on the
			// launching activity when the hub starts.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			currentActivity.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the identity interface from the FENTENIX entry on each call. A null caller is
	 * replaced by UserRegistListener, which routes results to the handler. If the factory returns
	 * null, MSG_REGIST_ERROR is posted with arg1 1000 and nothing is sent.
	 */
	@Override
	public void userRegister(Activity activity, LoginEntity entity,
			IAuthCallback caller) {
		Message message;
		idInterface = hubFactory.creatIDInterface(
				ID_Shenma.FENTENIX.getidSDKName(),
				ID_Shenma.FENTENIX.getidSDKEntry());
		if (caller == null)
			caller = new UserRegistListener();
		if (idInterface != null) {
			idInterface.userRegister(activity, entity, caller);

		} else {
			message = new Message();
			message.what = MessageConstants.MSG_REGIST_ERROR;
			message.arg1 = 1000;
			handler.sendMessage(message);
		}
	}

	public void userRegister(Activity activity, LoginEntity entity) {
		userRegister(activity, entity, null);
	}

	/**
	 * Same construction and fallback as userRegister. A missing interface also posts
	 * MSG_REGIST_ERROR with arg1 1000, so the handler cannot tell auth from register on this path.
	 */
	@Override
	public void userAuth(Activity activity, LoginEntity entity,
			IAuthCallback listener) {
		Message message;
		idInterface = hubFactory.creatIDInterface(
				ID_Shenma.FENTENIX.getidSDKName(),
				ID_Shenma.FENTENIX.getidSDKEntry());
		if (listener == null)
			listener = new UserRegistListener();
		if (idInterface != null)
			idInterface.userAuth(activity, entity, listener);
		else {
			message = new Message();
			message.what = MessageConstants.MSG_REGIST_ERROR;
			message.arg1 = 1000;
			handler.sendMessage(message);
		}
	}

	public void userAuth(Activity activity, LoginEntity entity) {
		userAuth(activity, entity, null);
	}

	@Override
	public void clearUserDC(Activity context) {
		// idInterface is assigned only in userRegister and userAuth, so one of them must run
		// before this call.
		idInterface.clearUserDC(context);
	}

	/**
	 * Beg session.
	 * 
	 * @param request
	 *            the request
	 */
	public void begSession(String request) {
		// Shows the loading dialog before the request. BegSessionListener dismisses it on success,
		// failure and network error.
		Logger.debug("---this is BegSession---");
		showPrograssBar(currentActivity, "", "示例收银台加载中...");
		String cfgVersion = PayConfigHelper.getInstance().getCfgVersion();
		Logger.debug("CpOrder :"+request);
		// The request pairs the merchant's order string with the config version cached in
		// PayConfigHelper.
		BegSessionCardPayReq req = new BegSessionCardPayReq(request, cfgVersion);
		Logger.debug("begSession request :"+req.toString());
		HttpReqTask.getInstance().begSession(req, new BegSessionListener());
	}

	/**
	 * Sets the no pwd limit.
	 * 
	 * @param noPwdLimit
	 *            the no pwd limit
	 * @param pwd
	 *            the pwd
	 * @param callback
	 *            the callback
	 */
	public void setNoPwdLimit(int noPwdLimit, String pwd,
			final ResponseCallback callback) {
		// Encodes the password with AesKeyCryptor, then sends the limit without a token. On
		// RetCode 0 the cashier account is refreshed before the caller's onPostExeute, so the
		// caller already sees the new state. A response that fails to decode skips the refresh but
		// still reaches the caller as raw JSON.
		Logger.debug("额度：" + "noPwdLimit :" + noPwdLimit);
		SetAccountInfoReq req = new SetAccountInfoReq(noPwdLimit,
				AesKeyCryptor.encodePwd(pwd));
		// 额度设置没有token
		HttpReqTask.getInstance().setAccountInfo(req, new ResponseCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject resp) {
				SetAccountInfoResp rsp = SetAccountInfoResp.decodeJson(
						SetAccountInfoResp.class, resp);
				if (rsp != null) {
					if (rsp.getmHeader().RetCode == 0) {

						cashier.notifyAccountChanged(rsp.AccountInfo);
					}
				}
				callback.onPostExeute(resp);
			}

			@Override
			public void onError(JSONObject err) {
				callback.onError(err);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});

	}

	/**
	 * Sets the new password.
	 * 
	 * @param pwd
	 *            the pwd
	 * @param callback
	 *            the callback
	 */
	public void setNewPassword(String pwd, final ResponseCallback callback) {
		// Sends only the encoded new password, with the session token that BegSessionListener
		// stored in AppContext. A success refreshes the cashier account before the caller is told.
		SetAccountInfoReq req = new SetAccountInfoReq(AesKeyCryptor.encodePwd(pwd));
		req.setToken((AppContext.getInstance().getToken()));
		HttpReqTask.getInstance().setAccountInfo(req, new ResponseCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject resp) {
				SetAccountInfoResp rsp = SetAccountInfoResp.decodeJson(
						SetAccountInfoResp.class, resp);
				if (rsp != null) {
					if (rsp.getmHeader().RetCode == 0) {

						cashier.notifyAccountChanged(rsp.AccountInfo);
					}
				}
				callback.onPostExeute(resp);
			}

			@Override
			public void onError(JSONObject err) {
				callback.onError(err);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	/**
	 * Sets the new password.
	 * 
	 * @param oldPw
	 *            the old pw
	 * @param newPw
	 *            the new pw
	 * @param callback
	 *            the callback
	 */
	public void setNewPasswordByModify(String oldPw, String newPw,
			final ResponseCallback callback) {
		// The encoded new password goes first and the old one second, matching this
		// SetAccountInfoReq constructor. As with the other setters, the cashier is updated on
		// RetCode 0 before the caller sees the reply.
		SetAccountInfoReq req = new SetAccountInfoReq(
				AesKeyCryptor.encodePwd(newPw), AesKeyCryptor.encodePwd(oldPw));
		req.setToken(AppContext.getInstance().getToken());
		HttpReqTask.getInstance().setAccountInfo(req, new ResponseCallback() {

			@Override
			public void onPreExecute() {
				callback.onPreExecute();
			}

			@Override
			public void onPostExeute(JSONObject resp) {
				SetAccountInfoResp rsp = SetAccountInfoResp.decodeJson(
						SetAccountInfoResp.class, resp);
				if (rsp != null) {
					if (rsp.getmHeader().RetCode == 0) {
						cashier.notifyAccountChanged(rsp.AccountInfo);
					}
				}
				callback.onPostExeute(resp);
			}

			@Override
			public void onError(JSONObject err) {
				callback.onError(err);
			}

			@Override
			public void dismissPD() {
				callback.dismissPD();
			}
		});
	}

	/**
	 * Paypwd check.
	 * 
	 * @param pwd
	 *            the pwd
	 * @param listener
	 *            the listener
	 */
	public void paypwdCheck(String pwd, ResponseCallback listener) {
		// pwd reaches PaypwdCheckReq as given; it does not pass through the AesKeyCryptor step
		// that the setters use. The listener receives the raw reply.
		PaypwdCheckReq req = new PaypwdCheckReq(pwd);
		// 验证支付密码没有token
		HttpReqTask.getInstance().paypwdCheck(req, listener);
	}

	/**
	 * Builds the pay info.
	 * 
	 * @param pay_Schema
	 *            the pay_ schema
	 * @return the order bean
	 */
	public OrderBean bulidPayInfo(Paytype_Schema pay_Schema) {
		// Selecting pay_Schema in the cashier comes first, because every getmCurrPayType read
		// below, including the limits, discount, split flag and rate, reads the pay type it
		// selects.
		cashier.notifyPayTypeSelChanged(pay_Schema);

		OrderBean bean = new OrderBean();
		bean.setPayChannel(pay_Schema);
		bean.setOriginalPrice(getFinalPay());
		bean.setFeeID(getmCurrFeeInfo().FeeID);
		bean.setMinPayFee(getmCurrPayType().Minpayfee);
		bean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		bean.setHorizontal_or_vertical(horizontalOrVertical);
		bean.setDiscount(getmCurrPayType().Discount);
		bean.setIfSplit(getmCurrPayType().IfSplit);
		bean.setFinalPayPrice(getFinalPay());
		bean.setSupportWallet(isSupportWallet());
		// 余额
		long balance = getBalance();
		bean.setBalance(balance);
		// 费率
		Feeinfo_Schema feeInfo = getCurFeeInfo();
		bean.setFeeInfo(feeInfo);
		bean.setTransID(Cashier.instance().getTransID());
		bean.setRechrRate(getmCurrPayType().RechrRate);
		bean.setCharge(false);
		// Fast pay (type 6) with a valid index and a bound card sends JSON holding the bindid.
		// payByBind is set to 1 only when that bindid is non-empty, so an empty bindid gives
		// {"bindid":""} with the flag left at its default. Types 2 and 1 attach the game card and
		// mobile card configs instead.
		if (getmCurrPayType().PayType == 6
				&& getmCurrPayType().fastPayIndex != -1
				&& (Cashier.instance()
						.getCurCardBind(getmCurrPayType().fastPayIndex)) != null) {
			JSONObject info = new JSONObject();
			try {
				String bindid = getCurCardBind(getmCurrPayType().fastPayIndex).bindid;
				info.put("bindid", bindid);
				if (!TextUtils.isEmpty(bindid))
					bean.setPayByBind(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bean.setPayInfo(info.toString());
		} else if (getmCurrPayType().PayType == 2) {
			// 填充游戏卡配置
			bean.setConfigInfo(cashier.getGameCardConfig());
		} else if (getmCurrPayType().PayType == 1) {
			bean.setConfigInfo(cashier.getMobileCardConfig());
		}
		// Stored so that the pay callbacks, the query callbacks and on512Call all act on this
		// bean.
		this.orderBean = bean;
		return bean;
	}

	/**
	 * 绑定卡返回的参数
	 * 
	 * @param pay_Schema
	 *            the pay_ schema
	 * @return the order bean
	 */
	public OrderBean bulidBindCardInfo(Paytype_Schema pay_Schema) {
		// Fills the same price and fee fields as bulidPayInfo, and also copies the pay type's
		// limits into the charge min and max. A bound fast-pay card gets empty JSON "{}" and
		// payByBind 0, so no bindid is sent. Card configs for types 1 and 2 are not attached.
		cashier.notifyPayTypeSelChanged(pay_Schema);

		OrderBean bean = new OrderBean();
		bean.setPayChannel(pay_Schema);
		bean.setOriginalPrice(getFinalPay());
		bean.setFeeID(getmCurrFeeInfo().FeeID);
		bean.setMinPayFee(getmCurrPayType().Minpayfee);
		bean.setMinChargeFee(getmCurrPayType().Minpayfee);
		bean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
		bean.setMaxPayFee(getmCurrPayType().MaxPayFee);
		bean.setHorizontal_or_vertical(horizontalOrVertical);
		bean.setDiscount(getmCurrPayType().Discount);
		bean.setIfSplit(getmCurrPayType().IfSplit);
		bean.setFinalPayPrice(getFinalPay());
		bean.setSupportWallet(isSupportWallet());
		// 余额
		long balance = getBalance();
		bean.setBalance(balance);
		// 费率
		Feeinfo_Schema feeInfo = getCurFeeInfo();
		bean.setFeeInfo(feeInfo);

		bean.setTransID(Cashier.instance().getTransID());
		bean.setRechrRate(getmCurrPayType().RechrRate);
		bean.setCharge(false);
		if (getmCurrPayType().PayType == 6
				&& getmCurrPayType().fastPayIndex != -1
				&& (Cashier.instance()
						.getCurCardBind(getmCurrPayType().fastPayIndex)) != null) {
			JSONObject info = new JSONObject();
			bean.setPayByBind(0);
			bean.setPayInfo(info.toString());
		}
		this.orderBean = bean;
		return bean;
	}

	/**
	 * Builds the charge info.
	 * 
	 * @param pay_Schema
	 *            the pay_ schema
	 * @param value
	 *            the value 元
	 * @return the order bean
	 */
	public OrderBean buildChargeInfo(Paytype_Schema pay_Schema, int value) {
		if (!isSupportWallet()) {
			// Posts what=1 when the wallet is not supported, but the bean is still built and
			// returned.
			handler.sendEmptyMessage(1);
		}
		chargeValue = value;
		cashier.notifyPayTypeSelChanged(pay_Schema);

		OrderBean bean = new OrderBean();
		// Converts the value times 100 for originalPrice, while finalPayPrice keeps the raw value.
		// For example, value 50 gives originalPrice 5000 and finalPayPrice 50.
		int originalPrice = new BigDecimal(value).multiply(new BigDecimal(100))
				.intValue();
		bean.setOriginalPrice(originalPrice);
		// The channel comes from the cashier after notifyPayTypeSelChanged, not from pay_Schema
		// directly.
		bean.setPayChannel(getmCurrPayType());
		bean.setHorizontal_or_vertical(horizontalOrVertical);
		bean.setMinChargeFee(getmCurrPayType().Minpayfee);
		bean.setMaxChargeFee(getmCurrPayType().MaxPayFee);
		// 充值汇率
		bean.setRechrRate(getmCurrPayType().RechrRate);
		bean.setFinalPayPrice(value);
		bean.setCharge(true);
		// 是否钱包支付
		bean.setSupportWallet(isSupportWallet());
		// 余额
		long balance = getBalance();
		bean.setBalance(balance);
		// 费率
		Feeinfo_Schema feeInfo = getCurFeeInfo();
		bean.setFeeInfo(feeInfo);
		// The bound-card test uses pay_Schema.fastPayIndex without the -1 check in bulidPayInfo,
		// while the bindid itself is read through the current pay type's index.
		if (pay_Schema.PayType == 6 && getCurCardBind(pay_Schema.fastPayIndex) != null) {
			JSONObject info = new JSONObject();
			try {
				String bindid = getCurCardBind(getmCurrPayType().fastPayIndex).bindid;
				info.put("bindid", bindid);
				if (!TextUtils.isEmpty(bindid))
					bean.setPayByBind(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bean.setPayInfo(info.toString());
		} else if (getmCurrPayType().PayType == 2) {
			bean.setConfigInfo(cashier.getGameCardConfig());
		} else if (getmCurrPayType().PayType == 1) {
			// 社会化充值卡
			bean.setConfigInfo(cashier.getMobileCardConfig());
		}
		this.orderBean = bean;
		return bean;
	}

	/**
	 * Start pay.
	 * 
	 * @param orderBean
	 *            the order bean
	 * @param activity
	 *            the activity
	 */
	public void startPay(OrderBean orderBean, Activity activity) {
		// Reuses the ignoreLast already in the field, which the callbacks set, and goes through
		// the overload that clears charge.
		startPay(orderBean, activity, ignoreLast);
	}

	/**
	 * 收银台充值调用方法
	 * 
	 * @param orderBean
	 * @param activity
	 */
	public void startCharge(OrderBean orderBean, Activity activity) {
		// Like startPay, but through the overload that sets charge to true and reuses the stored
		// ignoreLast.
		startCharge(orderBean, activity, ignoreLast);
	}

	/**
	 * Pay for charge
	 * 
	 * @param orderBean
	 *            订单信息
	 * @param activity
	 * @param payCallback
	 *            支付状态回调
	 */
	public void startCharge(OrderBean orderBean, Activity activity,
			PayCallback payCallback) {
		// A non-null payCallback replaces OrderPayCallback, so the handler messages and follow-up
		// queries of the default callback do not happen. The ignoreLast field itself is left
		// unchanged.
		charge = true;
		orderBean.setIgnoreLast(ignoreLast);
		startPay(orderBean, payCallback, activity);
	}

	/**
	 * 下单支付
	 * 
	 * @param orderBean
	 * @param activity
	 * @param ignoreLast
	 */
	public void startPay(OrderBean orderBean, Activity activity, int ignoreLast) {
		// Clears recharge mode and stores the given flag, so later callbacks treat this as a
		// purchase.
		charge = false;
		this.ignoreLast = ignoreLast;
		// 当前下单是否重试
		orderBean.setIgnoreLast(this.ignoreLast);
		startPay(orderBean, null, activity);
	}

	/**
	 * 充值专用 下单支付
	 * 
	 * @param orderBean
	 * @param activity
	 * @param ignoreLast
	 */
	public void startCharge(OrderBean orderBean, Activity activity,
			int ignoreLast) {
		charge = true;
		this.ignoreLast = ignoreLast;
		// 当前下单是否重试
		orderBean.setIgnoreLast(this.ignoreLast);
		startPay(orderBean, null, activity);
	}

	/**
	 * Start pay.
	 * 
	 * @param orderBean
	 *            the order bean
	 * @param payCallback
	 *            the callback
	 * @param activity
	 *            the activity
	 */
	public void startPay(OrderBean orderBean, PayCallback payCallback,
			Activity activity) {
		// Types 6 and 5 go straight to the channel. Otherwise, a purchase whose discount is above
		// 0 and not 100 may first show a fee dialog, and the channel starts only when the user
		// taps pay.
		Logger.info("---this is start pay---");
		this.orderBean = orderBean;
		currentActivity = activity;
		if (payCallback == null)
			this.payCallback = new OrderPayCallback();
		else
			this.payCallback = payCallback;
		if (orderBean.getPayChannel().PayType == 6
				|| orderBean.getPayChannel().PayType == 5) {
			startPayChannel(orderBean, this.payCallback, currentActivity);
			return;
		}
		String allFeeHint = "本次需支付"
				+ orderBean.getOriginalPrice().intValue() / 100.0f + "元";
		int fee = 0;
		DecimalFormat df = new DecimalFormat("0.00");
		if (!orderBean.isCharge() && orderBean.getDiscount() != 100
				&& orderBean.getDiscount() > 0) {
			// Recovers the base price and the surcharge. With finalPayPrice 1100 and discount 110,
			// 1100/110 rounds down at two places to 10.00, times 100 gives 1000, and (110-100)/100
			// is 0.1, so fee is 100. Division by 100 always ends, so no ArithmeticException
			// arises. A discount below 100 makes fee negative, and the dialog is skipped.
			BigDecimal d = new BigDecimal(orderBean.getFinalPayPrice());
			BigDecimal baseFeeInfoPrice = d.divide(
					new BigDecimal(orderBean.getDiscount()), 2,
					BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100));

			fee = new BigDecimal(baseFeeInfoPrice.intValue())
					.multiply(
							new BigDecimal(orderBean.getDiscount() - 100)
									.divide(new BigDecimal(100))).intValue();
			if (fee > 0) {
				String hint = "，其中手续费";
				// The total comes from a float, so 1100 shows as 11.0, and the fee is formatted
				// with two decimals.
				hint = allFeeHint
						+ hint
						+ df.format(fee / 100.0f);
				String temp = hint;
				// Drops one trailing zero only. A fee of 100 formats as 1.00 and is shown as 1.0,
				// while 150 gives 1.50, shown as 1.5.
				int len = temp.length();
				String lastc = temp.substring(len - 1, len);
				if (lastc.equals("0")) {
					temp = temp.substring(0, len - 1);
					hint = temp;
				}
				new CommonDialog.Builder(activity)
						.setTitle(
								orderBean.getPayChannel().PayTypeDesc + "支付")
						.setCancelable(false)
						.setMessage(hint)
						.setPositiveButton("支  付",
								new DialogInterface.OnClickListener() {
									// Pay starts the channel with the callback stored in the
									// field. Cancel only closes the dialog: no message is posted
									// and no callback event fires.
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
										startPayChannel(orderBean, SDKMain.this.payCallback,
												currentActivity);
									}
								})
						.setNegativeButton("取  消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
									}
								}).show();
				return;
			}
		}
		startPayChannel(orderBean, this.payCallback, currentActivity);
	}

	/**
	 * If no channel can be created, the loading dialog shown just before is dismissed and message
	 * 10091 with code 20001 is posted.
	 */
	private void startPayChannel(OrderBean orderBean, PayCallback payCallback,
			Activity activity) {
		// The loading text is a resource string with the pay type name filled in. It stays up
		// until a callback or the failure branch below calls prograssBarDismiss.
		showPrograssBar(
				activity,
				"",
				String.format(
						ResourceUtils.getString(activity, "ipay_common_loading"),
						orderBean.getPayChannel().PayTypeDesc));

		payChannel = hubFactory.creatPayChannel(
				orderBean.getPayChannelName(), orderBean.getPayChannelEntry());
		Message message;
		if (payChannel != null) {
			payChannel.startPay(orderBean, payCallback, activity);
		} else {
			prograssBarDismiss();
			message = MessageCreater.creatMessage(
					MessageConstants.MSG_PAY_FAILED, "",
					20001, -1, "");
			handler.sendMessage(message);
			return;
		}
	}

	/**
	 * Query.
	 * 
	 * @param isCharge
	 *            whether it is a charge
	 * @param orderID
	 *            the order id
	 * @param payType
	 *            the pay type
	 * @param callback
	 *            the callback
	 */
	public void query(boolean isCharge, String orderID, int payType,
			QueryPayResultCallback callback) {
		// Each query builds a new QueryPayResult bound to the current static activity.
		QueryPayResult orderTask = new QueryPayResult(currentActivity);
		orderTask.queryPayResult(isCharge, orderID, payType, callback);
	}

	/**
	 * Query.
	 * 
	 * @param isCharge
	 *            whether it is a charge
	 * @param orderID
	 *            the order id
	 * @param payType
	 *            the pay type
	 */
	public void query(boolean isCharge, String orderID, int payType) {
		// Recharge results go to ChargeOrderQuery and purchases to OrderQuery, matching what
		// OrderPayCallback does.
		QueryPayResultCallback callback = null;
		if (isCharge)
			callback = new ChargeOrderQuery();
		else
			callback = new OrderQuery();
		query(isCharge, orderID, payType, callback);
	}

	public boolean isThirdLogin() {
		return thirdLogin;
	}

	public void setThirdLogin(boolean thirdLogin) {
		this.thirdLogin = thirdLogin;
	}

	public String getStrPayInfo() {
		return strPayInfo;
	}

	public void setStrPayInfo(String strPayInfo) {
		this.strPayInfo = strPayInfo;
	}

	public OrderBean getOrderBean() {
		return orderBean;
	}

	public int getHorOrVer() {
		return horizontalOrVertical;
	}

	public void setOrderBean(OrderBean orderBean) {
		this.orderBean = orderBean;
	}

	/**
	 * Gets the cur card bind.
	 * 
	 * @return the cur card bind
	 */
	public PaySchemaBean getCurCardBind(int pos) {
		return cashier.getCurCardBind(pos);
	}

	/**
	 * Gets the card bind bean list.
	 * 
	 * @return the card bind bean list
	 */
	public List getCardBindBeans() {
		// An empty list is returned as null, so callers only need to check for null.
		List list = cashier.getCardBindBeans();
		if (list == null || list.isEmpty())
			return null;
		return list;
	}

	/**
	 * @return the mCurrFeeInfo
	 */
	public Feeinfo_Schema getCurFeeInfo() {
		return cashier.getmCurrFeeinfoSchema();
	}

	/**
	 * Gets the event info.
	 * 
	 * @return the event info
	 */
	public List getEventInfo() {
		return cashier.getActivityList();
	}

	public List getChargeType() {
		return cashier.getmChargetypeSchema();
	}

	/**
	 * @return the mFilterPayType
	 */
	public List getmFilterPayType() {
		return cashier.getmFilterPaytypeSchema();
	}

	/**
	 * @param p
	 *            支付方式
	 * @return 该支付方式能支持的充值面值列表
	 */
	public List getChargeValueListWith(Paytype_Schema p) {
		return cashier.getChargeValueWith(p);
	}

	/**
	 * @return the charge
	 */
	public boolean isCharge() {
		return charge;
	}

	/**
	 * @param charge
	 *            the charge to set
	 */
	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	/**
	 * @return the mPayType
	 */
	public List getmPayType() {
		return cashier.getmPaytypeSchema();
	}

	/**
	 * 第一个支付方式的最小支付额
	 * 
	 * @return int minPayfee
	 */
	public int getmPayTypeMin() {
		// Reads index 0 without a check, so the pay type list must not be empty.
		return ((Paytype_Schema) cashier.getmPaytypeSchema().get(0)).Minpayfee;
	}

	/**
	 * 账户是否支持钱包支付
	 * 
	 * @return
	 */
	public boolean isSupportWallet() {
		return cashier.isSupportWallet();
	}

	/**
	 * 是否绑卡
	 * 
	 * @return
	 */
	public boolean isBankCardBind() {
		return cashier.isBankCardBind();
	}

	public void clearBankCardBind() {
		cashier.clearBankCardBind();
	}

	/**
	 * @return the mCurrFeeInfo
	 */
	public Feeinfo_Schema getmCurrFeeInfo() {
		// Reads the same cashier value as getCurFeeInfo.
		return cashier.getmCurrFeeinfoSchema();
	}

	/**
	 * @return the mCurrPayType
	 */
	public Paytype_Schema getmCurrPayType() {
		return cashier.getmCurrPaytypeSchema();
	}

	/**
	 * Gets the 无验证的转帐额度.
	 * 
	 * @return the 无验证的转帐额度
	 */
	public int getNoPwdLimit() {
		return cashier.getNoPwdLimit();
	}

	/**
	 * Gets the fee type.
	 * 
	 * @return the fee type
	 */
	public List getFeeType() {
		return cashier.getmFeeinfoSchema();
	}

	public String getApp_Id() {
		return appId;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return cashier.getAppName();
	}

	/**
	 * @return the waresName
	 */
	public String getWaresName() {
		return cashier.getWaresName();
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return cashier.getLoginName();
	}

	/**
	 * @return the userBanlance 账户余额
	 */
	public long getBalance() {
		return cashier.getBalance();
	}

	/**
	 * @return the userStatus
	 */
	public String getUserStatus() {
		return cashier.getUserType();
	}

	public Feeinfo_Schema getFeeInfo() {
		// Returns the first fee entry, or null when the list is null or empty.
		List list = cashier.getmFeeinfoSchema();
		if (list == null || list.size() == 0)
			return null;
		return (Feeinfo_Schema) list.get(0);
	}

	/**
	 * @return the finalPay
	 */
	public int getFinalPay() {
		return cashier.getFinalPay();
	}

	/**
	 * Gets the charge value.
	 * 
	 * @return the charge value
	 */
	public int getChargeValue() {
		return chargeValue;
	}

	/**
	 * Sets the charge value.
	 * 
	 * @param chargeValue
	 *            the chargeValue to set
	 */
	public void setChargeValue(int chargeValue) {
		this.chargeValue = chargeValue;
	}

	public String getAppRespSign() {
		// Filled by OrderQuery on a successful query; null until then.
		return appRespSign;
	}

	public int getFinalPay(Paytype_Schema pay_Schema) {
		// Passes the schema to the cashier, which computes its final pay.
		return cashier.getFinalPay(pay_Schema);
	}

	public int getFinalChargePay(int value) {
		// Passes the charge value to the cashier for its final charge price.
		return cashier.getFinalChargePrice(value);
	}

	public String getPrevOrderID() {
		return prevOrderID;
	}

	public void setPrevOrdeID(String prevOrderID) {
		this.prevOrderID = prevOrderID;
	}

	public Paytype_Schema getPrevPayChannel() {
		return prevPayChannel;
	}

	public void setPrevPayChannel(Paytype_Schema prevPayChannel) {
		this.prevPayChannel = prevPayChannel;
	}

	public String getCurOrderID() {
		return curOrderID;
	}

	public void setCurOrderID(String curOrderID) {
		this.curOrderID = curOrderID;
	}

	public void showPrograssBar(Activity context, String title, String text) {
		Logger.info("---this is show prograss---");
		// The title argument is not used. A new dialog is created each call and replaces the
		// reference, so prograssBarDismiss can only close the newest one.
		progressDialog = new IPayLoadingDialog(context);
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void prograssBarDismiss() {
		Logger.info("---this is dismiss prograss---");
		// The null and showing checks make repeat calls harmless; the BegSession failure path
		// calls this twice.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Shows a non-cancelable dialog with the server text. Retry resubmits the stored orderBean for
	 * purchases only, with ignoreLast 1, so the resubmitted order carries the retry flag. Continue
	 * query reruns the query on the previous order from onQueryPrev, always with OrderQuery.
	 */
	public void on512Call(final Activity activity, String result) {
		new CommonDialog.Builder(activity).setTitle("提示").setCancelable(false)
				.setMessage(result)
				.setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!isCharge()) {
							ignoreLast = 1;
							orderBean.setIgnoreLast(ignoreLast);
							startPay(orderBean, activity);
						}
						dialog.dismiss();
						dialog.cancel();
					}
				})
				.setNegativeButton("继续查询 ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								query(charge,
										prevOrderID, prevPayChannel.PayType,
										new OrderQuery());
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
	}

	/***************************************************************************
	 * 内部类
	 **************************************************************************/
	private static class MessageCreater {
		public static Message creatMessage(int what, String result, int retCode,
				int leadFlag, String regUrl) {
			// Packs what, obj as result, arg1 as the code and arg2 as the lead flag. The url goes
			// into a data Bundle only when non-empty, so receivers get no url bundle for "".
			Message message = new Message();
			message.what = what;
			message.obj = result;
			message.arg1 = retCode;
			message.arg2 = leadFlag;
			if(!TextUtils.isEmpty(regUrl)){
				Bundle data = new Bundle();
				data.putString("url", regUrl);
				message.setData(data);
			}
			return message;
		}
	}

	/**
	 * Status 0 copies account, order, view and charge-type data from either login response type
	 * into the cashier and view cache, then posts success. Status 1 posts failure with the
	 * server's ErrMsg and RetCode, and 2 posts cancel. Any other status posts nothing.
	 */
	class UserRegistListener implements IAuthCallback{

		@Override
		public void onCallBack(int status, Response result) {
			Logger.info("---this is user Regist---");
			switch (status) {
			case 0:
				if (result instanceof LoginInfoResponse) {
					LoginInfoResponse loginResp = (LoginInfoResponse) result;
					if (LoginInfoResponse.ACCOUNT_INFO_KEY != null) {
						cashier.notifyAccountChanged(loginResp.getAccountInfo());
					}
					if (loginResp.orderInfo != null) {
						cashier.notifyPayTypeInfo(loginResp.getOrderInfo());
					}
					if (loginResp.viewInfo != null) {
						ViewInfoCache.getInstance().notifyInitOrUpdate(
								loginResp.viewInfo);
					}
					// 充值类型列表
					if (loginResp.payTypes != null)
						cashier.nofityChargeTypeInfo(loginResp.payTypes);
				} else if (result instanceof LoginInfoAltResponse) {
					LoginInfoAltResponse loginResp = (LoginInfoAltResponse) result;
					if (LoginInfoAltResponse.ACCOUNT_INFO_KEY != null) {
						cashier.notifyAccountChanged(loginResp.getAccountInfo());
					}
					if (loginResp.payTypes != null)
						cashier.nofityChargeTypeInfo(loginResp.payTypes);
					if (loginResp.orderInfo != null) {
						cashier.notifyPayTypeInfo(loginResp.getOrderInfo());
					}
					if (loginResp.viewInfo != null) {
						ViewInfoCache.getInstance().notifyInitOrUpdate(
								loginResp.viewInfo);
					}
				}
				handler.sendEmptyMessage(MessageConstants.MSG_REGIST_SUCCESSD);
				break;
			case 1:
				Message message = MessageCreater.creatMessage(MessageConstants.MSG_REGIST_FAILED,
						result.getmHeader().ErrMsg, result.getmHeader().RetCode,
						-1, "");
				handler.sendMessage(message);
				break;
			case 2:
				handler.sendEmptyMessage(MessageConstants.MSG_REGIST_CANCEL);
				break;
			}
		}

		@Override
		public void onDismiss() {
			
		}
		
	}
	
	/**
	 * Acts through its own sdkMain field for the cashier and handler. A RetCode of 0 posts
	 * success, a nonzero RetCode posts failure with the server error, and a reply that fails to
	 * decode posts failure with the network string and code -1.
	 */
	class AccountChangeListener implements ResponseCallback{

		SDKMain sdkMain;
		@Override
		public void onPreExecute() {
			
		}

		@Override
		public void onPostExeute(JSONObject o) {
			AccountChangeRsp rsp = AccountChangeRsp.decodeJson(AccountChangeRsp.class,o);
			String errMsg = "";
			if (rsp != null) {
				if (rsp.getmHeader().RetCode == 0) {
						// The account is refreshed before charge types, and both come before the
						// success message, so the handler sees the new state.
						Cashier.instance().notifyAccountChanged(rsp.getAccountInfo());

						if (rsp.RechrTypeList != null) {
							sdkMain.cashier.nofityChargeTypeInfo(rsp.RechrTypeList);
						}

					TerminalInfo.getTerminalId();
					sdkMain.handler.sendEmptyMessage(MessageConstants.MSG_ACCOUNT_CHANGE_SUCCESSED);
					return;
				} else {
					TerminalInfo.getTerminalId();
						Message message = MessageCreater.creatMessage(
								MessageConstants.MSG_ACCOUNT_CHANGE_FAILED,
								rsp.getmHeader().ErrMsg, rsp
								.getmHeader().RetCode, -1, "");
						sdkMain.handler.sendMessage(message);
				}
			} else {
				errMsg = ResourceUtils.getString(AppContext.getInstance().getContext(),
						"pay_network_unconnent");

				Message message = MessageCreater.creatMessage(MessageConstants.MSG_ACCOUNT_CHANGE_FAILED, errMsg, -1,
						-1, "");
				sdkMain.handler.sendMessage(message);
			}
		}

		@Override
		public void onError(JSONObject err) {
			// A missing ErrMsg falls back to the network string, and arg1 is always -1 here,
			// whatever the reply said.
			String errMsg = "";
			try {
				errMsg = err.getString("ErrMsg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(errMsg)){
				errMsg = ResourceUtils.getString(AppContext.getInstance().getContext(),
						"pay_network_unconnent");
			}
			Logger.info("切换账户失败"+ err.toString());
			Message message = new Message();
			message.what = MessageConstants.MSG_ACCOUNT_CHANGE_FAILED;
			message.arg1 = -1;
			message.obj = errMsg;
			sdkMain.handler.sendMessage(message);
		}

		@Override
		public void dismissPD() {
			
		}
		
	}
	
	/**
	 * Finishes begSession. On success it loads the reply into the caches and opens the hub. On
	 * failure it reports to the merchant callback at once, while a network error waits for the
	 * user to close a dialog.
	 */
	class BegSessionListener implements ResponseCallback{

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExeute(JSONObject resp) {
			Logger.info("---this is BegSession finish---");
			prograssBarDismiss();

			BegSessionCardPayRsp rsp = BegSessionCardPayRsp.decodeJson(BegSessionCardPayRsp.class, resp);
			String errMsg = "";
			if (rsp != null && rsp.getmHeader().RetCode == 0) {
				Map<String, String> p = new HashMap<String, String>(1);
				String transID = rsp.getOrderInfo() != null ? rsp
						.getOrderInfo().TransID : "";
				p.put("msg", transID);
				
				// The cashier is initialized before any notify call, so the session data that
				// follows fills it.
				cashier.init();
				if (rsp.ParamList != null
						&& rsp.ParamList.length != 0) {
					PayConfigHelper.getInstance().put(rsp.ParamList);
				}
				if (rsp.clientCfg != null)
					PayConfigHelper.getInstance().updateClientCfg(
							rsp.clientCfg);

				if (rsp.getOrderInfo() != null) {
					cashier.notifyFeeInfo(rsp.getOrderInfo());
					cashier.notifyPayTypeInfo(rsp.getOrderInfo());
				}
				if (rsp.userInfo != null) {
					AccountCacheHelper.getInstance().addOrUpdateAccount(
							currentActivity, rsp.userInfo);
					// The stored token is what setNewPassword and setNewPasswordByModify attach to
					// their requests.
					AppContext.getInstance().setToken(rsp.userInfo.token);
				}
				if (rsp.viewInfo != null) {
					ViewInfoCache.getInstance().notifyInitOrUpdate(
							rsp.viewInfo);
				}
				if (rsp.adInfo != null) {
					ADCache.getInstance().notifyInitOrUpdate(
							rsp.adInfo);
				}

				// 充值列表
				if (rsp.RechrTypeList != null) {
					cashier.nofityChargeTypeInfo(rsp.RechrTypeList);
				}
				
				// 活动
				cashier.notifyActivityInfo(rsp);
				if (rsp.AccountInfo != null) {
					cashier.notifyAccountChanged(rsp.AccountInfo);
				}
				// Runs after the view info update, because the lead flag that picks the hub is
				// read from that cache.
				onCallPayHub(ViewInfoCache.getInstance().getPayHubLeadFlag());
				// the response carries the user token, so it is not logged
				Logger.info("BegSession成功");
				AnalyticsSession.trackEvent("cashier_show", null);
			}else{
				prograssBarDismiss();
				// A null reply uses the network string and code -1. Otherwise the server's ErrMsg
				// and RetCode go to the merchant callback, which is then cleared and must not be
				// null on entry.
				errMsg = rsp != null ? rsp.getmHeader().ErrMsg
						: ResourceUtils.getString(AppContext.getInstance()
								.getContext(),
								"pay_network_unconnent");
				int code = -1;
				if(rsp != null)
					code = rsp.getmHeader().RetCode;
				FenteNix.mPayResultCallback.onPayResult(code, "", errMsg);
				FenteNix.mPayResultCallback = null;
				Toast toast = Toast.makeText(currentActivity, errMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Logger.info("BegSession失败"+resp.toString());
				AnalyticsSession.trackEvent("cashier_failed", null);
			}
		}

		/***
		 * 网络断开 或者服务器异常错误
		 */
		@Override
		public void onError(JSONObject err) {
			prograssBarDismiss();
			String errMsg = "";
			int retCode = -1;
			try {
				// getString runs first, so a reply without ErrMsg leaves retCode at -1 even if
				// RetCode is present.
				errMsg = err.getString("ErrMsg");
				retCode = err.getInt("RetCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(errMsg)) {
				errMsg = ResourceUtils.getString(AppContext.getInstance().getContext(),
						"pay_network_unconnent");
			}
			Logger.info("BegSession失败"+err.toString());
			final int code = retCode;
			final String message = errMsg;
			// The merchant result is delivered only when the user taps the confirm button; until
			// then mPayResultCallback stays set.
			new CommonDialog.Builder(currentActivity)
					.setMessage(errMsg)
					.setTitle("提示")
					.setCancelable(false)
					.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The merchant gets 3 unless the server RetCode is one of
									// FenteNix.ERROR_TO_CP, which is then passed through unchanged.
									int resultCode = FenteNix.PAY_ERROR;
									for (int item : FenteNix.ERROR_TO_CP) {
										if (item == code)
											resultCode = item;
									}
									dialog.dismiss();
									dialog.cancel();
									FenteNix.mPayResultCallback.onPayResult(
											resultCode, "", message);
									FenteNix.mPayResultCallback = null;
								}
							}).show();
			Map<String, String> p = new HashMap<String, String>();
			p.put("msg", code + "");
		}

		@Override
		public void dismissPD() {
			prograssBarDismiss();
		}
	
	}
	
	/**
	 * Default channel callback. It turns pay events into handler messages and follow-up queries,
	 * and it sets ignoreLast for the next order.
	 */
	class OrderPayCallback implements PayCallback{

		@Override
		public void onPaySuccess(String orderId, View_Schema view_Schema) {
			Logger.info("---this is pay succ---");
			setCurOrderID(orderId);
			prograssBarDismiss();
			// Success from the channel is posted at once, but the final result comes from the
			// query that follows.
			handler.sendEmptyMessage(MessageConstants.MSG_PAY_SUCCESSED);
			if (charge)
				query(charge, orderId,
						getmCurrPayType().PayType, new ChargeOrderQuery());
			else
				query(charge, orderId,
						getmCurrPayType().PayType, new OrderQuery());
			Logger.info("支付完成：成功 订单号:" + orderId);
		}

		@Override
		public void onPaying(String orderId, View_Schema view_Schema) {
			// 特殊处理 短信支付
			if (getmCurrPayType().PayType == 30 || getmCurrPayType().PayType == 31 || getmCurrPayType().PayType == 32) {
				Message message = MessageCreater.creatMessage(MessageConstants.MSG_SMS_ONORDER_SUCCESED,
						"", 0, ViewInfoCache.getInstance().getRegLeadFlag(), "");
				handler.sendMessage(message);
				Logger.info("特殊处理 短信支付 ");
			}else{
				query(charge, orderId,
						getmCurrPayType().PayType, new OrderQuery());
			}
		}

		@Override
		public void onPayFail(String orderId, int errCode, String errMsg,View_Schema view_Schema) {
			Logger.info("---this is pay fail---");
			setCurOrderID(orderId);
			prograssBarDismiss();
			// The first start-failure code only sets ignoreLast to 1 and posts nothing. The second
			// sets it for purchases and posts the message with errMsg. Other codes post
			// MSG_PAY_FAILED and then query, except for -1010 and -101, which stop after the post.
			if (errCode == MessageConstants.MSG_WEXIN_START_FAILED_PAY) {
				ignoreLast = 1;
			} else if (errCode == MessageConstants.MSG_WEXIN_START_FAILED_RECHARGE) {
				if (!charge)
					ignoreLast = 1;
				Message message = MessageCreater.creatMessage(MessageConstants.MSG_WEXIN_START_FAILED_RECHARGE,
						errMsg, 0, 0, "");
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(MessageConstants.MSG_PAY_FAILED);
				if(errCode == -1010 || errCode == -101)
					return;
				if (charge)
					query(charge, orderId,
							getmCurrPayType().PayType, new ChargeOrderQuery());
				else
					query(charge, orderId,
							getmCurrPayType().PayType, new OrderQuery());
				Logger.info("支付完成：失败  订单号：" + orderId
						+ " errCode " + errCode + " errMsg " + errMsg);
			}
		}

		@Override
		public void onPayCancel(int errCode) {
			Logger.info("---this is pay cancel---");
			prograssBarDismiss();
			// Types 2 and 1 only log, so closing those card screens posts no message. Others set
			// ignoreLast 1 for purchases unless the code is -1010, and post cancel unless the code
			// is -105.
			if (orderBean.getPayChannel().PayType == 2 || orderBean.getPayChannel().PayType == 1) {
				// 游戏卡 话费充值卡 点击返回
				Logger.info("游戏卡、话费充值卡 、点击返回");
			} else {
				if (errCode != -1010 && !charge)
					ignoreLast = 1;
				if(errCode != -105){
					handler.sendEmptyMessage(MessageConstants.MSG_PAY_CANCEL);
				}
				Logger.info("支付取消");
			}
		}

		@Override
		public void onQueryPrev(String orderId, Paytype_Schema schema,
				int errCode, String errMsg) {
			Logger.info("---this is pay queryPrev---");
			prograssBarDismiss();
			// These fields feed on512Call. 6110 re-queries purchases, 6111 posts
			// MSG_PAY_PREVORDER_UNKNOW with the schema's PayType in arg1, and other codes only
			// log.
			prevOrderID = orderId;
			prevPayChannel = schema;
			setCurOrderID(orderId);
			switch (errCode) {
			case 6110:
				if (!charge)
					query(charge, orderId, getmCurrPayType().PayType,
							new OrderQuery());
				break;
			case 6111:
				if (!charge) {
					Message message = MessageCreater.creatMessage(
							MessageConstants.MSG_PAY_PREVORDER_UNKNOW, errMsg,
							schema.PayType, -1, "");
					handler.sendMessage(message);
				}
				break;
			}
			Logger.info("下单失败：errCode " + errCode);
		}

		@Override
		public void update(int ignoreLast) {
			// Takes the flag from the channel and posts MSG_RELEASE_BACK.
			SDKMain.this.ignoreLast = ignoreLast;
			handler.sendEmptyMessage(MessageConstants.MSG_RELEASE_BACK);
		}

		@Override
		public void OnorderSuccess() {
			prograssBarDismiss();
		}

		@Override
		public void onOrderFail(String orderId, int errCode, String errMsg,
				Object... data) {
			Logger.info("---this is orderFail---");
			prograssBarDismiss();
			int clientLeadReg = 0;
			if(data != null){
				View_Schema schema = (View_Schema) data[1];
				if(schema != null){
					clientLeadReg = schema.getLeadRegFlag();
				}
				if(errCode == 6420 || errCode == 6421){
				String bindid = "";
				try{
				JSONObject json = new JSONObject((String)data[0]);
					if(json.has("bindid"))
						bindid = (String)json.get("bindid");
				}catch(JSONException e){
					Logger.error("320 errorcode, parse bindid's json error. json = "+ (String)data[0]);
				}
					Cashier.instance().notifyAccountChangedCardBind(new String[]{bindid});
					if (!charge)
						ignoreLast = 1;
					Logger.info("下单失败：订单号 " + orderId + " errCode "
							+ errCode + " errMsg " + errMsg);
				} 
			}
			// 6903 starts a query in place of an order-failed message.
			if (errCode == 6903) {
				if(charge)
					query(charge, orderId, getmCurrPayType().PayType,
							new ChargeOrderQuery());
				else
					query(charge, orderId, getmCurrPayType().PayType,
							new OrderQuery());
				return;
			}
			Message message = MessageCreater.creatMessage(
					MessageConstants.MSG_ORDER_FAILED, errMsg, errCode, clientLeadReg, "");
			handler.sendMessage(message);
			// For purchases, -1010 resets ignoreLast to 0, -1 leaves it as it was, and any other
			// code sets it to 1.
			if (!charge) {
				if (errCode == -1010) {
					ignoreLast = 0;
				} else if(errCode != -1) {
					ignoreLast = 1;
				}
			}
		}

		@Override
		public void updateOrderID(String orderId) {
			setCurOrderID(orderId);
		}
	}
	
	/**
	 * Handles purchase query results. It refreshes the caches, records the last pay type on
	 * success, and sets ignoreLast on failure.
	 */
	class OrderQuery implements QueryPayResultCallback{

		@Override
		public void onQueryPayResultSuccess(QueryRsp rsp) {
			Logger.info("---this is pay query succ---");
			/** 通知资源相关变更 */
			cashier.notifyAccountChanged(rsp.getResrcList());

			prograssBarDismiss();
			ViewInfoCache.getInstance().notifyInitOrUpdate(
					rsp.getViewSchema());
			if (rsp.getOrderInfo() != null) {
				cashier.notifyFeeInfo(rsp.getOrderInfo());
				cashier.notifyPayTypeInfo(rsp.getOrderInfo());
			}
			/** 通知充值分类 */
			if (rsp.RechrTypeList != null)
				cashier.nofityChargeTypeInfo(rsp.RechrTypeList);

			appRespSign = rsp.getAppRespSign();
			Notify_Schema[] schs = rsp.getNotifyUrl();
			String url = "";
			// Only the first notify URL is used; it travels in the message's data bundle, with
			// regInfo as obj and the lead flag as arg2.
			if (schs != null && schs.length > 0)
				url = schs[0].notifyUrl;
			Message message = MessageCreater.creatMessage(MessageConstants.MSG_QUERY_SUCCESED,
					ViewInfoCache.getInstance().getRegInfo(), 0,
					ViewInfoCache.getInstance().getRegLeadFlag(), url);
			handler.sendMessage(message);
			// Records the order's channel as the last pay type, which needs orderBean to be set.
			cashier.updateLastPayType(currentActivity, orderBean.getPayChannel());
			Logger.info("支付成功 RetCode "
					+ rsp.getmHeader().RetCode + " errMsg "
					+ rsp.getmHeader().ErrMsg);
		}

		@Override
		public void onQueryPayResultFail(int errCode, String errMsg,
				Object... data) {
			Logger.info("onQueryPayResultFail(retCode:[" + errCode + "],errMsg:["
					+ errMsg + "])");
			prograssBarDismiss();
			// 6904 shows a toast only and posts no handler message; ignoreLast becomes 1 only for
			// purchases.
			if (errCode == 6904) {
				if (!isCharge())
					ignoreLast = 1;
				Toast toast = Toast.makeText(currentActivity, errMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (errCode == 6903) {
				// For 6903, each part of the QueryRsp in data[0] that is present is applied before
				// the failure message and toast. ignoreLast becomes 1 even in recharge mode.
				if(data != null && data.length > 0&&data[0] != null){
					QueryRsp rsp = (QueryRsp) data[0];
					Account_Schema a = rsp.getAccountInfo();
					Order_Schema o = rsp.getOrderInfo();
					View_Schema v = rsp.getViewSchema();
					/** 通知资源相关变更 */
					if(a != null)
						cashier.notifyAccountChanged(a);
					/** 通知计费相关变更 */
					if(o != null){
						cashier.notifyFeeInfo(o);
						cashier.notifyPayTypeInfo(o);
					}

					/** 通知视图相关变更 */
					if(v != null)
						ViewInfoCache.getInstance().notifyInitOrUpdate(v);
					cashier.updateLastPayType(currentActivity, orderBean.getPayChannel());
				}
				ignoreLast = 1;
				Message message = MessageCreater.creatMessage(
						MessageConstants.MSG_QUERY_FAILED, errMsg, errCode, -1, "");
				handler.sendMessage(message);
				Toast toast = Toast.makeText(currentActivity, errMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (errCode != 6420 && errCode != 6421) {
				Message message = MessageCreater.creatMessage(MessageConstants.MSG_QUERY_FAILED, errMsg,
						errCode, -1, "");
				handler.sendMessage(message);
				if (errCode == 6900 && orderBean.getPayChannel().PayType == 2
						&& orderBean.getPayChannel().PayType == 1) {
					ignoreLast = 0;
				} else {
					ignoreLast = 1;
				}
				// After this chain, -1010 and -1 leave ignoreLast 0, and every other code, 6900
				// included, leaves it 1.
				if (errCode == -1010) {
					ignoreLast = 0;
				} else if (errCode == -1) {
					ignoreLast = 0;
				} else {
					ignoreLast = 1;
				}
				Logger.info("支付失败 RetCode " + errCode
						+ " errMsg " + errMsg);
				return;
			}
			// Reached only for 6420 and 6421, where data holds the bindids to drop.
			cashier.notifyAccountChangedCardBind(Arrays.copyOf(data, data.length, String[].class));
			ignoreLast = 1;
			Message message = MessageCreater.creatMessage(MessageConstants.MSG_QUERY_FAILED, errMsg,
					errCode, -1, "");
			handler.sendMessage(message);
			Toast toast = Toast.makeText(currentActivity, errMsg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/***
	 * 充值查询接口
	 * 
	 *
	 */
	class ChargeOrderQuery implements QueryPayResultCallback{

		@Override
		public void onQueryPayResultSuccess(QueryRsp rsp) {
				Logger.info("---this is charge query succ---");
				/** 通知资源相关变更 */
				cashier.notifyAccountChanged(rsp.getResrcList());

				ViewInfoCache.getInstance().notifyInitOrUpdate(
						rsp.getViewSchema());
				if (rsp.getOrderInfo() != null) {
					cashier.notifyFeeInfo(rsp.getOrderInfo());
					cashier.notifyPayTypeInfo(rsp.getOrderInfo());
				}
				/** 通知充值分类 */
				if (rsp.RechrTypeList != null)
					cashier.nofityChargeTypeInfo(rsp.RechrTypeList);

				Notify_Schema[] schs = rsp.getNotifyUrl();
				String url = "";
				if (schs != null && schs.length > 0
						)
					url = schs[0].notifyUrl;
				// A non-empty first notify URL opens WebActivity before the success message; an
				// empty one opens nothing.
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent(currentActivity, WebActivity.class) ;
					intent.putExtra("PARAM_REQUIRED_STRING_URL", url);
					currentActivity.startActivity(intent);
				}

				prograssBarDismiss();
				Message message = MessageCreater.creatMessage(
						MessageConstants.MSG_CHARGE_SUCCESSED, rsp.getAppRespSign(),
						rsp.getmHeader().RetCode,
						ViewInfoCache.getInstance().getRegLeadFlag(), "");
				handler.sendMessage(message);
				// As in OrderQuery, this records the order's channel and needs orderBean to be
				// set.
				cashier.updateLastPayType(currentActivity, orderBean.getPayChannel());
				Logger.info("充值成功 RetCode "
						+ rsp.getmHeader().RetCode + " errMsg "
						+ rsp.getmHeader().ErrMsg);
		}

		@Override
		public void onQueryPayResultFail(int errCode, String errMsg,
				Object... data) {
			Logger.info("onQueryPayResultFail(retCode:[" + errCode + "],errMsg:["
					+ errMsg + "])");
			prograssBarDismiss();
			if (errCode == 6904) {
				// isCharge() is normally true here, so 6904 usually shows the toast and leaves
				// ignoreLast unchanged.
				if (!isCharge())
					ignoreLast = 1;
				Toast toast = Toast.makeText(currentActivity, errMsg,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} else if (errCode == 6903){
				// For charges, 6903 takes the resources of the QueryRsp in data and posts 12000.
				// 6420 and 6421 take data's bindids. Other codes post 10104 unless the code is
				// -1010.
				cashier.notifyAccountChanged(((QueryRsp) data[0]).getResrcList());
				handler.sendEmptyMessage(MessageConstants.MSG_REFRESH);
				return;
			}else if(errCode == 6420 || errCode == 6421){
				// data's entries must all be Strings for this copy. After the card update,
				// MSG_REFRESH is posted and no failure message is sent.
				cashier.notifyAccountChangedCardBind(Arrays.copyOf(data, data.length, String[].class));
				handler.sendEmptyMessage(MessageConstants.MSG_REFRESH);
			} else {
				// -1010 is only logged, so the handler gets no charge-failed message for it.
				if(errCode != -1010){
					Message message = MessageCreater.creatMessage(MessageConstants.MSG_CHARGE_FAILED,
							errMsg, errCode, -1, "");
					handler.sendMessage(message);
				}
				Logger.info("充值失败 RetCode "
						+ errCode + " errMsg " + errMsg);
			}
		}
	}
}
