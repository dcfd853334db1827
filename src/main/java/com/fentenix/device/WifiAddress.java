/*
 * Reads the BSSID and MAC address from WifiManager's current connection info. getBssid queries on
 * every call, while getMacAddress fetches once and keeps the value in a static field. When no
 * WifiInfo is available, both return null.
 */
package com.fentenix.device;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAddress {

	static volatile String bssid = null;
	static volatile String macAddress = null;

	public static String getBssid() {
		synchronized (WifiAddress.class) {
			Object wifiInfo = getWifiInfoOr("N/A");
			String result = null;
			if (wifiInfo != "N/A") {
				result = ((WifiInfo) wifiInfo).getBSSID();
				if (result == null) {
					result = "N/A";
				}
			}
			bssid = result;
			return result;
		}
	}

	/**
	 * A null fetch result is not kept, so the next call fetches again. "N/A", all-zero and all-FF
	 * addresses are returned as null.
	 */
	public static String getMacAddress() {
		if (macAddress == null) {
			synchronized (WifiAddress.class) {
				if (macAddress == null) {
					fetchMacAddress();
				}
			}
		}
		if ("N/A".equals(macAddress)
				|| "00:00:00:00:00:00".equals(macAddress)
				|| "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress)) {
			return null;
		}
		return macAddress;
	}

	private static String fetchMacAddress() {
		synchronized (WifiAddress.class) {
			Object wifiInfo = getWifiInfoOr("N/A");
			String result = null;
			if (wifiInfo != "N/A") {
				result = ((WifiInfo) wifiInfo).getMacAddress();
				if (result == null) {
					result = "N/A";
				}
			}
			macAddress = result;
			return result;
		}
	}

	/**
	 * Returns the fallback object itself, which callers detect by reference comparison.
	 */
	private static Object getWifiInfoOr(Object fallback) {
		WifiManager manager = (WifiManager) AppContext.getSystemService("wifi");
		if (manager != null) {
			WifiInfo wifiInfo = null;
			try {
				wifiInfo = manager.getConnectionInfo();
			} catch (Exception ig) {
			}
			if (wifiInfo != null) {
				return wifiInfo;
			}
		}

		return fallback;
	}
}
