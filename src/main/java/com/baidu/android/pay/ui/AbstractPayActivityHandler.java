package com.baidu.android.pay.ui;

import android.os.Message;

import com.baidu.android.pay.util.GlobalUtil;

/**
 * Message handler for a pay activity: it always stops the SMS send state and closes dialog 1, then
 * reacts by result code.
 */
final class AbstractPayActivityHandler extends BaseHandler {
   
    final AbstractPayActivity activity2;
    AbstractPayActivityHandler(AbstractPayActivity activity) {
    	super(activity);
        this.activity2 = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
    	String sMsg = "";
    	if (msg.obj instanceof String) {
    		sMsg = (String) msg.obj;
    	}
    	activity2.endSmsSend();
    	GlobalUtil.safeDismissDialog(activity2, 1);
    	
    	// Codes not listed here go to the base handler; endSmsSend is called a second time there.
    	switch (msg.what) {
    	case -57344:
			activity2.bindSuccess();
    		return;
    	case -57352:
    		activity2.verifySmsError(sMsg);
        	return;
    	case -57350:
    		activity2.passError(sMsg);
    		return;
        default:
            activity2.endSmsSend();
            super.handleMessage(msg);
            break;
    	}
    }
}
