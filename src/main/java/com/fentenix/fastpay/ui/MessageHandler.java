/*
 * Routes messages on the verification screen's Handler to UI actions. Countdown messages from
 * VerificationCodeActivity.startCount relabel and rewire the resend button. Result codes in arg1,
 * for the BankCardFlow requests that were given this handler, open screens, show dialogs or
 * alerts, log analytics and report the outcome to BankCardFlow.listener. It keeps no state of its
 * own and works directly on the activity's package-private sendCodeButton, remainingSeconds and
 * context. Every message passes through both switches, so one message can act on both its what and
 * its arg1.
 */
package com.fentenix.fastpay.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fentenix.pay.BankCardFlow;
import com.fentenix.protocol.response.PageInfo;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;

import java.util.HashMap;
import java.util.Map;

final class MessageHandler extends Handler
{
	final VerificationCodeActivity activity;

	 MessageHandler(VerificationCodeActivity verificationCodeActivity)
	{
		this.activity = verificationCodeActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// The label shows remainingSeconds as read when this message is handled, which can
			// differ from its value when the timer sent it, because the timer thread decrements
			// right after sending.
			case VerificationCodeActivity.MSG_COUNTDOWN_TICK:
				activity.sendCodeButton.setText("重新获取(" + activity.remainingSeconds + ")");
				activity.sendCodeButton.setEnabled(false);
				activity.sendCodeButton.setBackgroundResource(ResourceUtils.getDrawableId(activity.context, "fentenix_oneclick_confrim_selector"));
				break;

			// From here on a click on the resend button calls BankCardFlow.requestBankInfo instead
			// of the startCount listener set in onCreate. A later 20510 result restarts the
			// countdown. startCount posts END three times per run, so the listener is replaced
			// more than once.
			case VerificationCodeActivity.MSG_COUNTDOWN_END:
				activity.sendCodeButton.setText("重新获取");
				activity.sendCodeButton.setEnabled(true);
				activity.sendCodeButton.setBackgroundResource(ResourceUtils.getDrawableId(activity.context, "fentenix_oneclick_confrim_selector"));
				activity.sendCodeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AnalyticsSession.trackEvent("010205", null);
						BankCardFlow.requestBankInfo(activity, activity.handler);
					}
				});
				break;
		}

		// Countdown messages are sent with sendEmptyMessage, so their arg1 is 0 and matches no
		// case below.
		switch (msg.arg1) {

			// 查询支付结果
			case 20310:
				BankCardFlow.queryPayResult(activity, this);
				break;
			case 20312:
				// msg.obj must be a PageInfo here. A non-empty pageId, matched ignoring case,
				// picks the next screen; otherwise the result code picks the dialog.
				PageInfo pageInfo = (PageInfo) msg.obj;
				if (!TextUtils.isEmpty(pageInfo.pageId)) {
					if (!TextUtils.isEmpty(pageInfo.pageId) && pageInfo.pageId.equalsIgnoreCase("cardno")) {
						Intent intent = new Intent(activity, InputBankCarNoActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the target if an
						// instance of it is already in the task, so this screen is removed rather
						// than kept beneath it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						Toast.makeText(activity, pageInfo.getResult().message, Toast.LENGTH_LONG).show();
					}
					else if (!TextUtils.isEmpty(pageInfo.pageId) && pageInfo.pageId.equalsIgnoreCase("cardinfo")) {
						Intent intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						Toast.makeText(activity, pageInfo.getResult().message, Toast.LENGTH_LONG).show();
					}
					else if (!TextUtils.isEmpty(pageInfo.pageId) && pageInfo.pageId.equalsIgnoreCase("exit")) {
						CommonDialog.Builder builder = new CommonDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage(pageInfo.getResult().message);
						// Confirming this dialog closes the payment screens and reports success to
						// the listener.
						builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finishOneKeyPay();
								BankCardFlow.listener.onSuccess();
							}
						});
						builder.show();
						builder.setPositiveButton_bg(activity,"fentenix_oneclick_confirm_disable");

						Map<String, String> extra = new HashMap<String, String>();
						extra.put("msg", "-97");
						// This branch logs the server's result code instead of -1.
						extra.put("code", "" + pageInfo.getResult().code);
						AnalyticsSession.trackEvent("98", extra);
					}
					else {
						BankCardFlow.showAlert(activity, pageInfo.getResult().message);
						Map<String, String> extra = new HashMap<String, String>();
						extra.put("msg", "-97");
						extra.put("code", "-1");
						AnalyticsSession.trackEvent("98", extra);
					}
				}
				else{
					// Codes 0 through 5 inclusive, e.g. 3, end the flow with onFailure once the
					// dialog is confirmed. Any other code, e.g. 6 or -1, only shows an alert and
					// logs event 98.
					if( pageInfo.getResult().code >= 0 && pageInfo.getResult().code <= 5 ) {
						CommonDialog.Builder builder = new CommonDialog.Builder(activity);
						builder.setTitle("提示");
						builder.setMessage(pageInfo.getResult().message);
						builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finishOneKeyPay();
								BankCardFlow.listener.onFailure();
							}
						});
						builder.show();
						builder.setPositiveButton_bg(activity,"fentenix_oneclick_confirm_disable");
					}
					else{//其它错误码
						BankCardFlow.showAlert(activity, pageInfo.getResult().message);
						Map<String, String> extra = new HashMap<String, String>();
						extra.put("msg", "-97");
						extra.put("code", "-1");
						AnalyticsSession.trackEvent("98", extra);
					}
				}
				break;
			case 20311:
				{
					CommonDialog.Builder builder = new CommonDialog.Builder(activity);
					builder.setTitle("提示");
					// In this case msg.obj is the message text itself, a String, not a PageInfo.
					builder.setMessage((String) msg.obj);
					builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							activity.finishOneKeyPay();
							BankCardFlow.listener.onSuccess();
						}
					});
					builder.show();
					builder.setPositiveButton_bg(activity,"fentenix_oneclick_confirm_disable");
					Map<String, String> extra = new HashMap<String, String>();
					extra.put("msg", "-97");
					extra.put("code", "-1");
					AnalyticsSession.trackEvent("98", extra);
				}
				break;
			// 20410 (paid) closes the payment screens and reports success to the listener.
			case 20410:
				activity.finishOneKeyPay();
				BankCardFlow.listener.onSuccess();
				Map<String, String> extra = new HashMap<String, String>();
				extra.put("msg", "0");
				AnalyticsSession.trackEvent("100", extra);
				break;
			// Shows the same dialog and takes the same success path as 20311, but logs event 100
			// with msg -1 instead of event 98.
			case 20411:
				CommonDialog.Builder builder = new CommonDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage((String) msg.obj);
				builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finishOneKeyPay();
						BankCardFlow.listener.onSuccess();
					}
				});
				builder.show();
				builder.setPositiveButton_bg(activity,"fentenix_oneclick_confirm_disable");
				Map<String, String> extra1 = new HashMap<String, String>();
				extra1.put("msg", "-1");
				AnalyticsSession.trackEvent("100", extra1);
				break;
			// The listener is not called here; the case only shows an alert and logs event 100
			// with msg -9.
			case 20412:
				BankCardFlow.showAlert(activity, (String) msg.obj);
				Map<String, String> extra2 = new HashMap<String, String>();
				extra2.put("msg", "-9");
				AnalyticsSession.trackEvent("100", extra2);
				break;
			// Like 20411, but reports onFailure and logs nothing.
			case 20413:
				CommonDialog.Builder builder1 = new CommonDialog.Builder(activity);
				builder1.setTitle("提示");
				builder1.setMessage((String) msg.obj);
				builder1.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finishOneKeyPay();
						BankCardFlow.listener.onFailure();
					}
				});
				builder1.show();
				builder1.setPositiveButton_bg(activity,"fentenix_oneclick_confirm_disable");
				break;
			// The label reads remainingSeconds before startCount resets it, so it shows the value
			// left from the previous countdown until the first tick, which runs at once.
			case 20510:
				activity.sendCodeButton.setText("重新获取(" + activity.remainingSeconds + ")");
				activity.sendCodeButton.setEnabled(false);
				activity.startCount();
				Toast.makeText(activity, "短信验证码已经下发", Toast.LENGTH_LONG).show();
				break;
			case 20511:
				// An arg2 of 1010 is followed by a payment-result query through this handler. Any
				// other arg2 shows msg.obj as an alert.
				if(msg.arg2 == 1010 || msg.arg2 == 1010){
					BankCardFlow.queryPayResult(activity,this);
				}
				else {
					BankCardFlow.showAlert(activity, (String) msg.obj);
					Map<String, String> extra3 = new HashMap<String, String>();
					extra3.put("msg", "-97");
					extra3.put("code", "-1");
					AnalyticsSession.trackEvent("98", extra3);
				}
				break;
		}
		// Handler's default handleMessage does nothing.
		super.handleMessage(msg);
	}

}
