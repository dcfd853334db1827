/*
 * Routes result messages for an AbstractPayActivity. Every message first ends the SMS send state
 * and dismisses the wait dialog. Then msg.what picks bindSuccess, verifySmsError or passError, and
 * a String obj is passed on as the message text.
 */
package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.Constants;
import com.baidu.android.pay.util.GlobalUtil;

final class AbstractPayActivityHandler extends BaseHandler {
   
    final AbstractPayActivity activity;
    AbstractPayActivityHandler(AbstractPayActivity activity) {
    	super(activity);
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
    	// A null or non-String obj leaves the text empty instead of failing the cast.
    	String sMsg = "";
    	if (msg.obj instanceof String) {
    		sMsg = (String) msg.obj;
    	}
    	activity.endSmsSend();
    	GlobalUtil.safeDismissDialog(activity, Constants.DIALOG_WAIT);
    	
    	switch (msg.what) {
    	case -57344:
			activity.bindSuccess();
    		return;
    	case -57352:
    		activity.verifySmsError(sMsg);
        	return;
    	case -57350:
    		activity.passError(sMsg);
    		return;
        default:
            activity.endSmsSend();
            super.handleMessage(msg);
            break;
    	}
    }
}
