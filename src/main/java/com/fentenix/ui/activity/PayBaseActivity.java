/*
 * Base for payment screens that turns SDK results, posted as Messages to a PayHandler registered
 * with FenteNix.mSDKMain, into UI steps: finish the hub and report to the payment callback, reload
 * via initData, show a dialog or open a follow-up screen. Each screen registers its handler in
 * onCreate and again in onResume, so the SDK posts to the screen in front. A message's arg1 is a
 * result code, arg2 a "from" value that selects a follow-up flow in handlePayResult, and obj a
 * string holding error text or a user name. Once a query succeeds, pendingFinish is set, and later
 * registration or account messages then finish the hub and report success.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.LoginEntity;
import com.fentenix.interfaces.bean.MessageConstants;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.openid.channel.ipay.ui.WebActivity;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.minipay.BankCardActivity;
import com.fentenix.ui.activity.normalpay.ChargeActivity;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类
 */
public abstract class PayBaseActivity extends BaseActivity {
	private final String TAG = PayBaseActivity.class.getSimpleName();
	/*缓存消息中带回的web地址，完成后打开*/
	private String webUrl = "";
	/**
	 * 加载页面数据
	 */
	protected abstract void initData();
	
	/**
	 * Created in onCreate, so it is null before then.
	 */
	PreferencesHelper preferencesHelper;
	/**
	 * Bound to the looper of the thread that constructs the activity, so handleMessage runs on
	 * that thread.
	 */
	protected PayHandler handler = new PayHandler(Looper.myLooper());
	/**
	 * Set true only by MSG_QUERY_SUCCESED and never reset here; once true, account, registration
	 * and from-0 follow-up paths finish the hub and report PAY_SUCCESS.
	 */
	private boolean pendingFinish = false;
	/**
	 * Read at construction and again in onCreate, so the callback held by CallbackUtil at creation
	 * time is the one used.
	 */
	protected IPayResultCallback payResultCallback = CallbackUtil.getCallback();
	/**
	 * Static, so it is shared by every PayBaseActivity: a registration or account change seen by
	 * one screen makes whichever screen resumes next reload once.
	 */
	private static boolean needRefresh = false;

