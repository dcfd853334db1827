/*
 * Dialog shown when an SMS verification code could not be fetched: on top of the CommonDialog2
 * layout it sets a title, a tip text and a spare text line holding a service phone number whose
 * tail is blue and clickable.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.view.CommonDialog2;

public class IdentifyCodeGetFailDialog extends CommonDialog2 {
	
	private TextView phoneNumText;
	
    public IdentifyCodeGetFailDialog(Context context) {
    	super(context);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first; the lines below use the inherited dialogView and
        // contentText.
        super.onCreate(savedInstanceState);
        phoneNumText = (TextView) dialogView.findViewById(ResourceHelper.getId(getContext(), "ebpay_dialog_spare1"));
        phoneNumText.setVisibility(View.VISIBLE);
        setTitleMessage(ResourceHelper.getString(getContext(),"ebpay_get_sms_error"));
        String tip = ResourceHelper.getString(getContext(), "ebpay_operation_tip");
        contentText.setText(tip);
        setBaiduPhoneNumText(ResourceHelper.getString(getContext(), "ebpay_operation_tip_baidu_service_phonenum"));
    }
    
    public void setBaiduPhoneNumText(String phoneNum) {
    	SpannableStringBuilder ssb = new SpannableStringBuilder(phoneNum);
    	// Both spans run from index 16 to the end, so the first 16 characters stay plain; a
    	// 27-character string marks characters 16 to 26, and one shorter than 16 makes setSpan
    	// throw IndexOutOfBoundsException.
    	ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 16, phoneNum.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    	ssb.setSpan(new PhoneNumClickSpan(this, phoneNum), 16, phoneNum.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    	phoneNumText.setText(ssb);
    	// LinkMovementMethod lets the clickable span receive taps on the text.
    	phoneNumText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
