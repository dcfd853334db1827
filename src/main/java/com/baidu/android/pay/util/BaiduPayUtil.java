package com.baidu.android.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Puts the user through to the wallet's customer service about an order.
 */
public final class BaiduPayUtil {

    private BaiduPayUtil() {
    }

    /**
     * Opens the dialer with the service number (string ebpay_help_phone_no); the order's details
     * are logged with the call so the service can find it.
     */
    public static void toCallCenter(Activity activity, String price, int payMode, String spNo, String accountNo,
            String orderId, String balance) {
        PayStatisticsUtil.onEvent(activity, "callCenter", "order=" + orderId + ";sp=" + spNo + ";price=" + price
                + ";mode=" + payMode + ";balance=" + balance);
        // The number is looked up by name and 0 means the string is absent. Then nothing is
        // dialled, though the event was already logged.
        int id = activity.getResources().getIdentifier("ebpay_help_phone_no", "string", activity.getPackageName());
        if (id == 0) {
            return;
        }
        // ACTION_DIAL only fills in the dialer; the user still places the call, and no call
        // permission is needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(id))));
    }
}
