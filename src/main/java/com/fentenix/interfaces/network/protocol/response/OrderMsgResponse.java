package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

/**
 * What a channel's OnOrder hands its handler after /c/pay: the order and the channel's pay
 * parameters from OrderRsp, the answer's RetCode and ErrMsg, and the PayInfo the order was
 * placed with.
 */
public class OrderMsgResponse {
    public int RetCode;
    /**
     * Named ErrorMsg here, although the answer's header calls it ErrMsg.
     */
    public String ErrorMsg;
    public String OrderID;
    public String PayInfo;
    /**
     * Plain public fields with no checks: any String may be null and RetCode defaults to 0.
     */
    public String PayParam;
    /** The server's sub-channel; null when the answer names none. */
    public Integer PayChannel_child;
    public View_Schema view_Schema;

    public int getRetCode() {
        return RetCode;
    }

    public void setRetCode(int retCode) {
        RetCode = retCode;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public String getOrderID() {
        return OrderID;
    }

    public String getPayInfo() {
        return PayInfo;
    }

    public String getPayParam() {
        return PayParam;
    }

    public Integer getPayChannel_child() {
        return PayChannel_child;
    }

    public View_Schema getView_Schema() {
        return view_Schema;
    }
}
