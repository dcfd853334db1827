/*
 * Shows the cashier hub for one purchase: ware name, price, balance, fee tip, activity notice, the
 * selectable pay types and an optional ad image. onCreate inflates a layout chosen by orientation,
 * binds the views and click handlers, then calls initData, which runs refreshUI. onResume calls
 * initData again, so each return to the screen re-reads the Cashier singleton, the SDK main object
 * and PayConfigHelper, and rebuilds the pay type list. The user status letter from the SDK decides
 * what the right title button shows and which account menu it opens. Leaving through the left
 * title area or the back key goes through a dialog that reports a cancelled payment to the
 * registered callback before closing.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ListActionWidget;
import com.fentenix.ui.widget.RemoteImageView;
import com.fentenix.utils.AnalyticsSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubActivity extends PayBaseActivity implements View.OnClickListener {
	private final static String TAG = PayHubActivity.class.getSimpleName();
	LayoutInflater layoutInflater;
	PreferencesHelper preferencesHelper;
	TextView waresNameView;
	TextView priceView;
	TextView feeTypeView;
	TextView noticeView;
	ImageView moreFeeInfoView;
	ImageView noticeDeleteView;
	LinearLayout noticeLayout;
	TextView chargeButton;
	LinearLayout payListLayout;
	ScrollView payListScrollView;
	RelativeLayout leftActivityLayout;
	LinearLayout rightActivityLayout;
	ImageView backIconView;
	ImageView rightIconView;
	TextView titleView;
	TextView leftMsgView;
	TextView rightMsgView;

	TextView balanceTitleView;
	TextView balanceView;
	TextView balanceUnitView;
	TextView telephoneView;
	// 服务中心
	TextView serviceCenterView;
	/**
	 * Rebuilt on every refreshUI call with the current payTypes order and the stored last pay
	 * type.
	 */
	PayTypeListView payTypeListView;
	// 支付列表
	List payTypes = new ArrayList();
	int selectedPayTypeCount = 0;
	// 是否包含历史支付方式
	boolean hasLastPayType = false;

	// 绑定的图片布局
	private RelativeLayout remoteImageLayout;
	// 绑定的image View
	private RemoteImageView remoteImageView;
	// 绑定的image Close
	private ImageView remoteImageCloseView;
	// 绑定的网络地址
	private String adUrl;
	/**
	 * Preference flag that stays true until the first ad image has been shown.
	 */
	private final String adIsFirstKey = "key_ad_is_first";
	/**
	 * Preference holding the last ad URL shown, compared against the current one to decide whether
	 * to show it again.
	 */
	private final String adOldUrlKey = "key_ad_imageUrl_old";
	/**
	 * Kept as a field so the account menu built on a click stays reachable from the item callback.
	 */
	private List menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferencesHelper = new PreferencesHelper(this);
		this.layoutInflater = getLayoutInflater();
		View contentRoot;
		// The landscape orientation selects the horizontal layout. Every other
		// value, including unspecified, gets the vertical layout.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			contentRoot = layoutInflater.inflate(ResourceUtils.getLayout(this,"ipay_ui_pay_hub_layout_h"), null);
		else
			contentRoot = layoutInflater.inflate(ResourceUtils.getLayout(this,"ipay_ui_pay_hub_layout_v"), null);

		// Every lookup below must follow setContentView, because findViewById searches the layout
		// set here.
		setContentView(contentRoot);
		
		//左侧图片+文字部分
		leftActivityLayout = (RelativeLayout) findViewById(ResourceUtils.getId(this,"rl_left_activity"));		
		backIconView = (ImageView)findViewById(ResourceUtils.getId(this,"iv_left_activity_back"));
		titleView = (TextView) findViewById(ResourceUtils.getId(this,"tv_left_activity_title"));
		leftMsgView = (TextView)findViewById(ResourceUtils.getId(this,"tv_left_activity_msg"));		
		//去登录布局
		rightActivityLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"ll_right_activity_btn"));
		rightMsgView = (TextView) findViewById(ResourceUtils.getId(this,"tv_right_activity_msg"));
		rightIconView = (ImageView) findViewById(ResourceUtils.getId(this,"iv_right_activity_msg"));
		
		// Starting title bar state; refreshUI changes it again once the user status is known.
		leftMsgView.setVisibility(View.GONE);
		rightActivityLayout.setVisibility(View.VISIBLE);
		rightMsgView.setVisibility(View.GONE);
		rightIconView.setVisibility(View.VISIBLE);		
		titleView.setText(PayConfigHelper.getInstance().getPayHub_title());
				
		leftActivityLayout.setOnClickListener(this);
		rightActivityLayout.setOnClickListener(this);
		
		this.balanceTitleView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_balance_title")));
		this.balanceTitleView.setText(PayConfigHelper.getInstance().getUnit() + "余额" + " ：");
		this.balanceUnitView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_balance_unit")));
		this.balanceUnitView.setText(PayConfigHelper.getInstance().getUnit());
		this.balanceView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_balance")));
		this.waresNameView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_wares_name_aipay")));
		this.priceView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_price_aipay")));
		this.feeTypeView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_feetype_aipay")));
		this.moreFeeInfoView = ((ImageView) contentRoot.findViewById(ResourceUtils.getId(this,"iv_more_feeinfo_aipay")));
		this.noticeLayout = ((LinearLayout) contentRoot.findViewById(ResourceUtils.getId(this,"ll_notice_aipay")));
		this.noticeView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_notice_aipay")));
		this.noticeDeleteView = ((ImageView) contentRoot.findViewById(ResourceUtils.getId(this,"iv_notice_del_aipay")));
		this.chargeButton = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"btn_charge")));
		this.payListScrollView = ((ScrollView) contentRoot.findViewById(ResourceUtils.getId(this,"sl_pay_list")));
		this.payListLayout = ((LinearLayout) contentRoot.findViewById(ResourceUtils.getId(this,"ll_pay_list")));
		this.telephoneView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_pay_hub_telephone")));
		this.serviceCenterView = ((TextView) contentRoot.findViewById(ResourceUtils.getId(this,"tv_pay_hub_service_center")));

		this.chargeButton.setOnClickListener(this);
		this.serviceCenterView.setOnClickListener(this);
		this.noticeDeleteView.setOnClickListener(this);
		this.noticeView.setOnClickListener(this);

		// 展现 绑定的图片
		this.remoteImageLayout = (RelativeLayout) contentRoot.findViewById(ResourceUtils.getId(this,"remoteImageView_layout"));
		// The empty listener consumes taps on the ad overlay, so they do not reach the views
		// behind it.
		this.remoteImageLayout.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// 吃掉事件,子界面不消失
			}
		});

		this.remoteImageView = (RemoteImageView) contentRoot.findViewById(ResourceUtils.getId(this,"remoteImageView"));
		this.remoteImageCloseView = (ImageView) contentRoot.findViewById(ResourceUtils.getId(this,"remoteImageView_close"));
		this.remoteImageCloseView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				PayHubActivity.this.remoteImageLayout.setVisibility(View.GONE);
			}
		});
		// Runs the first refreshUI while the views bound above are already in place.
		initData();
	}

	public void refreshUI() {
		// Assumes the SDK already holds a current fee entry; its Price feeds the displayed amount.
		Feeinfo_Schema curFeeInfo = FenteNix.mSDKMain.getCurFeeInfo();
		this.waresNameView.setText(Cashier.instance().getWaresName());
		if (Cashier.instance().getmFeeinfoSchema().size() > 0) {
			// Only the first fee entry's tip is shown; further entries are signalled by
			// moreFeeInfoView below.
			this.feeTypeView.setText(((Feeinfo_Schema) Cashier.instance().getmFeeinfoSchema().get(0)).FeeTip);
		}
		// Price is divided by 100 and given two decimals, so a Price of 1234 shows as 12.34.
		this.priceView.setText(new BigDecimal(curFeeInfo.Price).divide(new BigDecimal(100)).setScale(2).toString());
		// Balance is divided by 10 and given one decimal, so a balance of 56 shows as 5.6.
		this.balanceView.setText(new BigDecimal(Cashier.instance().getBalance()).divide(new BigDecimal(10)).setScale(1).toString());
		this.telephoneView.setText(PayConfigHelper.getInstance().getServiceTel());
		
		// Status "Q" shows the right text instead of the icon and hides the charge button. "R" and
		// "T" show the icon and the charge button. Any other status hides the right button but
		// keeps its space.
		if (FenteNix.mSDKMain.getUserStatus().equals("Q")) {
			rightActivityLayout.setVisibility(View.VISIBLE);
			rightMsgView.setVisibility(View.VISIBLE);
			rightIconView.setVisibility(View.GONE);
			chargeButton.setVisibility(View.GONE);
		} else if (FenteNix.mSDKMain.getUserStatus().equals("R") || FenteNix.mSDKMain.getUserStatus().equals("T")) {
			rightActivityLayout.setVisibility(View.VISIBLE);
			rightMsgView.setVisibility(View.GONE);
			rightIconView.setVisibility(View.VISIBLE);
			chargeButton.setVisibility(View.VISIBLE);
		} else {
			rightActivityLayout.setVisibility(View.INVISIBLE);
		}

		// The expand icon appears only when more than one fee entry exists.
		if (Cashier.instance().getmFeeinfoSchema().size() > 1) {
			this.moreFeeInfoView.setVisibility(View.VISIBLE);
		} else {
			this.moreFeeInfoView.setVisibility(View.GONE);
		}

		if (Cashier.instance().getActivityList().size() > 0) {
			this.noticeLayout.setVisibility(View.VISIBLE);
			this.noticeView.setText(buildActivityText());
		} else {
			this.noticeLayout.setVisibility(View.GONE);
		}

		// Must run before the list view is built, because it sets both payTypes and
		// hasLastPayType.
		updatePayTypes();

		int lastPayType = this.preferencesHelper.getInt("last_pety_type_key", 0);

		this.payTypeListView = new PayTypeListView(this, this.payTypes, this.hasLastPayType, lastPayType);
		// Old rows are removed first, so a repeated refresh replaces the list instead of appending
		// a second copy.
		this.payListLayout.removeAllViews();
		this.payListLayout.addView(this.payTypeListView.initLayout());

		// 绑定图片
		adUrl = ADCache.getInstance().getADUri();
		String oldUrl = this.preferencesHelper.getString(adOldUrlKey, "");
		// On the first run the ad is shown whenever a URL exists, and the flag is then cleared.
		// Later runs show it only when a previously stored URL exists and differs from the current
		// one. For example, a stored "a" with a current "b" shows the image and stores "b", and
		// the next refresh with "b" hides the layout.
		if (this.preferencesHelper.getBoolean(adIsFirstKey, true)) {
			if (adUrl != null) {
				this.remoteImageView.setImage(adUrl, this.remoteImageLayout);
				this.preferencesHelper.put(adOldUrlKey, adUrl);
				this.preferencesHelper.put(adIsFirstKey, false);
			} else {
				this.remoteImageLayout.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(adUrl)) {
				this.remoteImageView.setImage(adUrl, this.remoteImageLayout);
				this.preferencesHelper.put(adOldUrlKey, adUrl);
				this.preferencesHelper.put(adIsFirstKey, false);
			} else {
				this.remoteImageLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Joins the titles of all current activities, each preceded by four spaces, so the titles A
	 * and B give "    A    B". It works on a copy of the cashier's activity list.
	 */
	private static String buildActivityText() {
		StringBuilder sb = new StringBuilder();
        List adapterDats = new ArrayList();
        adapterDats.addAll(Cashier.instance().getActivityList());
        for (Activity_Schema activity : (List<Activity_Schema>) adapterDats)
        {
            sb.append("    " + activity.Title);
        }
		return sb.toString();
	}

	public void onClick(View v) {
		
		// Views are matched by resource ids looked up by name, because the layouts are resolved at
		// runtime through ResourceUtils.
		if(v.getId() == ResourceUtils.getId(this,"rl_left_activity")){//左侧点击事件
			showExitDialog();
		}else if(v.getId() == ResourceUtils.getId(this,"ll_right_activity_btn")){//右侧点击事件
			// The status is read again at click time, so the action follows the status current at
			// the tap, not at the last refresh.
			if(FenteNix.mSDKMain.getUserStatus().equals("Q")) {
				AnalyticsSession.onEvent("cashier_click_login", null);
				acount(true, true);
			}else if(FenteNix.mSDKMain.getUserStatus().equals("R") || FenteNix.mSDKMain.getUserStatus().equals("T")){
				final ListActionWidget actionWidget = new ListActionWidget(this);
				// The menu order must match the position switches in the callback below: "R" has
				// three entries, "T" has four, and both end with the service center.
				if(FenteNix.mSDKMain.getUserStatus().equals("R")){
					menuItems = new ArrayList();
					menuItems.add("设置支付密码");
					menuItems.add("切换帐号");
					menuItems.add("服务中心");
				} else if(FenteNix.mSDKMain.getUserStatus().equals("T")){
					menuItems = new ArrayList();
					menuItems.add("修改支付密码");
					menuItems.add("修改小额免密");
					menuItems.add("切换帐号");
					menuItems.add("服务中心");
				}
				if(menuItems == null || menuItems.size() == 0)
					return;
				
				actionWidget.initData(menuItems, new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The status is checked once more when an item is picked, here without
						// regard to case. A position missing from the switch does nothing except
						// close the menu.
						if(FenteNix.mSDKMain.getUserStatus().equalsIgnoreCase("R")){
							switch (position) {
							case 0: // 设置密码
								AnalyticsSession.onEvent("cashier_click_paypassword", null);
								PayHubActivity.this.setPassword();
								break;
							case 1: // 帐号切换
								AnalyticsSession.onEvent("cashier_click_accountchange", null);
								acount(true, false);
								break;
							case 2: // 服务中心
								AnalyticsSession.onEvent("cashier_click_ipayhelp", null);
								PayHubActivity.this.serviceCenter();
								break;
							}
						}else if(FenteNix.mSDKMain.getUserStatus().equalsIgnoreCase("T")){
							switch (position) {
							case 0: // 修改支付密码
								AnalyticsSession.onEvent("cashier_click_paypassword", null);
								PayHubActivity.this.modifyPassword();
								break;
							case 1: // 小额免密
								AnalyticsSession.onEvent("cashier_click_smallvalue", null);
								PayHubActivity.this.modifyValues();
								break;
							case 2: // 帐号切换
								AnalyticsSession.onEvent("cashier_click_accountchange", null);
								acount(true, false);
								break;
							case 3: // 服务中心
								AnalyticsSession.onEvent("cashier_click_ipayhelp", null);
								PayHubActivity.this.serviceCenter();
								break;
							}
						}
						
						// Runs after any branch, so the menu closes whatever item was picked.
						actionWidget.dismiss();
					}
				});
				actionWidget.show(rightActivityLayout, 0);
			}
			
		} else if (v.getId() == ResourceUtils.getId(this,"btn_charge")) {
			AnalyticsSession.onEvent("cashier_click_recharge", null);
			Intent intent = new Intent();
			// The charge screen opens on top of this one; onResume then refreshes the balance when
			// it returns.
			intent.setClass(this, ChargeActivity.class);
			startActivity(intent);
		} else if (v.getId() == ResourceUtils.getId(this,"iv_notice_del_aipay")) {
			 // Hides the notice only until the next refresh; refreshUI shows it again while
			 // activities exist.
			 this.noticeLayout.setVisibility(View.GONE);
			 
		} else if(v.getId() == ResourceUtils.getId(this,"tv_notice_aipay")) {
			// 添加跳转
			String url;
			// Only the first activity's URL is opened, even though the notice text lists all
			// titles.
			if (Cashier.instance().getActivityList().size() > 0) {
				Activity_Schema activity_Schema = (Activity_Schema) Cashier.instance().getActivityList().get(0);
				if (!TextUtils.isEmpty(activity_Schema.Url)) {
					if (activity_Schema != null && !"".equals(activity_Schema.Url)) {
						url = activity_Schema.Url;
						if (url.startsWith("http://") || url.startsWith("https://")) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						} else {
							showToastAtCenter("URL地址格式不正确:" + url);
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse("http://" + url));
							startActivity(i);
						}
					}
				}
			}

		} else if(v.getId() == ResourceUtils.getId(this,"tv_pay_hub_service_center")) {
			startActivity(new Intent(this, ServiceCenterActivity.class));
		}
	}

	/** 刷新支付方式列表 */
	private void updatePayTypes() {
		// A stored value of zero, which is also the default, means no last pay type is recorded.
		int lastPayType = this.preferencesHelper.getInt("last_pety_type_key", 0);
		if (lastPayType > 0) {
			this.hasLastPayType = true;
		} else {
			this.hasLastPayType = false;
		}
		this.payTypes.clear();

		// The entry matching the last pay type goes to index 0, and every other entry keeps the
		// filter order. With types 1, 2, 3 and a last type of 3 the list becomes 3, 1, 2. If
		// several entries match, the last one ends up first.
		for (Paytype_Schema paytype : (List<Paytype_Schema>) FenteNix.mSDKMain.getmFilterPayType()) {
			if (lastPayType == paytype.PayType) {
				if (this.payTypes.size() > 0)
					this.payTypes.add(0, paytype);
				else
					this.payTypes.add(paytype);
			} else {
				this.payTypes.add(paytype);
			}
		}
	}

	@Override
	protected final void onSmsError(String message) {
	}

	@Override
	protected void initData() {
		// Shared by onCreate and onResume so both paths render the screen through the same
		// refresh.
		refreshUI();
	}

	@Override
	protected final void onCardError(String message) {
	}

	@Override
	public void onBackPressed() {
		// 广告图片显示时不处理返回键
		if (this.remoteImageLayout.isShown()) {
			return;
		}
		showExitDialog();
	}

	/**
	 * Cancelling only closes the dialog. Confirming reports PAY_CANCEL with the message "取消支付" to
	 * the registered callback, then closes the hub through finishFullPyaHub.
	 */
	private void showExitDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setCancelable(true).setTitle("提  示").setMessage("确认放弃购买商品？").setMessageCenter(true).setNegativeButton("取  消", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		}).setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				// The callback is notified before the screen closes, so the caller gets the cancel
				// result even though the hub is finishing.
				CallbackUtil.getCallback().onPayResult(FenteNix.PAY_CANCEL, "", "取消支付");
				finishFullPyaHub();
			}
		}).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the balance, user status, notice and pay types after returning from charge,
		// login or account screens.
		initData();
	}
	
}
