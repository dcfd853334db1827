/*
 * Kinds of network connection, each with a short lowercase name returned by getName.
 */
package com.fentenix.device;

public enum ConnectionType {
	NONE("none"), WIFI("wifi"), MOBILE_2G("2g"), MOBILE_3G("3g"), OTHERS("others");

	private final String name;

	ConnectionType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
