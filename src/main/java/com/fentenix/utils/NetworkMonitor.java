/*
 * Static tracker of the active network. The class initializer reads the current state and
 * registers a connectivity receiver whose callback calls refreshNetworkState. Each refresh builds
 * a NetworkState from the ConnectivityManager's active NetworkInfo. When that state differs from
 * the stored one, it moves the stored state into previousNetwork and updates the operator from the
 * IMSI. It then queries WifiMacProvider.getBssid and posts a task to the main thread that walks
 * the weakly held listeners. isConnected refreshes before reading, while isWifi and
 * getCurrentNetwork only read the last stored state.
 */
package com.fentenix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fentenix.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {
	private static NetworkState currentNetwork;
	private static NetworkState previousNetwork;
	private static Handler mainHandler;
	private static Operator operator = null;
	private static final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver() {

		@Override
		public final void onConnectivityChanged() {
			NetworkMonitor.refreshNetworkState();
		}

	};
	/**
	 * Holds WeakReference wrappers, so registering a listener does not keep it alive. The list is
	 * only added to or iterated while synchronized on it.
	 */
	private static final List listeners = new ArrayList();

	static {
		refreshNetworkState();
		connectivityReceiver.register();
	}

	public static boolean isConnected() {
		refreshNetworkState();
		// Before any state has been stored the value is null, which is reported as not connected.
		return currentNetwork != null ? currentNetwork.isConnected() : false;
	}

	private static Operator updateOperator() {
		try {
			Operator result;
			synchronized (NetworkMonitor.class) {
				// Any exception while reading or mapping the IMSI returns Operator.NONE and leaves
				// the stored operator unchanged.
				result = operator = Operator.fromImsi(getImsi());
			}
			return result;
		} catch (Exception e) {
			return Operator.NONE;
		}
	}

	public static String getImsi() {
		try {
			// Any exception here is logged, and null is returned.
			TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			
			Logger.debug("imsi---:" + imsi);
			return imsi;
		} catch (Exception e) {
			Logger.debug("imsi===:" + e.toString());
			return null;
		}
	}

	public static boolean isWifi() {
		NetworkState network = currentNetwork;
		return NetworkType.WIFI.equals(network != null ? network.getType() : NetworkType.NONE);
	}

	public static void addListener(NetworkListener listener) {
		synchronized (listeners) {
			listeners.add(new WeakReference(listener));
		}
	}

	public static boolean refreshNetworkState() {
		synchronized (NetworkMonitor.class) {

			NetworkInfo temp = null;
			// Errors and exceptions from the system service are swallowed, which leaves temp null,
			// so NetworkState.fromNetworkInfo receives null.
			try {
				ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					return false;
				}
				else {
					temp = cm.getActiveNetworkInfo();
				}
			}
			catch (Error e) {
			}
			catch (Exception e) {
			}
			boolean networkChanged;
			if (networkChanged = updateNetwork(NetworkState.fromNetworkInfo(temp))) {
				updateOperator();
				WifiMacProvider.getBssid();
				// The Handler is created once on the main looper, so the posted listener walk runs
				// on the UI thread whichever thread called refresh.
				if (mainHandler == null) {
					mainHandler = new Handler(AppContext.getInstance().getContext().getMainLooper());
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (listeners == null) {
							return;
						}

						synchronized (listeners) {
							for (Iterator it = listeners.iterator(); it.hasNext();) {
								NetworkListener listener = (NetworkListener) ((WeakReference) it.next()).get();

								if (listener != null) {
									// the states are only read here; no callback is made
									NetworkState previous = NetworkMonitor.previousNetwork;
									NetworkState current = NetworkMonitor.currentNetwork;
								}
							}
						}
						return;
					}
				});
			}
			return networkChanged;
		}
	}

	public static NetworkState getCurrentNetwork() {
		return currentNetwork;
	}

	private static boolean updateNetwork(NetworkState curNet) {
		synchronized (NetworkMonitor.class) {
			boolean hasChanged = false;
			// The first call always stores the new state and reports a change.
			if (currentNetwork == null) {
				previousNetwork = currentNetwork;
				currentNetwork = curNet;
				hasChanged = true;
			}

			if (!currentNetwork.equals(curNet)) 
			{
				previousNetwork = currentNetwork;
				currentNetwork = curNet;
				hasChanged = true;
			}
			return hasChanged;
		}
	}
}
