/*
 * Holds one order's details: ids, price, SMS confirmation and prompt settings, and send timing.
 * Every field is public and mutable, with no checks on what is stored.
 */
package com.fentenix.sms.model;

/**
 * 订单信息
 */
public class Order {
    /**
     * 订单号
     */
    public String pay_order_id;
    /**
     * 用户订单号
     */
    public String user_order_id;
    /**
     * 信道价格
     **/
    public int channel_price;
    /***
     * 确认订单 发送短信端口
     */
    public String order_confirm;
    /***
     * 发送签名
     */
    public String sign;

    /**
     * inceptMsg and inceptNum start as empty strings rather than null, unlike the other string
     * fields, so reading them before assignment gives "" instead of null.
     */
    public String inceptMsg = "";

    public String inceptNum = "";
    /**
     * 是否需要短信发送
     */
    public boolean confirm_bool = false;


    /**
     * 提示信息 端口
     */
    public String prompt_strategy;
    /**
     * 是否需要提示信息
     */
    public boolean prompt_bool = false;


    /**
     * 是否是在线环境
     */
    public boolean is_online = true;
    /**
     * 是否二次确认
     */
    public boolean is_second_confirm = false;

    /**
     * 短信key
     */
    public String confirm_content;

    public String second_confirmation_signs;

    public int send_sms_timeout;

    public String order_confirm_strategy;

    public String order_confirm_tip;

    public String confirm_port;

    public String confirm_strategy;

    public String confirm_first;

    public String user_type;


    public String channel_port;

    public String channel_type;

    public String channel_order;


    public String channel_prompt;

    public String channel_prompt_type;

    public String channel_prompt_tip;

    public String cp_prompt_port;

    public String third_prompt_port;

    /**
     * send_interval and sms_item are primitives, as are channel_price and send_sms_timeout, so
     * each reads 0 until set; the flags above default to false, except is_online, which defaults
     * to true.
     */
    public int send_interval;

    public int sms_item;

}
