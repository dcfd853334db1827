/*
 * Click handler for the other-payment button of the insufficient-balance dialog; it closes the
 * dialog and leaves the user on the pay type list.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;

/**
 * 关闭对话框
 */
final class DismissDialogListener implements android.content.DialogInterface.OnClickListener{

	private final PayTypeListView listView;
	
	DismissDialogListener(PayTypeListView plv){
		this.listView = plv;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
		dialog.cancel();
	}
	
}
