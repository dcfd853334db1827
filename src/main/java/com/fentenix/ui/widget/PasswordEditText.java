package com.fentenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The 6-box pay-password field of the cashier layouts; its work is done by
 * {@link com.fentenix.openid.channel.ipay.view.PasswordEditText}.
 */
public class PasswordEditText extends com.fentenix.openid.channel.ipay.view.PasswordEditText {

	/**
	 * Layout inflation calls this two-argument constructor, so the class can be named in XML.
	 */
	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
