package com.fentenix.interfaces.network.protocol.schemas;

/**
 * The pay channels: a display name and the entry, the PayChannelInterface class HubFactory
 * makes for the channel (OrderBean.setPayChannel picks the channel by PayType).
 */
public enum PayChannelSheme {
	/** PayType 1 */
	SHENZHOUFU("神州付", "com.fentenix.pay.channel.gamepay.GamePayHandler"),
	/** PayType 2 */
	GAMECARD("点卡", "com.fentenix.pay.channel.gamepay.GamePayHandler"),
	/** PayType 4 */
	UPPAY("银联", "com.fentenix.pay.channel.uppay.UpPayHandler"),
	/** PayType 5 */
	VIRTUALCOIN("钱包", "com.fentenix.pay.channel.fentenix.FenteNixHandler"),
	/** PayType 6 */
	FASTPAY("快捷支付", "com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler"),
	/** PayType 16 */
	BAIDUPAY("百度钱包", "com.fentenix.pay.channel.baidupay.BaiduPayHandler"),
	/** PayType 30, 31, 32 */
	SMS("短信支付", "com.fentenix.pay.channel.smspay.SMSPayHandler"),
	/** PayType 401, 501 */
	ALIPAY("支付宝", "com.fentenix.pay.channel.alipay.AliPayHandler"),
	/** PayType 402, 502 */
	TENPAY("财付通", "com.fentenix.pay.channel.tenpay.TenPayHandler"),
	/** PayType 403 */
	WEIXINPAY("微信支付", "com.fentenix.pay.channel.weixinpay.WeixinPayHandler");

	/**
	 * Label shown to the user. Channels may share one entry: SHENZHOUFU and GAMECARD both use
	 * GamePayHandler.
	 */
	private final String channelName;
	/**
	 * Full class name of the handler. It must follow the class if that class is renamed or moved,
	 * or the channel has no entry.
	 */
	private final String channelEntry;

	PayChannelSheme(String channelName, String channelEntry) {
		this.channelName = channelName;
		this.channelEntry = channelEntry;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelEntry() {
		return channelEntry;
	}
}
