/*
 * Click handler for the cancel button of the fee confirmation dialog built in PayTypeListView; it
 * only closes the dialog.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;

/**
 * 取消支付
 */
final class CancelDialogListener implements android.content.DialogInterface.OnClickListener{

	private final PayTypeListView listView;
	
	CancelDialogListener(PayTypeListView plv){
		this.listView = plv;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
		dialog.cancel();
	}
	
}
