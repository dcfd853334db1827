/*
 * Runs the mini cashier screen for paying or charging with one particular pay type. initData reads
 * the pay type, charge flag and entry mode from the launching intent. It then shows the final
 * price and item name, and either a confirm button or a six-digit password field. Payment starts
 * from the confirm button with no password, or automatically once six digits are typed, in which
 * case the password is encoded and the field is cleared shortly afterwards. SMS and card errors
 * reported by the base class re-prompt for the password or clear it. Back or "other payment
 * methods" either cancels the purchase or returns to PayHubActivity, depending on the entry mode.
 */
package com.fentenix.ui.activity.fentenix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.ErrorWrapper;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.PasswordEditText;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.DeviceInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class FenteNixHubActivity extends PayBaseActivity implements TextWatcher, View.OnClickListener{

	private static final String TAG = FenteNixHubActivity.class.getName();
	
	LinearLayout titleBarLeftLayout,titleBarRightLayout;
	ImageView rightIcon,leftBackIcon;
	TextView rightButtonText,leftTitleText;
	
	TextView priceText,waresNameText;
	
	LinearLayout submitLayout;
	
	PasswordEditText  passwordEditText;
	Button submitButton;
	TextView passwordTipText;
	/**
	 * Pay type being paid, taken from the intent, or looked up in Cashier when the intent lacks
	 * it.
	 */
	private Paytype_Schema paytypeSchema;
	/**
	 * When true, submitPay builds and starts a charge using payTypeValue instead of a normal
	 * payment.
	 */
	private boolean isCharge;
	private int payTypeValue;
	
	int retryCount = 0;
	int comeType = 0;   //0:正常支付，从外面直接支付，1，从支付中心支付
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_pay_hub_fentenix_layout"));
		isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		payTypeValue = getIntent().getIntExtra("PAY_TYPE_VALUE_MARK", 0);
		initView();
		// initData runs here and again in onResume, so on first start it runs twice. Each run
		// re-reads every intent extra.
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		titleBarLeftLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_left_title_bar"));
		leftBackIcon = (ImageView) findViewById(ResourceUtils.getId(this, "iv_left_button_back"));
		leftTitleText = (TextView) findViewById(ResourceUtils.getId(this, "tv_left_title_master"));
		titleBarRightLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_right_title_bar"));
		rightIcon = (ImageView) findViewById(ResourceUtils.getId(this, "iv_right_button_aipay"));
		rightButtonText = (TextView) findViewById(ResourceUtils.getId(this, "tv_right_button_aipay"));
		
		priceText = (TextView) findViewById(ResourceUtils.getId(this, "tv_wares_price_aipay"));
		waresNameText = (TextView) findViewById(ResourceUtils.getId(this, "tv_wares_name_aipay"));
		submitLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_submit"));
		passwordEditText = (PasswordEditText) findViewById(ResourceUtils.getId(this, "myEditText"));
		submitButton = (Button) findViewById(ResourceUtils.getId(this, "button_submit"));
		passwordTipText = (TextView) findViewById(ResourceUtils.getId(this, "tv_password_tip"));
		
		titleBarLeftLayout.setOnClickListener(this);
		titleBarRightLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		passwordEditText.addTextChangedListener(this);
	}
	@Override
	protected void initData() {
		//标题
		leftTitleText.setText( PayConfigHelper.getInstance().getUnit() + "收银台");
		//价格
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数     
		// Null when the caller passed no schema. It is then looked up by the PAY_TYPE_MARK code,
		// from charge types or pay types according to isCharge.
		paytypeSchema = (Paytype_Schema) getIntent().getSerializableExtra(
				"PAY_TYPE_SCHEMA_MARK");
		//兼容没有带过paytypeschema的异常情况
		int paytype = getIntent().getIntExtra("PAY_TYPE_MARK", 0);
		isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		payTypeValue = getIntent().getIntExtra("PAY_TYPE_VALUE_MARK", 0);
		
		if (paytypeSchema == null) {
			if (isCharge) {
				paytypeSchema = Cashier.instance().getChargeType(paytype);
			} else {
				paytypeSchema = Cashier.instance().getPayType(paytype);
			}
		}
		// Without a schema the general final amount is used instead of the pay-type-specific one.
		int price = paytypeSchema != null ? 
				FenteNix.mSDKMain.getFinalPay(paytypeSchema) : FenteNix.mSDKMain.getFinalPay();
		// The amount is in fen. For example 1999 / 100 gives 19.99, formatted "19.99", and the
		// label becomes "19.99元".
		String priceString =df.format(new BigDecimal(price).divide(new BigDecimal(100)).doubleValue());  
		SpannableString ss = new SpannableString(priceString+"元");
		// Both spans cover only the trailing "元", from priceString.length() to the end, making it
		// 14dp and black.
		ss.setSpan(new AbsoluteSizeSpan(14, true), priceString.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), priceString.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		priceText.setText(ss);
		
		String waresNames =FenteNix.mSDKMain.getWaresName();
		waresNameText.setText(waresNames);
		
		comeType = getIntent().getIntExtra("COME_TYPE", 0);
		// Entry from the payment center (1) shows a close icon on the right. Any other value shows
		// the "other payment methods" text instead.
		if(comeType == 1){
			rightButtonText.setVisibility(View.GONE);
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageResource(ResourceUtils.getDrawableId(this, "dialog_close"));
		}else{
			rightButtonText.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.GONE);
			rightButtonText.setText("其他支付方式");
		}
		submitLayout.setVisibility(View.VISIBLE);
		// The confirm button is used only when neither the schema nor ViewInfoCache asks for a pay
		// password. A missing schema counts as not asking.
		if((paytypeSchema == null || paytypeSchema.reqPayPwd != 1) && !ViewInfoCache.getInstance().isNeedPayPwd()) {
			//用户状态为T时显示密码提示
			if (FenteNix.mSDKMain.getUserStatus().equals("T")) {
				passwordTipText.setVisibility(View.VISIBLE);
			} else {
				passwordTipText.setVisibility(View.GONE);
			}
			submitButton.setText("确认支付");
		} else {
			passwordTipText.setVisibility(View.GONE);
			showPasswordInput();
		}
	}
	
	/**
	 * SMS failure marks the schema as needing a password and rebuilds the screen.
	 * showPasswordInput is then called explicitly, so the field is visible whatever initData
	 * chose.
	 */
	@Override
	protected final void onSmsError(String message) {
		//需重新显示支付密码输入控件
		if (paytypeSchema != null) {
			paytypeSchema.reqPayPwd = 1;
		}
		initData();
		showPasswordInput();
		ErrorWrapper.init(this).onWrapper(350, message);
	}

	@Override
	protected final void onCardError(String message) {
		// Clearing the field means the next six digits trigger a fresh submit.
		passwordEditText.setText("");
		ErrorWrapper.init(this).onWrapper(351, message);
	}
	
	/**
	 * 显示密码输入框
	 */
	private void showPasswordInput() {
		// The password field replaces the submit button, so submission can only happen through
		// onTextChanged.
		passwordEditText.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);
		//横屏显示键盘
		if (DeviceInfo.getLandscapeMark(this) == 1) {
	  		passwordEditText.requestFocus();
	  		showSoftKeyBoard(passwordEditText);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
		// View ids are resolved by name at click time. Choosing another method opens
		// PayHubActivity and closes this screen.
		if (vid == ResourceUtils.getId(this, "ll_right_title_bar")) {
			//点击--->其他支付方式
			AnalyticsSession.trackEvent("minicashier_ipay_others", null);
			Intent intent = new Intent();
			intent.setClass(this, PayHubActivity.class);
			startActivity(intent);
			finish();
			
		} else if (vid == ResourceUtils.getId(this, "button_submit")) {
			//直接点击支付
			AnalyticsSession.trackEvent("minicashier_ipay_clickpay", null);
			submitPay("");
		} else if (vid == ResourceUtils.getId(this, "ll_left_title_bar")) {
			onBackPressed();
		}
	}
	
	/**
	 * super.onBackPressed is never called. The activity closes only through the dialog's confirm
	 * action.
	 */
	@Override
	public void onBackPressed() {
		AnalyticsSession.trackEvent("minicashier_ipay_close", null);
		String content = "确认放弃购买商品？";
		if (comeType == 0) {
			content = "确认放弃购买商品？";
		} else {
			content = "是否确定放弃支付方式?";
		}
		CommonDialog.Builder builder = new CommonDialog.Builder(FenteNixHubActivity.this);
		builder.setMessageCenter(true);
		builder.setMessage(content).setTitle("提  示")
				.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						dialogInterface.cancel();
						// Direct entry (0) ends the whole cashier and reports PAY_CANCEL. Entry
						// from the payment center goes back to PayHubActivity instead.
						if (comeType == 0) {
							finishFullPyaHub();
							payResultCallback.onPayResult(FenteNix.PAY_CANCEL, "",
									"用户取消");
						} else {
							Intent intent = new Intent();
							intent.setClass(FenteNixHubActivity.this, PayHubActivity.class);
							startActivity(intent);
							finish();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						dialogInterface.cancel();
					}
				}).show();
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires exactly when the text length becomes 6. The delayed clear then changes the length
		// to 0, so the same password is not submitted twice.
		if(s.length() == 6 ){
			String pwd;
			// The keyboard is closed before submitting. The field itself is cleared 500 ms later
			// by clearPwdHandler.
			closedSoftKeyBoard();
			if (passwordEditText.getText() == null) {
				pwd  = "";
			} else {
				pwd = passwordEditText.getText().toString();
			}
			//支付密码框置空
			clearPwdHandler.sendEmptyMessageDelayed(1, 500);
			
			AnalyticsSession.trackEvent("minicashier_ipay_input", null);
			//支付
			submitPay(AesKeyCryptor.encodePwd(pwd));
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Uses only the first filtered pay type whose PayType is 5. If there is none, nothing is
	 * started. An empty password means none is set on the order, which is the confirm-button path.
	 */
	private void submitPay(String payPwd) {
		Paytype_Schema paytype_schema;
		for (Iterator<Paytype_Schema> iter = ((ArrayList<Paytype_Schema>) FenteNix.mSDKMain.getmFilterPayType()).iterator(); iter
				.hasNext();)
		{
			paytype_schema = iter.next();
			if (paytype_schema.PayType == 5) {
				OrderBean order = null;
				// The same isCharge flag chooses both how the order is built and whether
				// startCharge or startPay runs.
				if(isCharge){
					order = FenteNix.mSDKMain.buildChargeInfo(paytype_schema, payTypeValue);
				}else{
					order = FenteNix.mSDKMain.bulidPayInfo(paytype_schema);
				}
				if(!TextUtils.isEmpty(payPwd)){
					order.setPayPwd(payPwd);
				}
				if(isCharge){
					FenteNix.mSDKMain.startCharge(order,this);
				}else{
					FenteNix.mSDKMain.startPay(order,this);
				}
				break;
			}
		}
	}
	/**
	 * Ignores the message contents: any message empties the password field.
	 */
	class ClearPwdHandler extends Handler {

		public ClearPwdHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			passwordEditText.setText("");
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the activity, so the delayed clear runs on
	 * that thread.
	 */
	private ClearPwdHandler clearPwdHandler = new ClearPwdHandler(Looper.myLooper());
	@Override
	public void onHomePressed() {
		
	}
	/**
	 * Home key callbacks do nothing on this screen.
	 */
	@Override
	public void onHomeLongPressed() {
		
	}
}
