package com.fentenix.ui.widget;

import android.content.Context;

/**
 * A loading dialog that shows itself with the given message as soon as it is made.
 */
public class ProgressDialog extends IPayLoadingDialog {

	/**
	 * Callers need not call show; they dismiss the dialog when the work ends.
	 */
	public ProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		show();
	}
}
