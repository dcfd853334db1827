/*
 * Plain holder of one order's fields, filled through its setters; PayChannel and PayInfo have
 * setters only here. Default serialization also writes view_Schema, as the field is not transient.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import java.io.Serializable;

/**
 * An order a channel placed, as its handler keeps it while the payment runs.
 */
public class PayInfoBean implements Serializable {

    private String OrderID;
    private int PayChannel;
    /** The server's sub-channel; null when the answer named none. */
    private Integer PayChannel_child;
    private String PayInfo;
    private String PayParam;
    private View_Schema view_Schema;
    /**
     * 0 until setIgnoreLast is called.
     */
    private int IgnoreLast;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

    public void setPayChannel(int payChannel) {
        PayChannel = payChannel;
    }

    public void setPayChannel_child(Integer payChannel_child) {
        PayChannel_child = payChannel_child;
    }

    public void setPayInfo(String payInfo) {
        PayInfo = payInfo;
    }

    public String getPayParam() {
        return PayParam;
    }

    public void setPayParam(String payParam) {
        PayParam = payParam;
    }

    public View_Schema getView_Schema() {
        return view_Schema;
    }

    public void setView_Schema(View_Schema view_Schema) {
        this.view_Schema = view_Schema;
    }

    public int getIgnoreLast() {
        return IgnoreLast;
    }

    public void setIgnoreLast(int ignoreLast) {
        IgnoreLast = ignoreLast;
    }
}
