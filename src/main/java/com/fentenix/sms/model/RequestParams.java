/*
 * Carries client-supplied order request values; the numbers default to 0, the strings to null and
 * is_online to false.
 */
package com.fentenix.sms.model;

/**
 * 客户端传递的数据
 * 

 */
public class RequestParams {


	/** 是否在线环境 */
	public boolean is_online = false;

	/**
	 * 单价
	 **/
	public int unit_price = 0;
	/**
	 * 数量
	 **/
	public int quantity = 0;

	/**
	 * 商品id
	 **/
	public String goods_id = null;

	/**
	 * 商品名
	 **/
	public String goods_name = null;

	/**
	 * 用户订单号
	 **/
	public String user_order_id = null;

	/**
	 * 签名
	 **/
	public String sign = null;

	/**
	 * tab1 and tab2 each pair with a content field; all four stay null unless set.
	 */
	public String tab1 = null;
	public String tab2 = null;
	public String tab1_content = null;
	public String tab2_content = null;

}
