package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentenix.fastpay.state.PaySession;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;

/**
 * Help for one field of the card-info page (the "?" next to it): where to find the value.
 */
final class OneKeyPayAlterDialog {
	private final Activity activity;
	private final PaySession session;

	OneKeyPayAlterDialog(Activity activity, PaySession session) {
		this.activity = activity;
		this.session = session;
	}

	void show() {
		String field = session.getFieldName();
		String tip;
		if ("CVN2".equals(field)) {
			tip = "安全码是印在信用卡背面签名栏末尾的三位数字。";
		} else if ("TimeAvailable".equals(field)) {
			tip = "有效期印在信用卡正面，格式为月份/年份。";
		} else if ("PhoneNum".equals(field)) {
			tip = "银行预留手机号是办理该银行卡时填写的手机号码。";
		} else {
			tip = session.getMessage();
		}
		CommonDialog.Builder builder = new CommonDialog.Builder(activity);
		builder.setTitle(session.getTransactionId());
		View view = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayout(activity, "oneclick_common_tip_layout"), null);
		((TextView) view.findViewById(ResourceUtils.getId(activity, "ahead_tv_tip"))).setText(tip);
		builder.setContentView(view);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
