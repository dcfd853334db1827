package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * What a pay channel reports while it orders and pays.
 */
public interface PayCallback {

    public void onPaySuccess(String orderId, View_Schema view_Schema);

    public void onPaying(String orderId, View_Schema view_Schema);

    public void onPayFail(String orderId, int errCode, String errMsg, View_Schema view_Schema);

    /**
     * Carries no order ID, unlike the other outcomes.
     */
    public void onPayCancel(int errCode);

    /**
     * The order was refused because an earlier one (orderId, paid with schema) is still open.
     */
    public void onQueryPrev(String orderId, Paytype_Schema schema, int errCode, String errMsg);

    public void update(int ignoreLast);

    public void OnorderSuccess();

    /**
     * data: null, or the order's PayInfo JSON and its View_Schema.
     */
    public void onOrderFail(String orderId, int errCode, String errMsg, Object... data);

    public void updateOrderID(String orderId);
}
