/*
 * On click, removes all WebView cookies, syncs the change through CookieSyncManager, and then
 * reports a cancel to the client through the activity.
 */
package com.baidu.android.pay.ui;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

class ClearCookieClickListener implements View.OnClickListener {
	final BaseActivity activity;

	ClearCookieClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// createInstance must run before CookieSyncManager.getInstance, which otherwise throws.
		CookieSyncManager.createInstance(activity.getApplicationContext());
		CookieManager manager = CookieManager.getInstance();
		manager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		activity.callBackClientCancel();
	}
}
