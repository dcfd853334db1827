/*
 * Click handler for the top-up button of the insufficient-balance dialog: it closes the dialog,
 * then starts ChargeActivity from the list view's context so the user can add funds.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 进入充值界面
 */
final class ChargeDialogListener implements android.content.DialogInterface.OnClickListener{

	private final PayTypeListView listView;
	
	ChargeDialogListener(PayTypeListView plv){
		this.listView = plv;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		dialog.dismiss();
		dialog.cancel();
		Intent intent = new Intent();
		intent.setClass(listView.context, ChargeActivity.class);
		listView.context.startActivity(intent);
	}
	
}
