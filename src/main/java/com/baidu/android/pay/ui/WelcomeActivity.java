/*
 * Entry page of a payment: it requests the order content, stores the reply's user, pay and sp
 * parts in PayDataManager, and then routes the user. The route depends on whether the wallet is
 * on, whether the payment is a balance charge or isZhuanZhang, whether the balance covers mPrice,
 * and which cards are bound and usable. A route ends by opening the password, card-picker or first
 * bind page and finishing, by showing a dialog or password check, or by reporting cancel or error.
 * The two dialogs get their text and listeners in onPrepareDialog.
 */
package com.baidu.android.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.PayCallBack;
import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.DirectPayContentResponse;
import com.baidu.android.pay.request2.PayRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.PassUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;
import com.baidu.android.pay.view.MessageDialog;

import java.math.BigDecimal;

public class WelcomeActivity extends BasePayActivity {
	/**
	 * True only while the default loading page is visible; onBackPressed ignores back presses
	 * otherwise.
	 */
	private boolean mLoadingShown = false;
	boolean mCheckedBalance = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The whole-pay timer starts here, keyed by mSpNo, before any order request is made.
		PayStatisticsUtil.onEventStart(this, StatServiceEvent.TIME_ALL_PAY, mSpNo);
		PayStatisticsUtil.onEvent(this,
				StatServiceEvent.PAY_START,
				PayStatisticsUtil.getNetName(this));
		PassUtil.onCreate();
		// When mValid is false no order request is made here.
		if (mValid) {
			startPay();
		}
	}

	@Override
	protected void initView(String layoutName) {
	    // The layoutName argument is ignored; the welcome layout is always used.
	    super.initView("ebpay_activity_welcome");
		PayCallBack callbackListener = BaiduPay.getInstance().getPayBack();
		try {
			// 回调为空或要求隐藏loading时，隐藏默认loading页
			if (callbackListener == null || 
					(callbackListener != null && callbackListener.isHideLoadingDialog())) {
				 // The loading page is hidden when there is no callback or the callback asks to
				 // hide it, and mLoadingShown records which case applied.
				 findViewById(ResourceHelper.getViewId(this, "welcome_page"))
							.setVisibility(View.GONE);
					mLoadingShown = false;
			} else {
				mLoadingShown = true;
			}
		} catch (Exception e) {
			// Any exception here, such as a null from findViewById for a missing welcome_page id,
			// cancels the payment back to the caller.
			callBackClientCancel();
		}
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
	    super.initData(savedInstanceState);
		// The base call's own result is ignored; only a null mPayinfo after it makes this return
		// false.
		if (mPayinfo == null) {
			return false;
		}
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_PROMPT) {
			MessageDialog msgd = (MessageDialog) dialog;
			// The prompt wording depends on whether this is a balance charge; the add-debit
			// button, the negative button and a cancel each get a Welcome listener.
			if ("pay_from_balance_charge".equals(mPayinfo.getPayFrom())) {
				msgd.setMessage(ResourceHelper.getString(this, "ebpay_tip_balance_charge"));
			} else {
				msgd.setMessage(ResourceHelper.getString(this,
					"ebpay_add_debit_tip"));
			}
			msgd.setPositiveBtn(ResourceHelper.getString(this, "ebpay_add_debit"),
					new WelcomePwdClickListener(this));
			msgd.setNegativeListener(new WelcomeCancelClickListener(this));
			msgd.setOnCancelListener(new WelcomeCancelListener(this));
		} else if (id == DIALOG_GROUP_PAY) {
			MessageDialog msgd = (MessageDialog) dialog;
			// diff stays "0" when the balance or price can't be turned into a BigDecimal.
			String diff = "0";
			String balance = PayDataManager.getInstance().getBalance();
			if (TextUtils.isEmpty(balance)) {
				balance = "0";
			}
			// Only a balance that converts replaces the raw string; an empty balance is treated as
			// "0" first.
			BigDecimal value = priceToBigDecimal(balance);
			if (null != value) {
				balance = value.toString();
				BigDecimal price = priceToBigDecimal(mPrice);
				if (null != price && null != value) {
					// diff is price minus balance: values 100 and 30 give "70", and a balance
					// above the price gives a negative diff.
					BigDecimal b = price.subtract(value);
					if (null != b) {
						diff = b.toString();
					}
				}
			}
			msgd.setMessage(String.format(getString(ResourceHelper.getStringId(
					this, "ebpay_use_balance_pay")), balance, diff));
			msgd.setPositiveBtn(ResourceHelper.getString(this, "ebpay_wallet_continue_pay"),
					new WelcomeBalancePayClickListener(this));
			msgd.setNegativeBtn(ResourceHelper.getString(this, "ebpay_cancel"), new WelcomeCancelButtonListener(this));
			msgd.setOnCancelListener(new WelcomeDialogCancelListener(this));
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * 返回键onBackPressed和取消合并
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does nothing unless the loading page is
		// shown, in which case confimExitClient runs.
		if (mLoadingShown) {
			confimExitClient();
		}
	}

	private void startPay() {
		if (mPayinfo != null) {
			requestOrder();
		} else {
			callBackClientCancel();
		}
	}

	/**
	 * Asks for the order again or for the first time; its answer goes to a WelcomeMessageHandler.
	 */
	void requestOrder() {
		PayRequest payReq = new PayRequest(this);
		// A balance charge asks for default content without the order params; other payments send
		// mPayinfo's params and pay-from value.
		if (isBalanceCharge()) {
			payReq.requestDefaultContent(new WelcomeMessageHandler(this));
		} else {
			payReq.requestContent(mPayinfo.mParams, mPayinfo.getPayFrom(),new WelcomeMessageHandler(this));
		}
	}

	/**
	 * 处理下单返回结果
	 * 
	 * @param response
	 *            服务端回传数据
	 */
	void handlePayResult(Bundle response) {
		if (response == null) {
			callBackClientCancel();
			return;
		}
		// The bundle must hold the reply under extra_pay_result, since res is dereferenced without
		// a null check.
		DirectPayContentResponse res = (DirectPayContentResponse) response
				.getSerializable("extra_pay_result");
		// Content, pay, easypay and user must all be present; any missing one cancels the payment.
		if (null != res.content
				&& null != res.content.pay && null != res.content.pay.easypay
				&& null != res.content.user) {
				saveResponseData(res);
				if(res.content.pay.discount != null && 
						res.content.pay.discount.hasDiscount()){
					// With a discount, the user's pay amount is stored with "1" and routing waits
					// for handleDiscount to call WelcomeUserInfoCallback with the same reply;
					// without one, routing happens at once.
					PayDataManager.getInstance().setUserPayAmount(res.content.pay.discount.discount_info.amount_user_pay, "1");
					PayDataManager.getInstance().handleDiscount(this, res.content.pay.discount,
							new WelcomeUserInfoCallback(this, res));
				}else{
					if (!setUserInfoData(res)) {
						callBackClientCancel();
					}
				}
		} else {
			callBackClientCancel();
		}
	}
	
	/**
	 * 判断是否可以使用钱包支付，走钱包支付的流程
	 * 
	 * @param orderRespone
	 */
	public boolean setUserInfoData(DirectPayContentResponse orderRespone) {
		// Returns true whenever user, pay and easypay exist, whichever route is taken; only their
		// absence returns false.
		if (orderRespone.content.user != null
				&& orderRespone.content.pay != null
				&& orderRespone.content.pay.easypay != null) {
			// 判断钱包余额
			if (canUseBalancePay()) {
				// If the balance path set mEnabledBalancePay, the next page was already opened, so
				// this page finishes; if it showed DIALOG_GROUP_PAY, the page stays for the user's
				// choice.
				if (mEnabledBalancePay) {
					finish();
				}
			} else {
				selectPayType();
			}
			return true;
		}
		return false;
	}

	/**
	 * 存储当前的几个对象
	 * 
	 * @param orderRespone
	 */
	private void saveResponseData(DirectPayContentResponse orderRespone) {
		PayDataManager.getInstance().setUser(orderRespone.content.user);
		PayDataManager.getInstance().setDirectPayPay(orderRespone.content.pay);
		if (orderRespone.content.sp != null) {
			PayDataManager.getInstance().setSp(orderRespone.content.sp);
		}
		// 钱包充值时以订单金额填充
	    if ("pay_from_balance_charge".equals(mPayFrom)) {
		    // For a balance charge, amount and deposit amount both become mPrice with count "1"
		    // before updatePayInfo, so later pages see the charged amount; post_info must not be
		    // null.
		    PayDataManager.getInstance().getDirectPayPay().easypay.post_info.amount = mPrice;
		    PayDataManager.getInstance().getDirectPayPay().easypay.post_info.deposit_amount = mPrice;
		    PayDataManager.getInstance().getDirectPayPay().easypay.post_info.count = "1";
	    }
		PayDataManager.getInstance().updatePayInfo();
	}

	// 处理支付逻辑， 绑卡页面或者选择支付页面
	public void selectPayType() {
		// With the wallet on, a password check or the password page comes first; with it off, the
		// user goes straight to a card page.
		if (PayDataManager.getInstance().isWalletEnabled()) {
			// 根据卡数处理支付入口
			if (isZhuanZhang() || isBalanceCharge()) {
				// Debit cards only: a usable one opens the password page, unusable ones need a
				// password check first, and none shows the add-debit prompt.
				if (PayDataManager.getInstance().hasDebitCard()) {
					if (PayDataManager.getInstance().hasUsableDebitCard()) {
						startPwdPay();
					} else {
						PasswordUtil.getPassWordInstance().checkPwd(this,
								new WelcomePwdSubmitListener(this));
					}
				} else {
					GlobalUtil.safeShowDialog(this, DIALOG_PROMPT, "");
				}

			} else {
				// Any bound card counts here; without one the password is still checked first, via
				// WelcomePwdCallbackListener.
				if (PayDataManager.getInstance().hasBoundCard()) {
					if (PayDataManager.getInstance().hasUsableCard()) {
						startPwdPay();
					} else {
						PasswordUtil.getPassWordInstance().checkPwd(this,
								new WelcomeSecondPwdListener(this));
					}
				} else {
					PasswordUtil.getPassWordInstance().checkPwd(this,
							new WelcomePwdCallbackListener(this));
				}
			}
		} else {
			// With the wallet off no password is asked, so the empty pwd leaves bind_pwd out of
			// the extras.
			if (isZhuanZhang() || isBalanceCharge()) {
				if (PayDataManager.getInstance().hasDebitCard()) {
					startSelectBindCard("");
				} else {
					GlobalUtil.safeShowDialog(this, DIALOG_PROMPT, "");
				}
			} else {
				if (PayDataManager.getInstance().hasBoundCard()) {
					startSelectBindCard("");
				} else {
					startBindFirst("");
				}
			}
		}
	}

	// 判断是否使用钱包支付
	private boolean canUseBalancePay() {
		// Returns true when it took over routing: it opened the password page, showed
		// DIALOG_GROUP_PAY or re-entered selectPayType. False means the caller must route by
		// cards.
		if (!PayDataManager.getInstance().isWalletEnabled()) {
			return false;
		}
		// 钱包充值
		if (isBalanceCharge()) {
			return false;
		}
		// 转账
		if (isZhuanZhang()) {
			return false;
		}
		if (!PayDataManager.getInstance().isBalancePayEnabled()
				|| !PayDataManager.getInstance().hasBalance()) {
			return false;
		}
		// 余额判断：按下单返回的价格（有折扣时为折后价）
		mPrice = mPayinfo.hasDiscount() ? mPayinfo.mPayAmount : mPayinfo.mPrice;
		if (PayDataManager.getInstance().isBalanceSufficient(mPrice)) {
			mEnabledBalancePay = true;
			PayDataManager.getInstance().setBalancePayEnabled(mEnabledBalancePay);
			startPwdPay();
		} else {
			// Balance falls short: with no usable card the user is asked through DIALOG_GROUP_PAY;
			// with one, balance pay is enabled and selectPayType picks the card route, which never
			// calls back here, so there is no loop.
			if (!isBalancePayReady()) {
				GlobalUtil.safeShowDialog(this, DIALOG_GROUP_PAY,
						"");
				return true;
			} else {
				mEnabledBalancePay = true;
				PayDataManager.getInstance().setBalancePayEnabled(mEnabledBalancePay);
				selectPayType();
			}
		}
		return true;
	}

	// 是否可直接进入密码支付页面
	private boolean isBalancePayReady() {
		// True only when the wallet is on and a usable card of the needed kind exists, debit only
		// for isZhuanZhang or a balance charge, the same test selectPayType uses to open the
		// password page directly.
		boolean ready = false;
		if (PayDataManager.getInstance().isWalletEnabled()) {
			if (isZhuanZhang()
					|| isBalanceCharge()) {
				if (PayDataManager.getInstance().hasDebitCard()
						&& PayDataManager.getInstance().hasUsableDebitCard()) {
					ready = true;
				}
			} else {
				if (PayDataManager.getInstance().hasBoundCard()
						&& PayDataManager.getInstance().hasUsableCard()) {
					ready = true;
				}
			}
		}
		return ready;
	}

	// 钱包支付-启动密码输入页面
	private void startPwdPay() {
		Bundle bundle = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = new Bundle();
		}
		// The incoming extras go on unchanged to PwdPayActivity, and this page finishes so it is
		// not returned to.
		startActivityWithExtras(bundle, PwdPayActivity.class);
		finish();
	}

	void startBindFirst(String pwd) {
		Bundle bundle = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = new Bundle();
		}
		// bind_base_from is 0 for a first bind here, while startSelectBindCard sets 2; bind_pwd is
		// added only for a non-empty pwd.
		bundle.putInt("bind_base_from", 0);
		if (!TextUtils.isEmpty(pwd)) {
			bundle.putString("bind_pwd", pwd);
		}
		bundle.putBoolean("bind_is_first", true);
		startActivityWithExtras(bundle, BindFirstActivity.class);
		finish();

	}

	/** The password check passed: the user picks the bound card to pay with. */
	final void onPwdChecked(String pwd) {
		startSelectBindCard(pwd);
	}

	final void startSelectBindCard(String pwd) {
		Bundle bundle = null;
		if (getIntent() != null && getIntent().getExtras() != null) {
			bundle = getIntent().getExtras();
		} else {
			bundle = new Bundle();
		}
		bundle.putBoolean("bind_is_first", true);
		bundle.putInt("bind_base_from", 2);
		if (!TextUtils.isEmpty(pwd)) {
			bundle.putString("bind_pwd", pwd);
		}
		startActivityWithExtras(bundle, SelectBindCardActivity.class);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login requests the order again; a cancelled one logs the account out and
		// reports PAY_STATUS_TOKEN_INVALID. Other result codes do nothing here.
		if (requestCode == RESULT_CODE_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				requestOrder();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Account.getInstance(this).logout();
				callBackClientError(PAY_STATUS_TOKEN_INVALID, null);
			}
		}
	}

}
