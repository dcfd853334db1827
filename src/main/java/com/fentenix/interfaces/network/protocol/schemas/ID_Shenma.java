package com.fentenix.interfaces.network.protocol.schemas;

/**
 * The account (ID) SDKs: a name and the IDSDKInterface class HubFactory makes for it.
 */
public enum ID_Shenma {
	/**
	 * idSDKEntry is a class name in a string, so renaming that class fails only at runtime.
	 */
	FENTENIX("fentenix", "com.fentenix.openid.channel.ipay.IpayOpenidApi");

	private final String idSDKName;
	private final String idSDKEntry;

	ID_Shenma(String idSDKName, String idSDKEntry) {
		this.idSDKName = idSDKName;
		this.idSDKEntry = idSDKEntry;
	}

	public String getidSDKName() {
		return idSDKName;
	}

	public String getidSDKEntry() {
		return idSDKEntry;
	}
}
