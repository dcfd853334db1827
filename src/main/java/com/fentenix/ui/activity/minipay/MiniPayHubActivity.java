/*
 * Draws the quick-pay screen and starts the payment from it. initData reads the pay type, charge
 * flag and charge amount from the launching intent. It then shows the amount in yuan, the wares
 * name and the bound card, if there is one. Depending on whether a password is needed, the action
 * is either a confirm button or a six-digit password field; with no bound card, submitting opens
 * BankCardActivity instead. A full password, or a confirm tap, reaches submitPay. submitPay builds
 * an order from the SDK's type-6 entry and calls startPay, or startCharge in charge mode. initData
 * runs from both onCreate and onResume, so on first launch it runs twice and rereads its state
 * from the intent each time.
 */
package com.fentenix.ui.activity.minipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.ErrorWrapper;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.bankcard.BankIconHelper;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class MiniPayHubActivity extends PayBaseActivity implements TextWatcher,
		View.OnClickListener {
	private static final String CLASS_NAME;
	static {
		CLASS_NAME = MiniPayHubActivity.class.getName();
	}

	// 左边标题栏
	LinearLayout leftTitleBar;
	ImageView leftBackButton;
	TextView titleView;
	// 右边标题栏
	LinearLayout rightTitleBar;
	ImageView rightButtonIcon;
	TextView rightButtonText;

	TextView priceView;
	TextView waresNameView;
	PasswordEditText passwordEdit;
	Button submitButton;
	TextView passwordTipView;

	LinearLayout bankCardLayout;
	ImageView bankIconView;
	TextView bankNameView;
	TextView bankNumView;
	ImageView bankRightButton;

	/**
	 * Set by loadPayType on each initData; may be null when Cashier has no entry for
	 * PAY_TYPE_MARK.
	 */
	private Paytype_Schema selectedPayType;
	private boolean isCharge;
	/**
	 * Charge amount in the same minor unit as getFinalPay; in charge mode it replaces the SDK
	 * amount both in the display and in the order.
	 */
	private int payValue;
	int pendingResult = 0;
	/**
	 * 来源类型，取自 COME_TYPE
	 */
	int comeType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayout(this, "ipay_ui_pay_hub_mini_layout"));
		this.leftTitleBar = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_left_title_bar"));
		this.leftBackButton = (ImageView) findViewById(ResourceUtils.getId(this,
				"iv_left_button_back"));
		this.titleView = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_left_title_master"));
		this.rightTitleBar = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"ll_right_title_bar"));
		this.rightButtonIcon = (ImageView) findViewById(ResourceUtils.getId(this,
				"iv_right_button_aipay"));
		this.rightButtonText = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_right_button_aipay"));
		this.priceView = (TextView) findViewById(ResourceUtils.getId(this, "tv_wares_price_aipay"));
		this.waresNameView = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_wares_name_aipay"));
		this.bankCardLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"ll_bank_card"));
		this.bankIconView = (ImageView) findViewById(ResourceUtils.getId(this, "iv_bank_icon"));
		this.bankNameView = (TextView) findViewById(ResourceUtils.getId(this, "tv_bank_name"));
		this.bankNumView = (TextView) findViewById(ResourceUtils.getId(this, "tv_bank_num"));
		this.bankRightButton = (ImageView) findViewById(ResourceUtils.getId(this,
				"iv_bank_right_button"));
		this.passwordEdit = (PasswordEditText) findViewById(ResourceUtils.getId(this,
				"myEditText"));
		this.submitButton = (Button) findViewById(ResourceUtils.getId(this, "button_submit"));
		this.passwordTipView = (TextView) findViewById(ResourceUtils.getId(this,"tv_password_tip"));
        this.leftTitleBar.setOnClickListener(this);
        this.rightTitleBar.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.passwordEdit.addTextChangedListener(this);
        this.bankCardLayout.setOnClickListener(this);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void initData() {
		titleView.setText("爱贝快付");
		selectedPayType = loadPayType();
		DecimalFormat df = new DecimalFormat("0.00");
		int finalPay;
		if (selectedPayType != null) {
			// Amounts here are integers in hundredths: finalPay 1234 becomes 12.34 after the
			// division by 100 below.
			finalPay = FenteNix.mSDKMain.getFinalPay(selectedPayType);
		} else {
			finalPay = FenteNix.mSDKMain.getFinalPay();
		}
		if (isCharge) {
			finalPay = payValue;
		}
		BigDecimal bigDecimal = new BigDecimal(finalPay);
		BigDecimal rate = new BigDecimal(100);
		// Dividing by 100 always gives a terminating decimal, so BigDecimal.divide without a scale
		// does not throw; the DecimalFormat pattern then forces two decimals, so 500 shows as
		// 5.00.
		String strPrice = df.format(bigDecimal.divide(rate).doubleValue());
		SpannableString spanPrice = new SpannableString(strPrice + "元");
		// Both spans cover only the appended unit character, drawing it at 14 dip in black while
		// the number keeps the view's own style.
		spanPrice.setSpan(new AbsoluteSizeSpan(14, true), strPrice.length(),
				spanPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanPrice.setSpan(new ForegroundColorSpan(Color.BLACK),
				strPrice.length(), spanPrice.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(spanPrice);
		String waresName = FenteNix.mSDKMain.getWaresName();
		waresNameView.setText(waresName);
		// 得到来源
		this.comeType = getIntent().getIntExtra("COME_TYPE", 0);
		// COME_TYPE 1 turns the right title bar into a close icon; any other value, including the
		// default 0, shows a text button.
		if (comeType == 1) {
			rightButtonText.setVisibility(View.GONE);
			rightButtonIcon.setVisibility(View.VISIBLE);
			rightButtonIcon.setImageResource(ResourceUtils.getDrawable(this, "dialog_close"));
		} else {
			rightButtonText.setVisibility(View.VISIBLE);
			rightButtonIcon.setVisibility(View.GONE);
			rightButtonText.setText("其他支付方式");
		}
		// 如果已经绑卡
		if (FenteNix.mSDKMain.isBankCardBind()) {
			showBankCard();
			boolean needPwd = false;
			if(isCharge){
				// Only in charge mode: for example, with a no-password limit of 5000 and payValue
				// 6000, the password is required when the user type is T; at 5000 or below it is
				// not.
				needPwd = payValue > Cashier.instance().getNoPwdLimit()
				        && Cashier.instance().getUserType().equals("T");
			}
			// A pay type that asks for a password, or a charge over the limit, switches to the
			// password field; otherwise the confirm button stays and the tip shows only for user
			// status T.
			if ((selectedPayType != null && selectedPayType.reqPayPwd == 1) || needPwd) {
				// 需要输入密码
				passwordTipView.setVisibility(View.GONE);
				showPasswordInput();
			} else {
				if(FenteNix.mSDKMain.getUserStatus().equals("T")){
					passwordTipView.setVisibility(View.VISIBLE);
				}else{
					passwordTipView.setVisibility(View.GONE);
				}
				// 直接快付
				submitButton.setText("确认支付");
			}
		} else {
			// 还未绑定银行卡
			passwordEdit.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			passwordTipView.setVisibility(View.INVISIBLE);
			submitButton.setText("银行卡支付");
			bankCardLayout.setVisibility(View.GONE);
		}
	}

	private Paytype_Schema loadPayType() {
		// Defaults: PAY_TYPE_MARK -1, charge flag false, charge value 0. The isCharge and payValue
		// fields are also set here as a side effect that initData relies on.
		int payTypeMark = getIntent().getIntExtra("PAY_TYPE_MARK", -1);
		isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		payValue = getIntent().getIntExtra("PAY_TYPE_VALUE_MARK", 0);
		Paytype_Schema paytype_Schema = null;
		if (isCharge) {
			paytype_Schema = Cashier.instance().getChargeType(payTypeMark);
		} else {
			paytype_Schema = Cashier.instance().getPayType(payTypeMark);
		}

		// Logging sits in a try block, so a null schema produces only a log line and null is
		// returned to initData.
		try {
			Logger.log(paytype_Schema.PayTypeDesc + " "
					+ paytype_Schema.reqPayPwd);
		} catch (Exception e) {
			Logger.log("getPaySchema()" + e.toString());
		}
		return paytype_Schema;
	}

    @Override
    protected final void onSmsError(final String message) {
        /* 改为需要输入交易密码 */
        this.selectedPayType.reqPayPwd = 1;
        initData();
        // Called after initData so the password field is shown even when the redraw chose the
        // confirm button.
        showPasswordInput();
        ErrorWrapper.init(this).onWrapper(350, message);
    }

    @Override
    protected final void onCardError(final String message) {
		// Clearing triggers onTextChanged with length 0, which does not submit, so the user can
		// type the password again.
		passwordEdit.setText("");
        ErrorWrapper.init(this).onWrapper(351, message);
    }

	/**
	 * 显示密码输入框
	 */
	private void showPasswordInput() {
		passwordEdit.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);
		if(DeviceInfo.getLandscapeMark(this) == 1){
			// Focus and the soft keyboard are requested only when getLandscapeMark returns 1; in
			// other cases the field is shown without focus.
			passwordEdit.requestFocus();
		   showSoftKeyBoard(passwordEdit);
		}
		showBankCard();
	}

	/**
	 * 显示绑定的银行卡
	 */
	private void showBankCard() {
		PaySchemaBean curCardBind = null;
		int cardIndex = FenteNix.mSDKMain.getmCurrPayType().fastPayIndex;
		// A negative fastPayIndex is clamped, so -1 selects the first bound card at index 0.
		if (cardIndex < 0)
			cardIndex = 0;

		curCardBind = FenteNix.mSDKMain.getCurCardBind(cardIndex);
		// When no card is found, the row's visibility is left as it was.
		if (curCardBind != null) {
			bankCardLayout.setVisibility(View.VISIBLE);
			String bankName = curCardBind.bankname;
			String bankNum = curCardBind.lastno;
			String bankType = curCardBind.cardtype;
			bankIconView.setImageResource(BankIconHelper.getBankIcon(this, bankName));
			bankNameView.setText(bankName + " " + bankType);
			bankNumView.setText("(" + bankNum + ")");
		}
	}

	/**
	 * 检查支付金额后发起支付，未绑卡时进入银行卡页面
	 */
	private void checkBeforePay() {
		// 如果已经绑卡
		if (FenteNix.mSDKMain.isBankCardBind()) {
			if (selectedPayType != null) {
				int amount = isCharge ? payValue: FenteNix.mSDKMain.getFinalPay(selectedPayType);
				// Compared in hundredths: for example, amount 50 against Minpayfee 100 shows the
				// dialog, and confirming it finishes the pay hub and reports PAY_ERROR.
				boolean moneyNotEnough = amount < selectedPayType.Minpayfee;
				if (moneyNotEnough) {
					CommonDialog.Builder builder = new CommonDialog.Builder(this);
					builder.setTitle("提  示");
					builder.setMessage("支付金额小于银行卡最低支付限额，无法支付");
					builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finishFullPyaHub();
							payResultCallback.onPayResult(FenteNix.PAY_ERROR, "", "");
						}
					});
					builder.show();
					return;
				}
			}
			// 发起支付
			submitPay("");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, BankCardActivity.class);
			intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", isCharge);
			intent.putExtra("PAY_TYPE_VALUE_MARK", payValue);
			// Started without a request code, unlike the card-row click in onClick, which uses
			// startActivityForResult with 110.
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the base class; nothing here reads request code 110.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getId(this, "ll_right_title_bar")) {
			// In charge mode the right bar only closes this screen; otherwise it opens
			// PayHubActivity and closes this one.
			if(isCharge) {
				AnalyticsSession.trackEvent("recharge_ifastpay_close", null);
				this.finish();
				return;
			}
			AnalyticsSession.trackEvent("minicashier_ifastpay_others", null);
			Intent intent = new Intent();
			intent.setClass(this, PayHubActivity.class);
			startActivity(intent);
			this.finish();
		} else if(id == ResourceUtils.getId(this, "button_submit")){
			if(isCharge) {
				AnalyticsSession.trackEvent("recharge_ifastpay_pay", null);
			}else {
				AnalyticsSession.trackEvent("minicashier_ifastpay_clickpay", null);
			}
			checkBeforePay();
		}
		else if (id == ResourceUtils.getId(this, "ll_bank_card")) {
			if(isCharge) {
				AnalyticsSession.trackEvent("recharge_ifastpay_morebank", null);
			}else {
				AnalyticsSession.trackEvent("minicashier_ifastpay_morebank", null);
			}
			Intent intent = new Intent(this, BankCardActivity.class);
			intent.putExtra("PAY_TYPE_ISCHAEGE_MARK",isCharge);
			intent.putExtra("PAY_TYPE_VALUE_MARK", payValue);
			this.startActivityForResult(intent, 110);
		} else if (id == ResourceUtils.getId(this, "ll_left_title_bar")) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Charge mode closes at once with no confirmation dialog.
		if(isCharge) {
			AnalyticsSession.trackEvent("recharge_ifastpay_close", null);
			this.finish();
			return;
		}

		AnalyticsSession.trackEvent("minicashier_ifastpay_close", null);
		String message = null;
		if (comeType == 0) {
			message = "确认放弃购买商品？";
		} else {
			message = "是否确定放弃支付方式?";
		}
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setMessage(message).setTitle("提  示");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				// COME_TYPE 0 cancels the whole flow and reports PAY_CANCEL; any other source
				// returns to PayHubActivity instead.
				if (comeType == 0) {
					finishFullPyaHub();
					payResultCallback.onPayResult(
							FenteNix.PAY_CANCEL, "", "用户取消");
				} else {
					Intent intent = new Intent();
					intent.setClass(MiniPayHubActivity.this,
							PayHubActivity.class);
					startActivity(intent);
					MiniPayHubActivity.this.finish();
				}
			}
		});
		builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Acts only when the text is exactly six characters, so typing, deleting and the delayed
		// clear below do not submit.
		if (s.length() == 6) {
			closedSoftKeyBoard();
			// The password is read before the clear is scheduled, so the value sent is unaffected
			// when the handler empties the field 500 ms later.
			String pwd = passwordEdit.getText() == null ? "" : passwordEdit
					.getText().toString();
			clearHandler.sendEmptyMessageDelayed(1, 500);
			if (isCharge) {
				AnalyticsSession.trackEvent("recharge_ifastpay_input", null);
			} else {
				AnalyticsSession.trackEvent("minicashier_ifastpay_input", null);
			}

			// This check uses the charge value or getFinalPay(), and getmPayTypeMin(), not the
			// schema's Minpayfee used in checkBeforePay. Below the minimum the flow ends with code 3.
			if ((isCharge ? payValue : FenteNix.mSDKMain.getFinalPay()) < FenteNix.mSDKMain
					.getmPayTypeMin()) {
				CommonDialog.Builder builder = new CommonDialog.Builder(this);
				builder.setTitle("提  示");
				builder.setMessage("支付金额小于银行卡最低支付限额，无法支付");
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finishFullPyaHub();
						payResultCallback.onPayResult(
								FenteNix.PAY_ERROR, "", "");
					}
				});
				builder.show();
				return;
			}
			// The six-character password is encoded by AesKeyCryptor.encodePwd before it reaches
			// the order.
			submitPay(AesKeyCryptor.encodePwd(pwd));
		}
		
	}

	/**
	 * Clears the password field on any message it receives, whatever its what value; it is used
	 * for the delayed clear after a full password is entered.
	 */
	final class ClearPasswordHandler extends Handler {
		public ClearPasswordHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(final Message msg) {
			passwordEdit.setText("");
		}

	}
	/**
	 * Bound to the looper of the thread that constructs the activity, so the delayed clear runs on
	 * that same thread.
	 */
	private ClearPasswordHandler clearHandler = new ClearPasswordHandler(Looper.myLooper());

	@Override
	public void onHomePressed(){
	}

	@Override
	public void onHomeLongPressed() {
	}
	@SuppressWarnings("unchecked")
	private void submitPay(String password) {
		ArrayList<Paytype_Schema> mPayType = null;
		if (this.isCharge) {
			mPayType = (ArrayList<Paytype_Schema>) FenteNix.mSDKMain.getChargeType();
		} else {
			mPayType = (ArrayList<Paytype_Schema>) FenteNix.mSDKMain.getmFilterPayType();
		}
		// Only the first entry with PayType 6 is used, and the method returns once that entry has
		// been started; if no entry matches, nothing is started.
		Iterator<Paytype_Schema> iterator = mPayType.iterator();
		while (iterator.hasNext()) {
			Paytype_Schema paytype_Schema = iterator.next();
			if (paytype_Schema.PayType == 6) {
				// The card index comes from the SDK's current pay type, the same source
				// showBankCard uses, so the order uses the card that is on screen.
				paytype_Schema.fastPayIndex = FenteNix.mSDKMain.getmCurrPayType().fastPayIndex;
				OrderBean order = null;
				if (this.isCharge) {
					order = FenteNix.mSDKMain.buildChargeInfo(paytype_Schema, payValue);
				} else {
					order = FenteNix.mSDKMain.bulidPayInfo(paytype_Schema);
				}
				// A password is set on the order only when one is given; the confirm-button path
				// passes an empty string.
				if (!TextUtils.isEmpty(password)) {
					order.setPayPwd(password);
				}
				if (this.isCharge) {
					FenteNix.mSDKMain.startCharge(order, this);
				} else {
					FenteNix.mSDKMain.startPay(order, this);
				}
				return;
			}
		}
	}


}
