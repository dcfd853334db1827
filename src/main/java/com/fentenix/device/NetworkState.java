/*
 * Snapshot of a connection, built from Android NetworkInfo by fromNetworkInfo, the only public way
 * to obtain one. It records whether the link is connected and its APN name. It also holds an
 * AccessPoint derived from that name and a coarse ConnectionType: Wi-Fi, mobile 2G or 3G, others,
 * or none. A null NetworkInfo yields a shared default whose access point and type are both NONE.
 */
package com.fentenix.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

@SuppressWarnings("deprecation")
public final class NetworkState {
	/**
	 * Shared result for a null NetworkInfo; it reports not connected and an empty APN name.
	 */
	private static final NetworkState DEFAULT = new NetworkState(
			AccessPoint.NONE, ConnectionType.NONE);
	private boolean connected = false;
	private String apnName = null;
	private ConnectionType connectionType = ConnectionType.NONE;
	private AccessPoint accessPoint = AccessPoint.NONE;
	private NetworkInfo networkInfo;

	/**
	 * Mobile types are split by subtype. The listed LTE, UMTS, HSPA-family, EVDO and eHRPD
	 * subtypes count as 3G, and every other subtype, including unknown ones, counts as 2G. For
	 * example, TYPE_MOBILE with NETWORK_TYPE_EDGE gives MOBILE_2G.
	 */
	public static NetworkState fromNetworkInfo(NetworkInfo info) {
		if (info == null) {
			return DEFAULT;
		}
		boolean threeGOrBetter = false;
		NetworkState state = new NetworkState();
		state.connected = info.isConnected();
		state.apnName = info.getExtraInfo();
		state.accessPoint = AccessPoint.fromApnName(state.getApnName());
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			state.connectionType = ConnectionType.WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				threeGOrBetter = true;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			default:
				threeGOrBetter = false;
			}
			state.connectionType = threeGOrBetter ? ConnectionType.MOBILE_3G
					: ConnectionType.MOBILE_2G;
			break;
		default:
			state.connectionType = ConnectionType.OTHERS;
			break;
		}
		state.networkInfo = info;
		return state;
	}

	private NetworkState(AccessPoint ap, ConnectionType type) {
		this.accessPoint = ap;
		this.connectionType = type;
	}

	private NetworkState() {

	}

	/**
	 * Compares the connected flag, the connection type and the APN name, with a null name treated
	 * as empty. Access point and NetworkInfo are not compared, so two states that differ only
	 * there are equal.
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof NetworkState) {
			if (((NetworkState) o).connected != this.connected

			|| (!((NetworkState) o).connectionType
					.equals(this.connectionType)))
			{
				return false;
			}
			if (!((NetworkState) o).getApnName().equals(getApnName()))
				return false;
			return true;
		} else {
			return false;
		}
	}

	public final boolean isConnected() {
		return this.connected;
	}

	private String getApnName() {
		if (apnName == null) {
			return "";
		}
		return this.apnName;
	}

	public final ConnectionType getConnectionType() {
		return this.connectionType;
	}

	public final AccessPoint getAccessPoint() {
		return this.accessPoint;
	}

	public final String toString() {
		return "NetworkState [connected=" + this.connected + ", apnName="
				+ this.apnName + ", type=" + this.connectionType
				+ ", accessPoint=" + this.accessPoint + "]";
	}
}
