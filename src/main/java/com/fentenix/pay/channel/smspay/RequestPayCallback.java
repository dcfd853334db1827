/*
 * Turns the SMS pay result into calls on the handler's PayCallback, reading the order, pay info,
 * activity and callback that SMSPayHandler stored before creating this object. A success with an
 * empty error code reports the order as placed and shows a dialog that cannot be cancelled, whose
 * two buttons lead to onPaying or onPaySuccess. Any other result is handled on the UI thread,
 * where a non-empty code is tracked, then mapped to a toast, a notice dialog, a cancel or a
 * failure.
 */
package com.fentenix.pay.channel.smspay;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.sms.callback.PayCallback;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AnalyticsSession;
import com.fentenix.utils.Logger;

import java.util.HashMap;
import java.util.Map;

// Receives the result of the SMS payment request started by SMSPayHandler
final class RequestPayCallback implements PayCallback {
    /**
     * Shared with the handler: its orderBean, payInfo, callback and activity are read here, so
     * startPay must have set them before requestPay was called.
     */
    final SMSPayHandler handler;
    
    RequestPayCallback(SMSPayHandler handler)
    {
        this.handler = handler;
    }

	public final void callbackHandler(boolean is_success, int price,
			final String orderId, final String error_code, final String error_info) {
		Logger.info((new StringBuilder("is_success :")).append(is_success).toString());
        Logger.info((new StringBuilder("error_code :")).append(error_code).toString());
        Logger.info((new StringBuilder("error_msg :")).append(error_info).toString());
        // Success needs both the flag and an empty error code; a success flag that comes with any
        // code falls into the error branch.
        if( TextUtils.isEmpty(error_code) && is_success){
        	handler.callback.OnorderSuccess();
        	// Captured once, so both buttons pass the same view schema along with the order id.
        	final View_Schema viewSchema = handler.payInfo.getView_Schema();
			(new CommonDialog.Builder(handler.activity)).setTitle((new StringBuilder(String.valueOf(handler.orderBean.getPayChannel().PayTypeDesc))).append("支付").toString())
			.setCancelable(false)
			.setMessage("已下单,支付成功会收到扣费短信确认;2分钟后也可以向客服核实订单")
			.setPositiveButton("回到游戏等待",new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    dialog.cancel();
                    // Going back to the game reports the order through onPaying rather than
                    // onPaySuccess.
                    handler.callback.onPaying(orderId, viewSchema);
                }
            }).setNegativeButton("查询支付结果", new DialogInterface.OnClickListener(){
                public final void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    dialog.cancel();
                    handler.callback.onPaySuccess(orderId, viewSchema);
                }
            }).show();
			
        }else{
			// The failure path shows toasts and dialogs, so it is posted to the activity's UI
			// thread.
			handler.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
	            	// A failure with an empty error code (is_success false) reaches this point
	            	// too, and ends without any callback.
	            	if( !TextUtils.isEmpty(error_code) ){
						Map<String, String> map = new HashMap<String, String>();
						map.put("code", error_code+"");
	            		// Tagged "recharge" when the order has no fee id, otherwise "pay"; for
	            		// example, FeeID "" gives PayType=recharge.
	            		if(TextUtils.isEmpty(handler.orderBean.getFeeID())){
	        				map.put("PayType","recharge");
	        			}else{
	        				map.put("PayType","pay");
	        			}
	        			// Only pay types 30, 31 and 32 have an event name; other types send no
	        			// event but still go through the code mapping below.
	        			if(handler.orderBean.getPayChannel().PayType == 30){
	                		AnalyticsSession.trackEvent("10086sms_return_code", map); }
	        			else if(handler.orderBean.getPayChannel().PayType == 31){
	        				AnalyticsSession.trackEvent("10010sms_return_code", map); }
		            	else if(handler.orderBean.getPayChannel().PayType == 32){
		            		AnalyticsSession.trackEvent("10000sms_return_code", map); }
	            		if(("110009").equals(error_code)){
							/** 用户取消 **/
							Toast.makeText(handler.activity, "取消支付", Toast.LENGTH_SHORT).show();
							handler.callback.onPayCancel(-101);
						} else if (("110001").equals(error_code) || ("110002").equals(error_code)) {
							CommonDialog.Builder builder = new CommonDialog.Builder(handler.activity);
							builder.setTitle("提示");
							builder.setMessage(error_info);

							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
							handler.callback.update(1);
						} else if (("110007").equals(error_code)) {
							CommonDialog.Builder builder = new CommonDialog.Builder(handler.activity);
							builder.setTitle("提示");
							builder.setMessage(error_info);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
							handler.callback.update(1);
						} else if (("119996").equals(error_code) || ("119996").equals(error_code)) {
							CommonDialog.Builder builder = new CommonDialog.Builder(handler.activity);
							builder.setTitle("提示");
							builder.setMessage(error_info);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
							handler.callback.update(1);
						} else if (("110000").equals(error_code) || ("110005").equals(error_code)
								|| ("111000").equals(error_code) || ("111001").equals(error_code)
								|| ("110017").equals(error_code) || ("111009").equals(error_code)
								|| ("114000").equals(error_code) || ("114003").equals(error_code)
								|| ("110005").equals(error_code)) {
							Toast.makeText(handler.activity, error_info, Toast.LENGTH_SHORT).show();
							handler.callback.update(1);
						} else {
							// Any other code becomes a pay failure. The code must parse as an int,
							// for example "120001" gives 120001; otherwise Integer.parseInt
							// throws.
							handler.callback.onPayFail(orderId, Integer.parseInt(error_code), error_info, handler.payInfo.getView_Schema());
						}
	            	    }
	               }
	        });
       }
	}

}
