/*
 * Handles replies that drive the welcome screen's order request. A successful reply records a
 * statistics event with the activity's mSpNo and hands the result bundle to handlePayResult. The
 * no-network code shows a toast and cancels. The three grouped codes either refresh the stored
 * account and retry the order once, or start LoginActivity. Any other code shows the server text
 * or a fallback and then cancels.
 */
package com.baidu.android.pay.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.android.pay.login.ActivityLoginSession;
import com.baidu.android.pay.login.LoginSession;
import com.baidu.android.pay.resource.ResourceHelper;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.PayStatisticsUtil;
import com.baidu.android.pay.util.StatServiceEvent;

class WelcomeMessageHandler extends BaseHandler {
	final WelcomeActivity welcomeActivity;

	WelcomeMessageHandler(WelcomeActivity welcomeActivity) {
		super(welcomeActivity);
		this.welcomeActivity = welcomeActivity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case -57344:
			PayStatisticsUtil.onEvent(welcomeActivity, StatServiceEvent.CREATE_ORDER, welcomeActivity.mSpNo);
			welcomeActivity.handlePayResult(message.getData());
			break;
		case -57346:
			welcomeActivity.toast(ResourceHelper.getString(welcomeActivity, "ebpay_no_network"));
			welcomeActivity.callBackClientCancel();
			break;
		case 100035:
		case 100036:
		case -57347:
			LoginSession loginSession = new ActivityLoginSession(welcomeActivity);
			// mCheckedBalance limits the logout, sync and retry to one attempt. A later reply with
			// one of these codes starts the login screen instead.
			if (loginSession.isLoggedIn() && !welcomeActivity.mCheckedBalance) {
				Account account = Account.getInstance(welcomeActivity, loginSession.getLoginInfo());
				// Logging out and then syncing with the session's current login info refreshes the
				// cached account before the order is requested again.
				account.logout();
				account.sync(loginSession.getLoginInfo());
				welcomeActivity.requestOrder();
				welcomeActivity.mCheckedBalance = true;
			} else {
				PayStatisticsUtil.onEvent(welcomeActivity, StatServiceEvent.LOGIN_START);
				Intent intent = new Intent(welcomeActivity, LoginActivity.class);
				// The login result comes back to the activity with RESULT_CODE_LOGIN as the
				// request code.
				welcomeActivity.startActivityForResult(intent, BaseActivity.RESULT_CODE_LOGIN);
			}
			break;
		default:
			String result = "";
			if (null != message.obj && message.obj instanceof String) {
				result = (String) message.obj;
			}
			
			// The fallback text is used when obj is null, is not a String, or is empty.
			if (TextUtils.isEmpty(result)) {
			    result = ResourceHelper.getString(welcomeActivity, "ebpay_get_userinfo_error");
			}
			
			welcomeActivity.toast(result);
			welcomeActivity.callBackClientCancel();
			break;
		}
	}

}
