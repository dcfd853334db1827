/*
 * Clickable span tied to an IdentifyCodeGetFailDialog, whose context supplies the link color and
 * launches the dialer. The link is drawn in the ebpay_text_link_nomal color without an underline,
 * and a click opens the dial screen with the stored number.
 */
package com.baidu.android.pay.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.android.pay.resource.ResourceHelper;

class PhoneNumClickSpan extends ClickableSpan {
    private final String phoneNumber;
    final IdentifyCodeGetFailDialog dialog;

    PhoneNumClickSpan(IdentifyCodeGetFailDialog dialog, String phoneNumber) {
        this.dialog = dialog;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ResourceHelper.getColor(dialog.getContext(),
                "ebpay_text_link_nomal"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (phoneNumber != null) {
            // Only the characters from index 16 onward are dialed, so the stored string must be at
            // least 16 characters long or substring throws.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phoneNumber.substring(16, phoneNumber.length())));
            // 配置的数据类型是拨打电话
            (this.dialog.getContext()).startActivity(intent);
        }
    }
}
