/*
 * SMS-code step of card binding: it shows the masked phone number, checks the entered code and
 * sends the bind or pay request chosen by the bind-from value. When mValid is set, onCreate
 * registers an SmsContent observer on the SMS provider, tied to mMessageNcode, and calls
 * startMessageCode. onDestroy unregisters that observer. With a payment password, doPay calls the
 * base bind, complete or pay methods directly. Without one, it goes through checkSmsAndPay, which
 * either verifies the code with PaymentRequest or opens password setup through PasswordUtil.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.request2.PaymentRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PasswordUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.SmsContent;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * 绑定银行卡：短信验证码校验
 */
public class BindThirdActivity extends BindBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer is only created when mValid is set and the code field exists, so
		// smsObserver can stay null, which onDestroy checks.
		if(mValid){
			if (mMessageNcode != null) {
				smsObserver = new SmsContent(this, new Handler(), mMessageNcode); 
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
			}
			startMessageCode();
		}
		
		tongji(StatServiceEvent.NEXT_THIRD);
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		return true;
	}
	
	/**
	 * Content observer registered in onCreate and removed in onDestroy.
	 */
	SmsContent smsObserver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(smsObserver!=null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	@Override
	protected void initView(String layoutName) {
		super.initView(layoutName);
		setTitleText("ebpay_sms_verify");
		setSubTitle(ResourceHelper.getStringValue(this, "ebpay_check_phone"));
		String tel = mBindInfo.getmPhone();
		String msg;
		// Digits 4 to 7 are masked. For example, "13812345678" becomes "138****5678"; a number of
		// seven characters or fewer gets the generic sent message.
		if (tel != null && tel.length() > 7) {
			// 手机号中间四位以*显示
			tel = tel.substring(0, 3) + "****" + tel.substring(7);
			msg = String.format(ResourceHelper
					.getStringValue(this, "ebpay_valid_code_sent"), tel);
		} else {
			msg = ResourceHelper.getStringValue(this, "ebpay_sms_sent");
		}
		setTipTopLeft(msg);
		hideCardsArea();
		hideUserArea();
		hidePhoneAreaArea();
		hideLineSmsCodeIdArea();
		hideProtocolArea();
		// The button label changes only when a payment password exists; bind-from 3 keeps the
		// default label.
		switch (mBindInfo.getmBindFrom()) {
		case 0:
		case 2:
			if (PayDataManager.getInstance().hasPayPassword()) {
			    if(isZhuanZhang()){
			        setNextBotton(ResourceHelper.getStringValue(this, "ebpay_zhuanzhuang"));
			    }else{
			        setNextBotton(ResourceHelper.getStringValue(this, "ebpay_submit_pay"));
			    }
			}
			break;
		case 1:
			if (PayDataManager.getInstance().hasPayPassword()) {
				setNextBotton(ResourceHelper.getStringValue(this, "ebpay_pwd_done"));
			}
			break;
		case 3:
		    break;
		case 5:
			if (PayDataManager.getInstance().hasPayPassword()) {
				setNextBotton(ResourceHelper.getStringValue(this, "ebpay_pwd_done"));
			}
			break;
		}
		setTipCenterLeft(null);
		setTipBottomRight(ResourceHelper.getStringValue(this, "ebpay_get_sms_error"));
	} 

	@Override
	protected boolean isFormValid() {
		String ncode = mMessageNcode.getText().toString();
		if (!CheckUtils.isVodeAvailable(ncode)) {
			showToast(this.getString(ResourceHelper.getStringId(this, "ebpay_error_cer")));
			mMessageNcode.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void doPay() {
		// A fast repeat tap is dropped before the timing event is ended, so the statistics and the
		// request happen once.
		if (isFastDoubleClick()) { 
			return;
		}
		PayStatisticsUtil.onEventEnd(this, StatServiceEvent.TIME_SMS);
		// The code is stored in mBindInfo first because the request methods and verifyPassword
		// read the bind info rather than the field.
		mBindInfo.mSmsVCode = mMessageNcode.getText().toString();
		switch (mBindInfo.getmBindFrom()) {
		case 0:
		    if (PayDataManager.getInstance().hasPayPassword()) {
				// With balance pay enabled, the password kept in mBindInfo is passed along;
				// otherwise an empty password is sent.
				if(mEnabledBalancePay) {
					bindCardPay(mBindInfo.getPwd(), "");					
				}else {
					bindCardPay("", "");					
				}
			} else {
				checkSmsAndPay();
			}
			break;
		case 1:
			if (PayDataManager.getInstance().hasPayPassword()) {
				bindCard("", "");
			} else {
				checkSmsAndPay();
			}
			break;
		case 3:
			checkSmsAndPay();	
			break;
		case 5:
			if (PayDataManager.getInstance().hasPayPassword()) {
				completeCard("", "", new BindThirdCompleteHandler(this));
			} else {
				checkSmsAndPay();
			}
			break;
		case 2:
			if (PayDataManager.getInstance().hasPayPassword()) {
				PayStatisticsUtil.onEvent(this, StatServiceEvent.BIND_CLICK_PAY, mSpNo);
				if(mEnabledBalancePay) {
					completeCardPay(mBindInfo.getPwd(), "");
				}else {
					completeCardPay("", "");
				}
			} else {
				checkSmsAndPay();
			}
		default:
		    break;
		}
	}
	
	private void checkSmsAndPay(){
		// isNeedCheckSms decides whether the server verifies the code before password setup; when
		// it is false, setup opens at once.
		if (mBindInfo.isNeedCheckSms()) {
			GlobalUtil.safeShowDialog(
					this,
					DIALOG_WAIT,
					ResourceHelper.getStringValue(this,
							"ebpay_safe_handle"));
			PaymentRequest checkPhoneVcode = new PaymentRequest(this);
			String tmpOrder = "";
			String tmpSp = "";
			String tmpPrice = "";
			LogUtil.logd(""+mBindInfo.getmBindFrom() + "rrrrrrrrrrrr");
			// Order number, sp number and price are sent only for a real payment; otherwise empty
			// strings go with the phone and code.
			if(mRealPay){
				tmpOrder = mOrderNo;
				tmpSp = mSpNo;
				tmpPrice = mPrice;
				LogUtil.logd("tmpOrder=" + tmpOrder);
			}else {
				LogUtil.logd("tmpOrder2222=" + tmpOrder);
			}
			checkPhoneVcode.requestPayment(mBindInfo.getmPhone(),
					mBindInfo.mSmsVCode, tmpOrder, tmpSp, tmpPrice, new BindThirdSmsHandler(this));
		} else {
			verifyPassword();
		}
	}

	/**检查短信验证码成功后密码验证*/
	final void verifyPassword() {
		
			// The bundle reuses the launching extras plus the current bind info under
			// "deliver_bind_info"; the outcome comes back to BindThirdPwdListener.
			Bundle activityBundle = getIntent().getExtras();
			activityBundle.putSerializable(
					"deliver_bind_info",
					mBindInfo);
			PasswordUtil.getPassWordInstance().setPwd(this, activityBundle, new BindThirdPwdListener(this));
		
	}
	
	@Override
	protected void bindSuccess() {
		// Finishing steps after a successful bind are handed to PayDataManager.
		PayDataManager.getInstance().handleBindSuccess(this);
	}
	
	protected void completeSuccess(){
		// Finishing steps after a successful card completion are likewise handed to
		// PayDataManager.
		PayDataManager.getInstance().handleCompleteSuccess(this);
	}
	
	@Override
	protected void onTipBottomRightClick() {
		super.onTipBottomRightClick();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
		// Result 20 for request 0 is passed up and this screen finishes so the whole bind flow
		// closes; other results go to the base class.
		if (requestCode == 0 && resultCode == 20) {
			setResult(resultCode);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PayStatisticsUtil.onResume(this, "BindThird");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayStatisticsUtil.onPause(this, "BindThird");
	}

}
