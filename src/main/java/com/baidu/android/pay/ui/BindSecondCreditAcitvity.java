/*
 * First credit-card step: it collects the expiry date and CVV2, and initView sets requiresPhone to
 * decide how doPay continues. When a payment password exists and both name and certificate code
 * are stored, this screen also takes the phone number and sends a CheckCardRequest itself.
 * Otherwise doPay copies the CVV and date into mBindInfo and starts BindSecondCredit2Activity with
 * request code 0. When that activity returns result 20, onActivityResult passes it up and this
 * screen finishes.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.model.GetCardInfo;
import com.baidu.android.pay.request.CheckCardRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

/**
 * 收集信用卡有效期和CVV2。姓名和证件号都已知时直接绑卡，
 * 否则点击下一步跳转到BindSecondCredit2Activity
 */
public class BindSecondCreditAcitvity extends BindBaseActivity {
	
	/**
	 * Set to true only in initView, for bind-from 0, 1, 2 or 5 when a payment password exists and
	 * both identity values are stored. It decides both the phone check and the doPay branch.
	 */
	private boolean requiresPhone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tongji(StatServiceEvent.NEXT_SECOND_CREDIT1);
	}

	@Override
	protected void initView(String layoutName) {
		super.initView(layoutName);
		setTitleText("ebpay_add_bankcard");
		String bank = "";
		// Bank name from the card lookup wins, with the already-bound card as fallback. If neither
		// gives a name, mBankName keeps its layout text.
		GetCardInfo card = mBindInfo.getmBankInfo();
		if (card != null) {
			bank = card.card_info.bank_name;
		} else {
			BondCard bond = mBindInfo.getmHasBindedCard();
			if (bond != null) {
				bank = bond.bank_name;
			}
		}
		setSubTitle(ResourceHelper
				.getStringValue(this, "ebpay_choose_credit_type"));
		setTipTopLeft(ResourceHelper
				.getStringValue(this, "ebpay_safe_encrypt"));
		hideCardNameArea();
		hideCardArea();
		hideLineBankArea();
		if (!TextUtils.isEmpty(bank)) {
			mBankName.setText(bank + " "
					+ ResourceHelper.getStringValue(this, "ebpay_pay_mode_credit"));
		}
		switch (mBindInfo.getmBindFrom()) {
		case 0:
		case 1:
		case 2:
		case 5:
			BondCard bond;
			// Without a payment password the user, contact and protocol areas are hidden, so only
			// date and CVV are asked for here.
			if (PayDataManager.getInstance().hasPayPassword()) {
				if (mBindInfo.getmBindFrom() == 2 || mBindInfo.getmBindFrom() == 5) {
					bond = mBindInfo.getmHasBindedCard();
					hasStoredName = bond.hasName();
					hasStoredId = bond.hasId();
					cardNoText = bond.true_name;
					dateText = bond.certificate_code;
				} else {
					cardNoText = PayDataManager.getInstance().getTrueName();
					hasStoredName = !TextUtils.isEmpty(cardNoText);
					
					dateText = PayDataManager.getInstance().getCertificateCode();
					hasStoredId = !TextUtils.isEmpty(dateText);
				}
				
				// When both values are stored, the phone stays visible and the SMS area is hidden.
				// Otherwise phone and protocol are hidden because the next screen collects them.
				if(hasStoredName && hasStoredId){
					requiresPhone = true;
					hideSmsCodeArea();
					hideLineSmsCodeIdArea();
					hideUserArea();
				}else{
					requiresPhone = false;
					hideUserArea();
					hideContactArea();
					hideProtocolArea();
				}
			} else {
				hideUserArea();
				hideContactArea();
				hideProtocolArea();
			}
			break;
		case 3:
			setTitleText("ebpay_title_find_pwd");
			hideUserArea();
			hideContactArea();
			hideProtocolArea();
			break;
		}
		setTipCenterLeft(null);
		setTipBottomRight(null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected boolean isFormValid() {
		// Expects five characters with the month first. For example, "09/27" passes with month 9,
		// while "13/27" is rejected by the range check.
		String date = mDate.getText().toString();
		if (TextUtils.isEmpty(date)) {
			showToast(ResourceHelper.getStringId(this, "ebpay_error_date"));
			mDate.requestFocus();
			return false;
		}
		if (date.length() != 5) {
			showToast(ResourceHelper.getStringId(this, "ebpay_format_date"));
			mDate.requestFocus();
			return false;
		}
		try {
			String m = date.substring(0, 2);
			LogUtil.logd("month=" + m);

			int month = Integer.parseInt(m);
			if (month <= 0 || month > 12) {
				showToast(ResourceHelper.getStringId(this, "ebpay_format_date"));
				mDate.requestFocus();
				return false;
			}
		} catch (Exception e) {
		}

		String cvv = mCvv2.getText().toString();
		if (!CheckUtils.isBandCardEndAvailable(cvv)) {
			showToast(ResourceHelper.getStringId(this, "ebpay_error_cvv"));
			mCvv2.requestFocus();
			return false;
		}
		
		// The phone is only required on the direct-bind path; otherwise BindSecondCredit2Activity
		// checks it.
		if (requiresPhone && !CheckUtils.isMobileAvailable(mMobilePhone.getRealText().toString())) {
			showToast(ResourceHelper.getStringValue(this, "ebpay_error_phone"));
			mMobilePhone.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void doPay() {
		mBindInfo.setmCvv(mCvv2.getText().toString());
		// The slash is removed before storing, so "09/27" is kept as "0927".
		String date = mDate.getText().toString().replace("/", "");
		mBindInfo.setmValidDate(date);
		
		if(requiresPhone){
			GlobalUtil.safeShowDialog(this, DIALOG_WAIT, 
					ResourceHelper.getStringValue(this, "ebpay_safe_handle"));
			mBindInfo.setmPhone(mMobilePhone.getRealText().toString());
			// cardNoText and dateText hold the stored name and certificate code read in initView.
			mBindInfo.setmName(cardNoText);
			mBindInfo.setmIdCard(dateText);
			String channel = mBindInfo.getChannel();
			String without = mBindInfo.getWithoutPay();
			String bindFlag = mBindInfo.getBindFlag();
			String tmpOrder = "";
			String tmpSp = "";
			String tmpPrice = "";
			String depositAmount = "";
			// Order fields and the deposit amount are filled only for bind-from 0 and 2; each link
			// of the balance-pay chain may be null, leaving an empty string.
			if(mBindInfo.getmBindFrom()==0 || mBindInfo.getmBindFrom()==2){
				tmpOrder = mOrderNo;
				tmpSp = mSpNo;
				tmpPrice = mPrice;
				if(mEnabledBalancePay) {
					DirectPayPay d = PayDataManager.getInstance().getDirectPayPay();
					if(d!=null && d.easypay!=null && d.easypay.post_info!=null) {
						depositAmount = d.easypay.post_info.deposit_amount;
					}
				}
			}
			CheckCardRequest payClient = new CheckCardRequest(
					this);
			payClient.sendRequest(mBindInfo.getmBankCard(), "1",
					mBindInfo.getmCvv(), mBindInfo.getmValidDate(), mBindInfo.getmName(),
					mBindInfo.getmPhone(), mBindInfo.getmIdCard(), channel, without,
					bindFlag, tmpOrder, tmpSp, tmpPrice, depositAmount,new BindSecondCreditHandler(this));
			
		}else{
			// mBindInfo, now holding the CVV and date, is added to the original extras under
			// "deliver_bind_info". Request code 0 matches the check in onActivityResult.
			Bundle activityBundle = getIntent().getExtras();
			activityBundle.putSerializable(
					"deliver_bind_info",
					mBindInfo);
			startActivityForResultWithExtras(activityBundle, BindSecondCredit2Activity.class, 0);
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayStatisticsUtil.onResume(this, "BindSecondCredit");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayStatisticsUtil.onPause(this, "BindSecondCredit");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
		// Result 20 from the next screen is passed up and this screen finishes, which unwinds the
		// bind flow. Other results go to the base class.
		if (requestCode == 0 && resultCode == 20) {
			setResult(resultCode);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
