package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * What QueryPayResult reports about one order.
 */
public interface QueryPayResultCallback {

    /**
     * Delivers the decoded query answer for the order.
     */
    public void onQueryPayResultSuccess(QueryRsp rsp);

    /**
     * data may be empty; what it holds depends on the caller.
     */
    public void onQueryPayResultFail(int errCode, String errMsg, Object... data);

    /**
     * The user stopped waiting for the result. Nothing is left to do unless the receiver says so.
     */
    public default void onQueryPayResultTimeOut(int payType) {
    }
}
