/*
 * Shows the user's bound bank cards and lets them start adding a new one. When initData runs, it
 * reads the charge flag and amount from the launching intent. If the SDK reports a card bound, it
 * copies each PaySchemaBean from FenteNix.mSDKMain into a BankCardItem. It then renders the result
 * through BankCardListView. The add-card button hands the saved charge flag and amount to
 * startPayFlow. SMS and card errors go to ErrorWrapper and are also reported as analytics events.
 */
package com.fentenix.ui.activity.minipay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.response.PaySchemaBean;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.ErrorWrapper;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.bankcard.BankCardItem;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.view.BankCardListView;
import com.fentenix.utils.AnalyticsSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardActivity extends PayBaseActivity implements View.OnClickListener {
	public static final String TAG = BankCardActivity.class.getSimpleName();
	RelativeLayout leftActivityLayout;
	TextView titleView;
	TextView leftMsgView;
	LinearLayout rightButtonLayout;
	TextView rightMsgView;
	ImageView backImage;
	ImageView rightImage;
	LinearLayout cardListLayout;
	private LinearLayout addCardButton;
	/**
	 * Both are filled from intent extras in initData and used only by the add-card click, which
	 * runs after onCreate has finished.
	 */
	private boolean isCharge;
	private int payTypeValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name at runtime through ResourceUtils, so
		// every string here must match a name in the packaged resources.
		setContentView(ResourceUtils.getLayout(this, "ipay_ui_bank_card_layout"));
		// The title is found inside the v_title_bar_aipay view, while the same id is looked up
		// again at activity level for leftMsgView below, so the two fields may point at different
		// views.
		TextView lefttitleView = (TextView)findViewById(ResourceUtils.getId(this, "v_title_bar_aipay")).findViewById(ResourceUtils.getId(this, "tv_left_activity_msg"));
		lefttitleView.setText(PayConfigHelper.getInstance().getPayHub_title());
		this.leftActivityLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this, "rl_left_activity"));
		this.backImage = (ImageView) findViewById(ResourceUtils.getId(this, "iv_left_activity_back"));
		this.titleView = (TextView) findViewById(ResourceUtils.getId(this, "tv_left_activity_title"));
		this.leftMsgView = (TextView) findViewById(ResourceUtils.getId(this, "tv_left_activity_msg"));
		this.rightButtonLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_right_activity_btn"));
		this.rightMsgView = (TextView) findViewById(ResourceUtils.getId(this, "tv_right_activity_msg"));
		this.rightImage = (ImageView) findViewById(ResourceUtils.getId(this, "iv_right_activity_msg"));
		titleView.setText("我的银行卡");
		rightButtonLayout.setVisibility(View.GONE);
		rightMsgView.setVisibility(View.GONE);
		// The right button is hidden but still gets this listener; onClick acts only on
		// rl_left_activity, so a click on it does nothing.
		leftActivityLayout.setOnClickListener(this);
		rightButtonLayout.setOnClickListener(this);
		this.cardListLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_listView_bankCard"));
		this.addCardButton = (LinearLayout) findViewById(ResourceUtils.getId(this, "btn_add_bankCard"));
		addCardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsSession.trackEvent("000707", null);
				// The flag and amount saved by initData are passed on unchanged, for example false
				// and 0 when the launcher sent no extras.
				startPayFlow(isCharge, payTypeValue);
			}
		});
		// initData needs cardListLayout, so it must come after the lookups above.
		initData();
		AnalyticsSession.trackEvent("000702", null);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the SDK object holds the handler of whichever
		// screen resumed most recently.
		FenteNix.mSDKMain.setHandler(handler);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnalyticsSession.trackEvent("000700", null);
	}
	
	@Override
	public void initData() {
		isCharge = getIntent().getBooleanExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		payTypeValue = getIntent().getIntExtra("PAY_TYPE_VALUE_MARK", 0);
		List<BankCardItem> cardDataSet = new ArrayList<BankCardItem>();
		// When no card is bound, or getCardBindBeans returns null, the list stays empty but
		// BankCardListView is still built and added.
		cardDataSet.clear();
		if(FenteNix.mSDKMain.isBankCardBind()) {
			List<PaySchemaBean> cardBindBeans = FenteNix.mSDKMain.getCardBindBeans();
			if (cardBindBeans != null) {
				for (int i = 0; i < cardBindBeans.size(); i++) {
					PaySchemaBean bean = cardBindBeans.get(i);
					BankCardItem item = new BankCardItem();
					// Each item is reset before its fields are copied from the bean at the same
					// index.
					item.reset();
					item.setBankName(bean.bankname);
					item.setBindId(bean.bindid);
					item.setCardType(bean.cardtype);
					item.setEntrustPay(bean.ifentrustpay);
					item.setLastNo(bean.lastno);
					item.setMsisdn(bean.msisdn);
					cardDataSet.add(item);
				}
			}
		}
		BankCardListView bankCardListView = new BankCardListView(this, cardDataSet);
		// Clearing first keeps the layout at a single list if initData runs more than once.
		cardListLayout.removeAllViews();
		cardListLayout.addView(bankCardListView.initLayout());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtils.getId(this, "rl_left_activity")){
			// onBackPressed is overridden above, so one tap on the back area records 000700 and
			// then 000709.
			onBackPressed();
			AnalyticsSession.trackEvent("000709", null);
		}
	}


    @Override
    protected final void onSmsError(String message) {
    	// Shows error 350 and then reports event 98 with msg -97 and code 350; onCardError below
    	// follows the same pattern with 351.
    	ErrorWrapper.init(this).onWrapper(350, message);
        /* 上报此错误码 */
        Map<String, String> value = new HashMap<String, String>();
        value.put("msg", "-97");
        value.put("code", "350");
        AnalyticsSession.trackEvent("98", value);
    }

    @Override
    protected final void onCardError(String message) {
    	ErrorWrapper.init(this).onWrapper(351, message);
        /* 上报此错误码 */
        Map<String, String> value = new HashMap<String, String>();
        value.put("msg", "-97");
        value.put("code", "351");
        AnalyticsSession.trackEvent("98", value);
    }
 
}
