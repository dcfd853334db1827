package com.fentenix.fastpay.ui;

import com.fentenix.fastpay.state.PaySession;

/**
 * Help for one field of the card-info page (the "?" next to it): where to find the value, in the
 * page's own tip dialog with a picture of the place.
 */
final class OneKeyPayAlertDialog {
	private final InputBankCarMoreInfoActivity activity;
	private final PaySession session;

	OneKeyPayAlertDialog(InputBankCarMoreInfoActivity activity, PaySession session) {
		this.activity = activity;
		this.session = session;
	}

	void show() {
		String field = session.getFieldName();
		String tip;
		String image;
		// Names are matched exactly; any other name, null included, gets the reserved-phone tip
		// and picture.
		if ("CVN2".equals(field)) {
			tip = "安全码是印在信用卡背面签名栏末尾的三位数字。";
			image = "fentenix_oneclick_tip_cvn2";
		} else if ("TimeAvailable".equals(field)) {
			tip = "有效期印在信用卡正面，格式为月份/年份。";
			image = "fentenix_oneclick_tip_date";
		} else {
			tip = "银行预留手机号是办理该银行卡时填写的手机号码。";
			image = "fentenix_oneclick_tip_phone";
		}
		activity.showTipDialog(session.getTitle(), tip, image);
	}
}
