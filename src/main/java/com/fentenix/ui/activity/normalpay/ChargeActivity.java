/*
 * Shows the recharge entry screen. onCreate inflates the layout, and initView binds the title bar
 * and balance labels to values from PayConfigHelper. A ChargeTypeListView built from the SDK's
 * charge types then fills the list container. Tapping the left title-bar area closes the screen,
 * and back presses are reported to AnalyticsSession as a cancel.
 */
package com.fentenix.ui.activity.normalpay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.AnalyticsSession;

/**
 * 计费入口界面
 */
public class ChargeActivity extends PayBaseActivity implements
		View.OnClickListener {
	public static final int PARM_INT_REQUEST_PAGE_CODE = 800;
	RelativeLayout leftLayout;
	ImageView backIcon;
	TextView titleText;
	TextView balanceText;
	TextView leftMsgText;
	TextView rightMsgText;

	LinearLayout chargeListLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are found by names resolved through ResourceUtils, so initView must run after this
		// call; before it, every findViewById returns null.
		setContentView(ResourceUtils.getLayoutId(this, "ipay_ui_charge_layout"));

		initView();
		// 填充充值方式列表
		ChargeTypeListView chargeTypelist = new ChargeTypeListView(this,
				FenteNix.mSDKMain.getChargeType());
		// Clears whatever the inflated layout placed in the container, so it holds only the
		// generated list.
		chargeListLayout.removeAllViews();
		chargeListLayout.addView(chargeTypelist.initLayout());
	}

	/**
	 * The title-bar message is set on the view found inside v_title_bar_aipay, and the same id is
	 * looked up again below at activity level for leftMsgText.
	 */
	private void initView() {
		((TextView) findViewById(ResourceUtils.getId(this, "v_title_bar_aipay"))
				.findViewById(ResourceUtils.getId(this, "tv_left_activity_msg"))).setText(PayConfigHelper.getInstance().getPayHub_title());
		leftLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"rl_left_activity"));
		backIcon = (ImageView) findViewById(ResourceUtils.getId(this,
				"iv_left_activity_back"));
		titleText = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_left_activity_title"));
		leftMsgText = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_left_activity_msg"));
		rightMsgText = (TextView) findViewById(ResourceUtils.getId(this,
				"tv_right_activity_msg"));
		balanceText = (TextView) findViewById(ResourceUtils.getId(this, "tv_yingyongdou"));

		chargeListLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,
				"ll_charge_listview"));
		titleText.setText("充值" + PayConfigHelper.getInstance().getUnit());
		balanceText.setText(PayConfigHelper.getInstance().getUnit());
		// Only the left area is given this listener, so it is the one view on this screen whose
		// taps reach onClick.
		leftLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Ids come from ResourceUtils at runtime rather than constants, so they are compared with
		// if/else instead of a switch.
		if (v.getId() == ResourceUtils.getId(this, "rl_left_activity")) {
			finish();
		} else if (v.getId() == ResourceUtils.getId(this, "iv_left_activity_back")) {
			AnalyticsSession.trackEvent("recharge_click_canncel", null);
		}
	}

	@Override
	public void onBackPressed() {
		// The cancel event is tracked after super.onBackPressed, which by default finishes the
		// activity.
		super.onBackPressed();
		AnalyticsSession.trackEvent("recharge_click_canncel", null);
	}

	/**
	 * 卡支付发生异常
	 * 
	 * @param errorDesc
	 *            异常说明
	 */
	@Override
	protected final void onCardError(String errorDesc) {
	}

	@Override
	protected final void onSmsError(String errorDesc) {
	}

}
