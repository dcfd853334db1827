/*
 * Runs the Tenpay channel. startPay stores the order, callback and activity. If the Tenpay service
 * is installed, it asks OnOrder for an order; otherwise it starts the service install and reports
 * a cancel with -105. A reply with ret code 0 builds a PayInfoBean. That goes to
 * TenPayPluginHandler for child channel 9, or to payOnWapPage when the pay parameter is a network
 * URL. Other ret codes go to onQueryPrev or onOrderFail.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.pay.channel.tenpay.plugin.TenPayPluginHandler;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;
import com.gardatec.android.service.TenpayServiceHelper;

import java.util.HashMap;
import java.util.Map;

public class TenPayHandler implements PayChannelInterface {
	public static final String TAG = TenPayHandler.class.getSimpleName();
	OrderBean orderBean;
    PayCallback callback;
	Activity activity;
	PayInfoBean payInfo;
	/**
	 * Created anew on each startPay, and handed to the plugin handler for child channel 9.
	 */
	TenpayServiceHelper tenpayHelper;
	
	@Override
	public void startPay(OrderBean orderBean, PayCallback callback,Activity activity) {
		Logger.debug("------------------Ten Pay start");
		Logger.debug("------------------orderBean :"+orderBean.toString());
		this.orderBean = orderBean;
		this.callback = callback;
		this.activity = activity;
		tenpayHelper = new TenpayServiceHelper(activity);

		if(tenpayHelper.isTenpayServiceInstalled()){
       	 new OnOrder().requestOrder(activity, orderBean, new AbstractAsyncTask.Callback(){
				@Override
				public void onCallback(Object obj) {
					OrderMsgResponse resp = (OrderMsgResponse) obj;
					Logger.debug("------------------resp :"+resp.getRetCode());
					Logger.debug("------------------Msg  :"+resp.getErrorMsg());
					Logger.debug("------------------PayChannel_child  :"+resp.getPayChannel_child());
					Map<String, String> map = new HashMap<String, String>();
	        		map.put("code", resp.getRetCode()+"");
	        		if(TextUtils.isEmpty(orderBean.getFeeID())){
	        			map.put("PayType","recharge");
	        		}else{
	        			map.put("PayType","pay");
	        		}
	        		AnalyticsSession.trackEvent("tenpay_interface", map);
					// Called for every order reply before the ret code is checked, so failures
					// below follow it.
					callback.OnorderSuccess();
					if(resp.getRetCode() == 0){
						payInfo = new PayInfoBean();
						if(null != resp.getPayChannel_child()){
							payInfo.setPayChannel_child(resp.getPayChannel_child());
						}
						payInfo.setPayChannel(orderBean.getPayChannel().PayType);
						payInfo.setOrderID(resp.getOrderID());
						payInfo.setPayInfo(resp.getPayInfo());
						payInfo.setPayParam(resp.getPayParam());
						if (resp.view_Schema != null) {
							payInfo.setView_Schema(resp.view_Schema);
						}
						// update(0) is sent on every zero ret code, even when a branch below then
						// fails with 600.
						callback.update(0);
						if (!TextUtils.isEmpty(resp.getPayParam())) {

							// Child channel 9 is handled by the plugin; any other child pays on the
							// WAP page its pay parameter names, and without one fails with code 600.
							if(resp.getPayChannel_child() != null && resp.getPayChannel_child() == 9){
                    			new TenPayPluginHandler().pay(payInfo, callback,activity,orderBean,tenpayHelper);
							}else if(URLUtil.isNetworkUrl(resp.getPayParam())){
								payOnWapPage();
							}else{
								callback.onOrderFail(payInfo.getOrderID(), 600,
										"支付通道维护中，请使用其他方式支付", null);
							}
						}else{
							callback.onOrderFail(payInfo.getOrderID(), 600,
									"支付通道维护中，请使用其他方式支付", null);
						}
					}else if(resp.getRetCode() == 6111 || resp.getRetCode() == 6110){
						// 6110 and 6111 pass the pay channel and message to onQueryPrev instead of
						// failing.
						callback.onQueryPrev(resp.getOrderID(), orderBean.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
					}else {
						// A missing order id is passed as "" instead of the reply's value.
						String orderId = "";
						if(!TextUtils.isEmpty(resp.getOrderID())){
							orderId = resp.getOrderID();
						}
						callback.onOrderFail(orderId, resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(),resp.view_Schema);
					}
				}
      	 });
        }else{
          // The install is only started: no order is placed, and the pay ends at once as a cancel
          // with -105.
          tenpayHelper.installTenpayService();
          callback.OnorderSuccess();
          callback.onPayCancel(-105);
        }
	}  

	/** The WAP page of the pay parameter in TenPayWebViewDialog; reaching its callback page ends it. */
	private void payOnWapPage() {
		// The pay parameter is the page URL, and isNetworkUrl has already accepted it before this
		// method is reached.
		final TenPayWebViewDialog page = new TenPayWebViewDialog(activity, payInfo.getPayParam());
		page.SetPayCallback(new TenPayWebViewDialog.ITenPayWebViewCallback() {
			public void PaySuccess() {
				page.dismiss();
				callback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
			}

			// isForced is not read; every cancel reports -101, the code the SMS channel also uses
			// for a user cancel.
			public void PayCancel(boolean isForced) {
				page.dismiss();
				callback.onPayCancel(-101);
			}

			public void PayError(String msg) {
				page.dismiss();
				// Page errors report -100 with the page's message and the saved view schema.
				callback.onPayFail(payInfo.getOrderID(), -100, msg, payInfo.getView_Schema());
			}
		});
		page.show();
	}
}
