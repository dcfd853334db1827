/*
 * Second credit-card step, used when the cardholder's name or ID still has to be typed in. It
 * shows name and ID fields only for values that are not already stored, then validates those
 * fields and the phone number. It then sends a card check request whose reply goes to
 * BindSecondCredit2Handler. initView copies the stored name into cardNoText and the certificate
 * code into dateText, and records which exist in hasStoredName and hasStoredId. doPay reads those
 * flags to choose between the stored values and the typed ones.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.pay.data.PayDataManager;
import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayPay;
import com.baidu.android.pay.request.CheckCardRequest;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

public class BindSecondCredit2Activity extends BindBaseActivity {

	/**
	 * Key used both as an intent extra and as a saved-state entry for isFromFirst.
	 */
	public static final String IS_BIND_FROM_FIRST = "is_bind_from_first";
	public boolean isFromFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tongji(StatServiceEvent.NEXT_SECOND_CREDIT2);
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Saved state takes precedence over the launching intent, and a missing extra reads as
		// false.
		if (savedInstanceState != null) {
			isFromFirst = savedInstanceState.getBoolean(IS_BIND_FROM_FIRST);
		} else {
			isFromFirst = getIntent().getBooleanExtra(IS_BIND_FROM_FIRST,
					false);
		}
		return true;
	}

	@Override
	protected void initView(String layoutName) {
		super.initView(layoutName);
		setTitleText("ebpay_add_bankcard");
		setSubTitle(ResourceHelper
				.getStringValue(this, "ebpay_choose_credit_type"));
		setTipTopLeft(ResourceHelper
				.getStringValue(this, "ebpay_safe_encrypt"));
		hideCardsArea();

		// Bind-from values 0, 1, 2 and 5 may prefill identity fields. Value 3 only changes the
		// title, and any other value falls through to the common hiding below.
		switch (mBindInfo.getmBindFrom()) {
		case 0:
		case 1:
		case 2:
		case 5:
			BondCard bond;
			if (PayDataManager.getInstance().hasPayPassword()) {
				// For 2 and 5 the identity comes from the card already bound. Otherwise it comes
				// from PayDataManager, where an empty string counts as not stored.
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
				// Each stored value hides its own input and the divider line, and the whole user
				// area is hidden only when both are stored.
				if (hasStoredName) {
					hideNameArea();
					hideLineIdArea();
				}
				if (hasStoredId) {
					hideIdArea();
					hideLineIdArea();
				}
				
				if(hasStoredName && hasStoredId){
					hideUserArea();
				}
			}
			// tobeActiveSetPwd overrides the add-card title set at the top of initView.
			if (tobeActiveSetPwd) {
				setTitleText("ebpay_set_phone_paycode");
			}
			break;
		case 3:
			setTitleText("ebpay_title_find_pwd");
			break;
		}
		hideSmsCodeArea();
		hideLineSmsCodeIdArea();
		setTipCenterLeft(null);
		setTipBottomRight(null);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
	}

	@Override
	protected boolean isFormValid() {
		// Only visible fields are checked, so values hidden in initView because they are stored
		// skip name and ID validation.
		if (mUserArea.getVisibility() == View.VISIBLE) {
			if (mNameArea.getVisibility() == View.VISIBLE && mTrueName.getVisibility() == View.VISIBLE) {
				String userNameString = mTrueName.getText().toString().trim();
				if (!CheckUtils.isUserNameAvailable(userNameString)) {
					mTrueName.requestFocus();
					showToast(ResourceHelper.getStringValue(this, "ebpay_error_name"));
					return false;
				}
			}
			if (mIdArea.getVisibility() == View.VISIBLE && mIdCard.getVisibility() == View.VISIBLE) {
				String idString = mIdCard.getText().toString().trim();
				if (!CheckUtils.isIDcardAvailable(idString)) {
					mIdCard.requestFocus();
					showToast(ResourceHelper.getStringValue(this, "ebpay_error_id"));
					return false;
				}
			}
		}

		// The phone number is validated whether or not the user area is shown.
		if (!CheckUtils.isMobileAvailable(mMobilePhone.getRealText().toString())) {
			showToast(ResourceHelper.getStringId(this, "ebpay_error_phone"));
			mMobilePhone.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void doPay() {
		GlobalUtil.safeShowDialog(this, DIALOG_WAIT,
				ResourceHelper.getStringValue(this, "ebpay_safe_handle"));
		CheckCardRequest payClient = new CheckCardRequest(
				this);
		String channel = mBindInfo.getChannel();
		// Stored values win over typed ones. For example, with hasStoredName true and hasStoredId
		// false, the stored name is sent with the typed ID.
		String name = hasStoredName? cardNoText : mTrueName.getText().toString();
		String id = hasStoredId? dateText : mIdCard.getText().toString();
		mBindInfo.setmName(name);
		mBindInfo.setmIdCard(id);
		mBindInfo.setmPhone(mMobilePhone.getRealText().toString());
		String bindFlag = mBindInfo.getBindFlag();
		String without = mBindInfo.getWithoutPay();
		String tmpOrder = "";
		String tmpSp = "";
		String tmpPrice = "";
		String depositAmount = "";
		// Order number, sp number and price are only sent for bind-from 0 and 2; other flows send
		// empty strings.
		if(mBindInfo.getmBindFrom()==0 || mBindInfo.getmBindFrom()==2){
			tmpOrder = mOrderNo;
			tmpSp = mSpNo;
			tmpPrice = mPrice;
			if(mEnabledBalancePay) {
				DirectPayPay d = PayDataManager.getInstance().getDirectPayPay();
				// Each link may be null. In that case depositAmount stays an empty string.
				if(d!=null && d.easypay!=null && d.easypay.post_info!=null) {
					depositAmount = d.easypay.post_info.deposit_amount;
				}
			}
		}
		// Card number, CVV and valid date were put into mBindInfo by the previous screen and are
		// sent together with the identity set just above.
		payClient.sendRequest(mBindInfo.getmBankCard(), "1",
				mBindInfo.getmCvv(), mBindInfo.getmValidDate(), mBindInfo.getmName(),
				mBindInfo.getmPhone(), mBindInfo.getmIdCard(), channel, without,
				bindFlag, tmpOrder, tmpSp, tmpPrice, depositAmount,new BindSecondCredit2Handler(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated instance always reads false here, whatever the intent carried.
		outState.putBoolean(IS_BIND_FROM_FIRST, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayStatisticsUtil.onResume(this, "BindSecondCredit2");
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayStatisticsUtil.onPause(this, "BindSecondCredit2");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logd("onActivityResult requestCode=" + requestCode + "#resultCode=" + resultCode);
		// Result 20 for request 0 is passed up with setResult and this screen finishes, so each
		// screen in the chain closes in turn. Other results go to the base class.
		if (requestCode == 0 && resultCode == 20) {
			setResult(resultCode);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