	/**
	 * Non-cancelable dialog; confirming opens the bank card list when mSDKMain holds bound cards,
	 * otherwise starts a charge with startPayFlow(true, 0); the neutral button only closes it.
	 */
	private void showHintDialog(String message) {
		CommonDialog.Builder builder = new CommonDialog.Builder(PayBaseActivity.this);
		builder.setTitle("提  示");
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				// A null list and an empty list both take the else branch.
				List<?> cardBindBeans = FenteNix.mSDKMain.getCardBindBeans();
				if(cardBindBeans != null && cardBindBeans.size() > 0){
					/*跳转银行卡列表*/
					Intent intent = new Intent(PayBaseActivity.this, BankCardActivity.class);
					startActivity(intent);
				}else{
					/*走正常流程*/
					startPayFlow(true, 0);
				}
			}
		});
		builder.setNeutralButton("取  消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Uses the charge types when isCharge, else the filtered pay types, and acts only on the first
	 * entry whose PayType is 6, copying its discount, split flag and minimum fee into a new schema
	 * with an empty description. An empty list or no match starts nothing. The lists are cast to
	 * ArrayList, so the SDK must return that type.
	 */
	protected final void startPayFlow(boolean isCharge, int from) {
		ArrayList<Paytype_Schema> payTypes = isCharge ? (ArrayList<Paytype_Schema>) FenteNix.mSDKMain
				.getChargeType() : (ArrayList<Paytype_Schema>) FenteNix.mSDKMain.getmFilterPayType();
		for (Paytype_Schema p : payTypes) {
			if (p.PayType == 6) {
				Paytype_Schema paytype = new Paytype_Schema();
				paytype.Discount = p.Discount;
				paytype.IfSplit = p.IfSplit;
				paytype.Minpayfee = p.Minpayfee;
				paytype.PayType = p.PayType;
				paytype.PayTypeDesc = "";
				if (isCharge) {
					// Only the charge path passes from; bulidBindCardInfo takes no such argument.
					OrderBean chargeInfo = FenteNix.mSDKMain.buildChargeInfo(paytype, from);
					chargeInfo.setPayByBind(0);
					FenteNix.mSDKMain.startCharge(chargeInfo, this);
				} else {
					OrderBean payInfo = FenteNix.mSDKMain.bulidBindCardInfo(paytype);
					payInfo.setPayByBind(0);
					FenteNix.mSDKMain.startPay(payInfo, this);
				}
				// Stops at the first match, so later entries with PayType 6 are not used.
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payResultCallback = CallbackUtil.getCallback();
		preferencesHelper = new PreferencesHelper(this);
		FenteNix.mSDKMain.setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on resume because another PayBaseActivity may have replaced the handler
		// while this one was hidden.
		FenteNix.mSDKMain.setHandler(handler);
		if (needRefresh) {
			initData();
			// Cleared after reloading, so the refresh happens once per change.
			needRefresh = false;
		}
	}

	/**
	 * Builds a non-login LoginEntity and picks its registration setup in priority order:
	 * isWindControl gives type 4, else current pay type 16 gives type 2, else pay type 6 with a
	 * name other than "" sets no type and passes user name and SMS code, else type 1. Example:
	 * payType 6 with userName "" falls through to type 1; a null userName still passes the third
	 * test, since "".equals(null) is false.
	 */
	private void registerUser(String userName, String smsCode, boolean paySuccess, boolean isWindControl) {
		LoginEntity entity = new LoginEntity();
		entity.setLogin(false);
		// Requires Cashier to hold a current pay type schema before this runs.
		int payType = Cashier.instance().getmCurrPaytypeSchema().PayType;
		if (isWindControl) {
			entity.setRegType(4);
			entity.setPhoneOccupied(true);
			entity.setPaySuccess(paySuccess);
		} else if (payType == 16) {
			entity.setRegType(2);
			entity.setPhoneOccupied(true);
			entity.setPaySuccess(paySuccess);
		} else if (payType == 6 && !"".equals(userName)) {
			entity.setPhoneOccupied(false);
			entity.setUserName(userName);
			entity.setSmsCode(smsCode);
			entity.setPaySuccess(paySuccess);
		} else {
			entity.setRegType(1);
			entity.setPhoneOccupied(true);
			entity.setPaySuccess(paySuccess);
		}

		FenteNix.mSDKMain.userRegister(this, entity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.log("requestCode:" + requestCode);

		// Request code 100 is the small-amount password screen started by handlePayResult case 3.
		// Flag 3 finishes and reports success even without pendingFinish; flag 0 needs
		// pendingFinish; anything else reloads.
		if (requestCode == 100) {
			if (pendingFinish && ViewInfoCache.getInstance().getRegLeadFlag() == 0) {
				finishFullPyaHub();
				payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
			} else if(ViewInfoCache.getInstance().getRegLeadFlag() == 3){
				finishFullPyaHub();
				payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
			}else {
				initData();
			}
		} else {
			initData();
		}
	}

	/** 设置密码 */
	public void setPassword() {
		Intent mIntent = new Intent(this, AccountModifyPasswordActivity.class);
		mIntent.putExtra("MODIFY_KEY", "SET_PASSWORD");
		startActivity(mIntent);
	}

	/** 修改密码 */
	public void modifyPassword() {
		Intent mIntent = new Intent(this, AccountCheckPasswordActivity.class);
		mIntent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
		mIntent.putExtra("MODIFY_KEY", "MODIFY_PASSWORD");
		startActivity(mIntent);
	}

	/** 更改小额免密额度 */
	public void modifyValues() {
		Intent intent = new Intent(this, AccountCheckPasswordActivity.class);
		intent.putExtra("MODIFY_KEY", "MODIFY_VALUES");
		startActivity(intent);
	}
	
	/**
	 * @param isSw
	 *            是否切换账号
	 * @param isReg
	 *            是否显示注册
	 */
	public void acount(boolean isSw, boolean isReg) {
		LoginEntity entity = new LoginEntity();
		entity.setRegType(3);
		entity.setIsAccountSw(isSw);
		entity.setShowReg(isReg);
		entity.setLogin(true);
		entity.setPhoneOccupied(true);
		entity.setCanBack(true);
		// Runs the SDK auth flow as a login with type 3, back navigation allowed and the switch
		// and register options from the arguments.
		FenteNix.mSDKMain.userAuth(this, entity);
	}

	/** 帮助中心 */
	public void serviceCenter() {
		Intent intent = new Intent(this, ServiceCenterActivity.class);
		startActivity(intent);
	}

	protected final void openWebUrl(String webUrl) {
		// Empty urls are ignored. The page is started from FenteNix.mActivity rather than this
		// activity.
		if(TextUtils.isEmpty(webUrl)){
			return;
		}
		LogUtil.log("webUrl:" + webUrl);
		if (!TextUtils.isEmpty(webUrl)) {
			Intent intent = new Intent(FenteNix.mActivity, WebActivity.class);
			intent.putExtra("PARAM_REQUIRED_STRING_URL", webUrl);
			FenteNix.mActivity.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		if(pendingFinish){
			webUrl = "";
		}
		super.onDestroy();
	}
	/*按引导类型分发后续流程*/
	private void handlePayResult(int from, String userName, String smsCode,
			boolean paySuccess, boolean isWindControl) {
		/*没有用户名时按类型1处理*/
		if(from == 2 && TextUtils.isEmpty(userName)){
			from = 1;
		}
		// Example: from 2 with an empty name becomes 1, so registerUser gets "". Case 0 acts only
		// after a successful query; case 3 uses request code 100 so the result comes back through
		// onActivityResult.
		switch (from) {
		case 0:
			if (pendingFinish) {
				finishFullPyaHub();
				payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
			}
			break;
		case 1:
			registerUser("", smsCode, paySuccess, isWindControl);
			break;
		case 2:
			registerUser(userName, smsCode, paySuccess, isWindControl);
			break;
		case 3:
			Intent intent = new Intent();
			intent.setClass(this, AccountSmallAmountPasswordActivity.class);
			intent.putExtra("leadRegFlag", 3);
			intent.putExtra("isPaySuccess", paySuccess);
			intent.putExtra("isWindControl", isWindControl);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}
	/*处理个别的错误码*/
	private void handleSpecialCode(int code, int from, String errMsg){
		LogUtil.log("handleSpecialCode()   code:" + code);
		LogUtil.log("handleSpecialCode() errMsg:" + errMsg);
		// Codes in the first group show the server text in the rebind hint dialog; the second
		// group shows a confirm dialog; 339 and the expiry group show fixed texts in the same hint
		// dialog. Codes with no case, such as -1010 passed by the handler, show nothing.
		switch (code) {
		case 123:
		case 330:
		case 331:
		case 332:
		case 333:
		case 334:
		case 335:
		case 336:
		case 337:
		case 338:
		case 6200:
		case 6999:
			showHintDialog(errMsg);
			break;
		case 340:
		case 341:
		case 342:
		case 343:
		case 344:
		case 6250:
		case 6251:
		case 6252:
		case 6253:
		case 6254:
		case 6255:
			CommonDialog.Builder builder = new CommonDialog.Builder(this);
			builder.setTitle("提示").setMessage(errMsg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Status "T" finishes the hub; otherwise the follow-up flow continues as a
					// failed payment with isWindControl true and an empty name, so a from of 2 is
					// treated as 1.
					if(FenteNix.mSDKMain.getUserStatus().equals("T")){
						finishFullPyaHub();
					}else{
						handlePayResult(from, "", ViewInfoCache.getInstance().getSmsCode(), false, true);
					}
					dialog.dismiss();
					dialog.cancel();
				}
			}).show();
			break;
		case 339:
			showHintDialog("你在银行预留的手机号已更改，请重新绑定或选择其他银行卡");
			break;
		case 101:
		case 320:
		case 321:
		case 1001:
		case 6420:
		case 6421:
			showHintDialog("你的银行卡绑定时间已过期，请重新绑定或选择其他银行卡");
			break;
		case 350:
		case 6410:
			onSmsError(errMsg);
			break;
		case 351:
		case 6411:
			onCardError(errMsg);
			break;
		case 6903:
			initData();
			break;
		case 9876:
			Intent mIntent = new Intent();
			mIntent.setClass(this, ChargeActivity.class);
			startActivity(mIntent);
			break;
			
		default:
			break;
		}
	}
	/**
	 * Both hooks receive the server error message passed to handleSpecialCode, not a user name.
	 */
	protected abstract void onSmsError(String userName);
	protected abstract void onCardError(String userName);
	
	/**
	 * An inner class, so it reads and updates the activity's pendingFinish, webUrl and
	 * handler-driven state directly.
	 */
	public final class PayHandler extends Handler {
		public PayHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public final void handleMessage(Message msg) {
			int code = msg.arg1;
			int from = msg.arg2;
			// obj is cast to String, so any other object type throws ClassCastException here.
			String errStr = (String) msg.obj;
			Bundle mData = msg.getData();
			// Any message carrying a non-empty "url" replaces the cached address; it is opened
			// only on a from-0 query success or a registration success after a query.
			if(mData != null && !TextUtils.isEmpty(mData.getString("url"))){
				webUrl = mData.getString("url");
			}
			// These two ErrorWrapper codes are handled before and regardless of msg.what.
			if(code == ErrorWrapper.IPAY_ERROR.INVALID_TOKEN_EXCEPTION_2020.getCode() || code == ErrorWrapper.IPAY_ERROR.INVALID_DC_EXCEPTION_2010.getCode()){
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				return;
			}
			switch (msg.what) {
			case MessageConstants.MSG_WEXIN_START_FAILED_RECHARGE:
				finish();
				break;
			case MessageConstants.MSG_ACCOUNT_CHANGE_SUCCESSED:
				// Marks other screens for reload, reloads this one, and finishes only if a query
				// already succeeded.
				needRefresh = true;
				initData();
				if (pendingFinish) {
					finishFullPyaHub();
					payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
				}
				break;
			case MessageConstants.MSG_ACCOUNT_CHANGE_FAILED:
				initData();
				// pendingFinish means a query succeeded earlier, so an account change failure is
				// still reported as PAY_SUCCESS; only without it does the error go to
				// ErrorWrapper.
				if (pendingFinish) {
					payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
					finishFullPyaHub();
					return;
				}
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				break;
			case MessageConstants.MSG_PAY_FAILED:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				break;

			case MessageConstants.MSG_PAY_PREVORDER_UNKNOW:
			case MessageConstants.MSG_CHARGE_PREVORDER_UNKNOW:
				// Unknown previous-order results for pay and charge both pass the text to
				// on512Call.
				FenteNix.mSDKMain.on512Call(PayBaseActivity.this, errStr);
				break;

			case MessageConstants.MSG_QUERY_SUCCESED:
				// Set first so later registration or account messages also finish the hub. With
				// from 0 the result code reported is arg1 itself, not the PAY_SUCCESS constant;
				// otherwise obj is used as the user name with paySuccess true.
				pendingFinish = true;
				if (from == 0) {
					openWebUrl(webUrl);
					finishFullPyaHub();
					payResultCallback.onPayResult(code, FenteNix.mSDKMain.getAppRespSign(), "");
				}else {
					handlePayResult(from, (String) msg.obj, ViewInfoCache.getInstance().getSmsCode(), true, false);
				}
				break;
			case MessageConstants.MSG_QUERY_FAILED:
				// Listed codes go to handleSpecialCode and stop; all others go to ErrorWrapper.
				if(code == 123 || code == 6903 || code == 6420 || code == 6421
						|| code == 6251 || code == 6254
						|| code == 6252 || code == 6255
						|| code == 6253 || code == 338 || code == 339 
						|| code == 6251 || code == 6254
						|| code == 6252 || code == 6255
						|| code == 6253 || code == 6410|| code == -1010||code == 6411){
					handleSpecialCode(code, from, errStr);
					return;
				}
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				break;

			case MessageConstants.MSG_REGIST_SUCCESSD:
				needRefresh = true;
				initData();
				if (pendingFinish) {
					openWebUrl(webUrl);
					finishFullPyaHub();
					payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
				}
				break;
			case MessageConstants.MSG_REGIST_FAILED:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				break;
			case MessageConstants.MSG_REGIST_CANCEL:
				if (pendingFinish) {
					payResultCallback.onPayResult(FenteNix.PAY_SUCCESS, FenteNix.mSDKMain.getAppRespSign(), "");
					finishFullPyaHub();
				}
				break;
			case MessageConstants.MSG_REGIST_ERROR:
				ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				break;

			case MessageConstants.MSG_ORDER_FAILED:
				// With a non-zero from, every order failure continues the follow-up flow with
				// paySuccess false and isWindControl true; with from 0 this list also routes 9876
				// and the ILLEGAL_OP_EXCEPTION_6900 code to handleSpecialCode.
				if(from != 0){
					handlePayResult(from, (String) msg.obj, ViewInfoCache.getInstance().getSmsCode(), false, true);
				}else{
					if (code == 123
							|| code == 9876
							|| code == 6903
							|| code == 6420
							|| code == 6421
							|| code == ErrorWrapper.IPAY_ERROR.ILLEGAL_OP_EXCEPTION_6900.getCode()
							|| code == 6251
							|| code == 6254
							|| code == 6252
							|| code == 6255
							|| code == 6253
							|| code == 338
							|| code == 339
							|| code == 6251
							|| code == 6254
							|| code == 6252
							|| code == 6255
							|| code == 6253
							|| code == 6410|| code == -1010||code == 6411) {
						handleSpecialCode(code, from, errStr);
						return;
					}
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				}
				break;

			case MessageConstants.MSG_CHARGE_SUCCESSED:
				showToastAtCenter("充值成功");
				// Returns to the pay hub before dispatching; from 0 only reloads data.
				ActivityManager.getInstance().finishToPayHub();
				if (from != 0) {
					handlePayResult(from, (String) msg.obj, ViewInfoCache.getInstance().getSmsCode(), true, false);
				}else{
					initData();
				}
				break;
			case MessageConstants.MSG_CHARGE_FAILED:
				showToastAtCenter(errStr);
				// Closes only this screen and shows the error text; the callback is not told.
				finish();
				break;
			case MessageConstants.MSG_SMS_ONORDER_SUCCESED:
				// Reports PAY_SMSING with empty strings rather than a signed result.
				finishFullPyaHub();
				payResultCallback.onPayResult(FenteNix.PAY_SMSING, "", "");
				break;
							
			default:
				// Unlisted message types reach ErrorWrapper only when they carry a non-zero code.
				if(code != 0){
					ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errStr);
				}
				break;
			}
		}
	}
}
