/*
 * Caches the Wi-Fi BSSID and MAC in volatile static fields, filled from the current WifiInfo under
 * the class lock. "N/A" is both the default passed to getConnectionInfoOrDefault and the marker
 * for a WifiInfo that reports null.
 */
package com.fentenix.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fentenix.AppContext;

public class WifiMacProvider {

	static volatile String bssid = null;

	static volatile String macAddress = null;

	public static String getBssid() {
		synchronized (WifiMacProvider.class) {
			Object wifiInfo = getConnectionInfoOrDefault("N/A");
			String value = null;
			// The != test compares references with the same "N/A" literal passed above; when no
			// WifiInfo came back, value stays null.
			if (wifiInfo != "N/A"
					&& (value = ((WifiInfo) wifiInfo).getBSSID()) == null) {
				value = "N/A";
			}
			bssid = value;
			return value;
		}
	}
	
	public static String getMacAddress() {
		// This is double-checked locking on the volatile field. A fetch that finds no WifiInfo
		// leaves macAddress null, so the next call fetches again.
		if (macAddress == null) {
			synchronized (WifiMacProvider.class) {
				if (macAddress == null) {
					fetchMacAddress();
				}
			}
		}
		// "N/A", the all-zero address and the all-F address are all reported as null.
		return "N/A".equals(macAddress)
				|| "00:00:00:00:00:00".equals(macAddress)
				|| "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress) ? null
				: macAddress;
	}

	private static String fetchMacAddress() {
		synchronized (WifiMacProvider.class) {
			Object wifiInfo = getConnectionInfoOrDefault("N/A");
			String value = null;
			if (wifiInfo != "N/A"
					&& (value = ((WifiInfo) wifiInfo).getMacAddress()) == null) {
				value = "N/A";
			}
			macAddress = value;
			return value;
		}
	}

	/**
	 * 获取wifi信息，如果没有，指定默认返回值
	 * 
	 * @param dft  默认值
	 */
	private static Object getConnectionInfoOrDefault(Object dft) {
		// Uses AppContext's getSystemService rather than a passed context, and any exception from
		// getConnectionInfo counts as no info.
		WifiManager wifiMan = (WifiManager) AppContext.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (wifiMan == null) {
			return dft;
		}
		WifiInfo wifiInfo = null;
		try{
			wifiInfo = wifiMan.getConnectionInfo();
		}catch(Exception e){
			wifiInfo = null;
		}
		if (wifiInfo == null) {
			return dft;
		}
		return wifiInfo;
	}

}
