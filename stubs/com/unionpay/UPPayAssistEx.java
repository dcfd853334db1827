/*
 * Stand-in for the outside UnionPay payment plug-in's starter, com.unionpay.UPPayAssistEx, which
 * cannot be had here. Only the member com.fentenix.pay.channel.uppay.UpPayResultActivity calls.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** The request code the pay screen answers under; the caller acts on this one only. */
	private static final int REQUEST_CODE = 10;

	/**
	 * Opens payActivity, the plug-in's pay screen, for the transaction tn. Its result comes back
	 * to activity's onActivityResult with a "pay_result" extra.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		// The keys PayActivity reads.
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
