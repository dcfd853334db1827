/*
 * Hosts a Nocard_pay view for the order GamePayHandler left in its static field, and passes that
 * view the shared Handler so results reach GamePayHandler. Pressing back posts a -101 response to
 * that Handler, which reports it as a cancel.
 */
package com.fentenix.pay.channel.gamepay;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

public class GamepayActivity extends BaseActivity{
	private final String TAG = GamepayActivity.class.getSimpleName();
	private OrderBean orderBean;
	private Nocard_pay payView;
	private boolean portrait = true;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This call has to come before setContentView, because Android requires window features to
		// be requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		orderBean = GamePayHandler.orderBean;
		
		// If no order is pending, for example because no startPay preceded this launch, the
		// activity closes at once.
		if(orderBean == null){
			finish();
			return;
		}
		
		// Only an explicit landscape request counts as landscape; any other requested orientation
		// is treated as portrait.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			portrait = false;
		}else{
			portrait = true;
		}
		
		payView = new Nocard_pay(this, orderBean, GamePayApplication.getInstance().getHandler(),portrait);
		setContentView(payView);	
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// PayType 1 is logged as a mobile-card cancel, and every other type as a game-card cancel.
		if(orderBean.getPayChannel().PayType == 1){
			AnalyticsSession.trackEvent("cashier_cancel_mobilecardspay", null);
		}else{
			AnalyticsSession.trackEvent("cashier_cancel_gamecardspay", null);
		}
		OrderMsgResponse response = new OrderMsgResponse();
		response.setRetCode(-101);
		Message msg = new Message();
		msg.obj = response;
		GamePayApplication.getInstance().getHandler().sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		Logger.debug("onDestroy");
		super.onDestroy();
	}
}
