/*
 * Builds the cashier's list of pay types and routes a tap on one of them to payment. initLayout
 * wraps a fully expanded ListView whose adapter draws each Paytype_Schema with an icon chosen by
 * its code, a discount label, an optional note from the cached shows map and selection markers.
 * onItemClick logs an analytics event. For codes 5 and 6 it then shows a top-up dialog or a fee
 * dialog, or opens the matching hub activity directly; other codes go to the SDK's startPay. The
 * dialogs call back into openPayHub through the listener classes, and the context must be the
 * PayTypeListView's hosting PayHubActivity, since it is cast to that type.
 */
package com.fentenix.ui.activity.normalpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.fentenix.FenteNixHubActivity;
import com.fentenix.ui.activity.minipay.MiniPayHubActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.AnalyticsSession;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PayTypeListView implements AdapterView.OnItemClickListener{
	
	/**
	 * Maps a pay type code, as a string, to an extra note shown on that row; when null, every note
	 * is hidden.
	 */
	Map payTypeShows;
	/**
	 * Paytype_Schema items in display order; the adapter and onItemClick both index it by row
	 * position.
	 */
	List payTypes;
	Context context;
	boolean hasSelection = false;
	/**
	 * Pay type code whose row gets the selection markers; it is only read when hasSelection is
	 * true.
	 */
	int selectedPayType;
	
	public PayTypeListView(Context context, List listBeans,boolean hasSelection,int selectedPayType){
		this.context = context;
		payTypes = listBeans;
		this.hasSelection = hasSelection;
		this.selectedPayType = selectedPayType;
		payTypeShows = ViewInfoCache.getInstance().getAllShows();
	}
	
	public void setListBeans(List listBeans){
		payTypes = listBeans;
	}
	
	public List getListBeans(){
		return payTypes;
	}
	
	/**
	 * Creates a new list and adapter on each call; the list gets WRAP_CONTENT height and relies on
	 * MyListView to report its full height.
	 */
	public LinearLayout initLayout(){
		LinearLayout mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		MyListView mListView = new MyListView(context, null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(new PayTypeListAdapter(context));
		mListView.setOnItemClickListener(this);
		
		mLinearLayout.addView(mListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return mLinearLayout;
	}

	public class PayTypeListAdapter extends BaseAdapter{

		private Context context;

		LayoutInflater inflater = null;

		public PayTypeListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return payTypes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Inflates the item layout only for a fresh row and caches its child views in a
			// ViewHolder tag, so recycled rows are just rebound.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceUtils.getLayoutId(context, "ipay_ui_pay_type_item"), parent,false);
				holder.icon = (ImageView)convertView.findViewById(ResourceUtils.getViewId(context, "iv_pay_type_icon"));
				holder.nameText = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "tv_pay_type_name"));
				holder.discountText = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "tv_pay_type_discount"));
				holder.messageText = (TextView)convertView.findViewById(ResourceUtils.getViewId(context, "tv_pay_type_msg"));
				holder.topLayout = (LinearLayout)convertView.findViewById(ResourceUtils.getViewId(context, "ll_pay_type_item_top"));
				holder.bottomLayout = (LinearLayout)convertView.findViewById(ResourceUtils.getViewId(context, "ll_pay_type_item_bottom"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			Paytype_Schema s = (Paytype_Schema)payTypes.get(position);
			//icon
			int currentType = s.PayType;
			int id;
			if(currentType == 401 || currentType == 501){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_alipay");  
			}else if(currentType == 502 || currentType == 402){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_tenpay");
			}else if(currentType == 2){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_gamecard");
			}else if(currentType == 1){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_phonecard");
			}else if(currentType == 6){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_fastpay");
			}else if(currentType == 4){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_unionpay");
			}else if(currentType == 5){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_aibeibi");
			}else if(currentType == 16){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_baidu");
			}else if(currentType == 30 || currentType == 32 || currentType == 31){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_phonebalance");				
			}else if(currentType == 403){
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_paytype_weixin");				
			}else{
				id = ResourceUtils.getDrawableId(PayTypeListView.this.context, "ipay_icon_aibei");
			}
			holder.icon.setBackgroundResource(id);
			//text
			holder.nameText.setText(s.PayTypeDesc);
			//discount
			if(s.Discount <= 0 || s.Discount >= 100){
				// A Discount outside 1 to 99 hides the label; values above 100 are read by
				// calcServiceFee as a fee rate instead.
				holder.discountText.setVisibility(View.GONE);
			}else{
				String text = "";
				// Inside 1 to 99 the value is in tenths: 80 gives 8折 through integer division, and
				// 85 gives 8.5折 through float division.
				if(s.Discount % 10 == 0){
					text = s.Discount/10 + "折";
				}else{
					float value = (float)s.Discount / (float)10;
					text = value  + "折";
				}
				holder.discountText.setText(text);
				holder.discountText.setVisibility(View.VISIBLE);
			}
			
			// Every branch sets visibility explicitly, because a recycled row keeps whatever state
			// the previous item left on it.
			if(payTypeShows != null){
				String msg = (String)payTypeShows.get(String.valueOf(s.PayType));
				if(msg != null && !"".equals(msg)){
					holder.messageText.setText(msg);
					holder.messageText.setVisibility(View.VISIBLE);
				}else{
					holder.messageText.setVisibility(View.GONE);
				}
			}else{
				holder.messageText.setVisibility(View.GONE);
			}
			// The selected row shows its top marker, and its bottom part only when the list has
			// more than one pay type; all other rows hide both.
			if(hasSelection){
				if(selectedPayType == s.PayType){//选中节点
					holder.topLayout.setVisibility(View.VISIBLE);
					if(payTypes.size() > 1){
						holder.bottomLayout.setVisibility(View.VISIBLE);
					}else{
						holder.bottomLayout.setVisibility(View.GONE);
					}
				}else{//普通节点
					holder.topLayout.setVisibility(View.GONE);
					holder.bottomLayout.setVisibility(View.GONE);
				}
			}else{
				holder.topLayout.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	
	final class ViewHolder{
		ImageView icon;
		TextView nameText;
		TextView discountText;
		TextView messageText;
		LinearLayout topLayout;
		LinearLayout bottomLayout;
	}
	
	public class MyListView extends ListView{

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
            // An AT_MOST spec with the largest size that fits beside the mode bits makes the
            // ListView measure every row and report their total height, so it can sit inside a
            // scrolling parent.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
            super.onMeasure(widthMeasureSpec, expandSpec);  
        }
		
	}
	
	public class MyGridView extends GridView{

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Same full-height measuring as MyListView, applied to a grid.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
			super.onMeasure(widthMeasureSpec, expandSpec);  
		}
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		Paytype_Schema s = (Paytype_Schema) payTypes.get(position);
		int payType = s.PayType;
		
		// Records an analytics event for each listed code; codes without a case log nothing.
		switch(payType){
		case 401:
		case 501:
			AnalyticsSession.trackEvent("cashier_click_alipay", null);
			break; 
		case 1:
			AnalyticsSession.trackEvent("cashier_click_mobilecardspay", null);
			break;
		case 2:
			AnalyticsSession.trackEvent("cashier_click_gamecardspay", null);
			break;
		case 5:
			AnalyticsSession.trackEvent("cashier_click_ipay", null);
			break;
		case 6:
			AnalyticsSession.trackEvent("cashier_click_ifastpay", null);
			break;
		case 402:
		case 502:
			AnalyticsSession.trackEvent("cashier_click_tenpay", null);
			break;
		case 30:
			AnalyticsSession.trackEvent("cashier_click_10086sms", null);
			break;
		case 31:
			AnalyticsSession.trackEvent("cashier_click_10010sms", null);
			break;
		case 32:
			AnalyticsSession.trackEvent("cashier_click_10000sms", null);
			break;
		case 4:
			AnalyticsSession.trackEvent("cashier_click_cupay", null);
			break;	
		case 16:
			AnalyticsSession.trackEvent("cashier_click_baidupay", null);
			break;
		case 403:
			AnalyticsSession.trackEvent("cashier_pay_wechatpay", null);
			break;
		}
		
		// For codes 5 and 6 the balance check runs before the fee check, so a short balance shows
		// the top-up dialog even when a fee also applies; only code 5 can need a top-up.
		if(payType == 6 || payType == 5){
			if(isNeedCharge(s)){
				popupChargeDialog(s);
				return;
			}
			
			if(hasServiceFee(s)){
				popupPayDialog(s);
				return;
			}
			
			openPayHub(s);
		}else{
			// All other codes build pay info through the SDK and start payment with the hosting
			// activity.
			FenteNix.mSDKMain.startPay(FenteNix.mSDKMain.bulidPayInfo(s), (PayHubActivity)context);
		}
	}
	
	final void openPayHub(Paytype_Schema payType){
		// Asks for a payment password only when the final amount exceeds the no-password limit and
		// the user type is "T"; the flag is written onto the passed schema object itself.
		boolean reqPayPwd = false;
		if(Cashier.instance().getFinalPay(payType) > Cashier.instance().getNoPwdLimit()
				&& Cashier.instance().getUserType().equals("T")){
			reqPayPwd = true;
		}
		
		if(reqPayPwd){
			payType.reqPayPwd = 1;
		}
		// Code 6 opens MiniPayHubActivity and code 5 opens FenteNixHubActivity; the extras tell
		// the hub which pay type was chosen, and the hosting activity is then finished.
		Intent intent = new Intent();
		if(6 == payType.PayType){
			intent.setClass(context, MiniPayHubActivity.class);
		}else if(5 == payType.PayType){//爱贝
			intent.setClass(context, FenteNixHubActivity.class);
		}
		intent.putExtra("COME_TYPE", 1);
		intent.putExtra("PAY_TYPE_MARK", payType.PayType);
		intent.putExtra("PAY_TYPE_ISCHAEGE_MARK", false);
		context.startActivity(intent);   		
		((PayHubActivity)context).finish();
	}
	
	/**
	 * 余额不足，弹层提示充值
	 * @param payType
	 */
	private void popupChargeDialog(Paytype_Schema payType){
		// Amounts are in cents: a charge of 1050 is formatted as 10.50 for the message.
		int charge = Cashier.instance().getFinalPay(payType);
		int fee = calcServiceFee(payType, charge);
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String chargeText = decimalFormat.format(new BigDecimal(charge).divide(new BigDecimal(100)).doubleValue());
		String feeText = decimalFormat.format(new BigDecimal(fee).divide(new BigDecimal(100)).doubleValue());
		String message;
		// With no fee, the message names only the currency unit; otherwise the text amounts are
		// turned back into cents for AmountFormatter, so a charge of 1050 and a fee of 50 go in as
		// 1050 and 50.
		if(fee == 0){
			message = PayConfigHelper.getInstance().getUnit() + "余额不足,无法完成支付!";
		}else{
			message = "您共需支付" + AmountFormatter.formatAmount(Double.valueOf(chargeText).doubleValue() * 100.0, "")
					+ "元，其中手续费" + AmountFormatter.formatAmount(Float.valueOf(feeText).floatValue() * 100.0F, "")
					+ "元。当前余额不足，请先进行充值!";
		}
		// The dialog is cancelable: the negative button just closes it, and the positive button
		// opens ChargeActivity.
		new CommonDialog.Builder(context).setCancelable(true).setTitle("提示").setMessage(message).setNegativeButton("其他支付方式", new DismissDialogListener(this)).setPositiveButton("去充值", new ChargeDialogListener(this)).show();
	}
	
	/**
	 * 有手续费时弹层提示，确认后再支付
	 * @param payType
	 */
	private void popupPayDialog(Paytype_Schema payType){
		int charge = Cashier.instance().getFinalPay(payType);
		int fee = calcServiceFee(payType, charge);
		// Returns without a dialog when there is no fee; onItemClick only calls this after
		// hasServiceFee has returned true.
		boolean hasFee = (fee > 0);
		if(!hasFee){
			return;
		}
		// charge / 100F prints the float as it is, so 1050 shows as 10.5, while the fee uses two
		// decimals, so 50 shows as 0.50.
		String message = "本次需支付" + charge / 100F + "元";
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		if(fee > 0){
			message += "，其中手续费" + decimalFormat.format(fee / 100F) + "元";
		}
		// The dialog is not cancelable, so the user must choose: pay continues through openPayHub,
		// and cancel only closes it.
		new CommonDialog.Builder((Activity)context).setTitle(payType.PayTypeDesc + "支付").setCancelable(false).setMessage(message).setPositiveButton("支  付", new PayDialogListener(this, payType)).setNegativeButton("取  消", new CancelDialogListener(this)).show();
	}
	
	private boolean hasServiceFee(Paytype_Schema payType){
		// Returns true only when calcServiceFee yields a positive fee, which needs a Discount
		// above 100.
		int fee = calcServiceFee(payType, Cashier.instance().getFinalPay(payType));
		boolean hasFee = (fee > 0);
		if(hasFee){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否需要充值
	 * @param payType
	 * @return true if 需要充值
	 * 规则如下:
	 * 1、仅使用爱贝支付
	 * 2、实际支付 > 余额，且渠道 == 爱贝币
	 */
	 private boolean isNeedCharge(Paytype_Schema payType){
	    	// Only code 5 is compared against the balance, so code 6 never gets the top-up dialog.
	    	int charge = Cashier.instance().getFinalPay(payType);
	    	if(charge > Cashier.instance().getBalance() && 5 == payType.PayType){
	    		return true;
	    	}
	    	return false;
	 }
	
	private static int calcServiceFee(Paytype_Schema payType, int price)
	  {
	    int fee = 0;
	    int rate = payType.Discount;
	    
	    // A Discount above 100 means the price includes a surcharge: the base is price divided by
	    // rate at two decimals, times 100, and the fee is base times (rate − 100) / 100, cut to an
	    // int. Price 1050 at rate 105 gives base 1000 and fee 50; price 1000 at rate 103 gives
	    // 9.70, so base 970 and fee 29. A rate of 100 or less gives 0.
	    if (rate > 100)
	    {
	      // ROUND_DOWN truncates the base rather than rounding it.
	      int moeny = new BigDecimal(price).divide(new BigDecimal(rate), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100)).intValue();
	      fee = new BigDecimal(moeny).multiply(new BigDecimal(rate - 100).divide(new BigDecimal(100))).intValue();
	    }
	    return fee;
	  }
	
}
