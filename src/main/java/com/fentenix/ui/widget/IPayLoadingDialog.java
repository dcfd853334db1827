/*
 * Shows a loading dialog that back and outside touches cannot cancel. The setMessage overloads
 * only store text, and show() writes it into its own layout, falling back to a loading string when
 * none was set.
 */
package com.fentenix.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

/**
 * 加载的页面
 * 
 */
public class IPayLoadingDialog extends ProgressDialog {

	String message;

	public IPayLoadingDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "ebpay_prompt_dialog"));

		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String m) {
		message = m;
	}

	public void setMessage(int m) {
		message = getContext().getString(m);

	}

	@Override
	public void setMessage(CharSequence message) {

		this.message = message.toString();

	}

	@Override
	public void dismiss() {
		// Failures from the window are printed and swallowed instead of being thrown to the
		// caller.
		try {

			super.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {

		try {

			super.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The layout is set after the window is shown, and the stored message is read only here,
		// so calling setMessage after show() leaves the displayed text unchanged.
		setContentView(ResourceUtils.getLayoutId(getContext(), "ipay_loading_dialog"));

		((TextView) findViewById(ResourceUtils.getId(getContext(), "dialog_msg"))).setText(TextUtils
				.isEmpty(message) ? ResourceUtils.getString(getContext(), "loading") : message);
		((TextView) findViewById(ResourceUtils.getId(getContext(), "dialog_msg_title"))).setText(ResourceUtils
				.getString(getContext(), "loading_title"));

	}

}
