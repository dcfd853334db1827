package com.fentenix.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network, proxy and MAC state for the SDK's modules, reached as SdkCore.Services. Once a Context
 * exists, a connectivity receiver keeps the state current; before that each query reads
 * ConnectivityManager itself.
 */
public class ServiceBase {
	/**
	 * Starts as the state made from no network info. It is volatile because the receiver updates
	 * it while any thread reads it.
	 */
	private static volatile NetworkState currentNetwork = NetworkState.fromNetworkInfo(null);
	private static Context receiverContext;
	private static final SignalStrengthReceiver receiver = new SignalStrengthReceiver() {
		@Override
		public void onNetworkChanged() {
			refresh();
		}
	};

	/**
	 * A module that needs the network state registers; this starts the receiver.
	 */
	public static void register(Module module) {
		listen();
	}

	public static NetworkState getNetworkState() {
		listen();
		// Without a receiver each call reads ConnectivityManager again. With one, the cached state
		// is returned.
		return receiverContext != null ? currentNetwork : refresh();
	}

	public static boolean isNetworkAvailable() {
		return getNetworkState().isConnected();
	}

	public static boolean isWifi() {
		return getNetworkState().getConnectionType() == ConnectionType.WIFI;
	}

	public static String getMacAddress() {
		return WifiAddress.getMacAddress();
	}

	/**
	 * A connected mobile network on a WAP APN reaches the net only through the operator's proxy.
	 */
	public static boolean canUseProxy() {
		NetworkState state = getNetworkState();
		// Wi-Fi never counts, even on a device with a WAP APN set.
		return state.isConnected() && state.getConnectionType() != ConnectionType.WIFI
				&& state.getAccessPoint().isWap();
	}

	public static boolean hasProxy() {
		return canUseProxy();
	}

	private static NetworkState refresh() {
		NetworkInfo info = null;
		// Any failure leaves info null, which gives the state for no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
			}
		} catch (Exception ignored) {
		}
		currentNetwork = NetworkState.fromNetworkInfo(info);
		return currentNetwork;
	}

	/**
	 * Registers the receiver on the SDK's Context, and moves it when AppContext.init gives
	 * another one.
	 */
	private static synchronized void listen() {
		Context ctx = AppContext.isInitialized() ? AppContext.getContext() : null;
		// A Context is registered only once. A different one moves the receiver to it.
		if (ctx == null || ctx == receiverContext) {
			return;
		}
		if (receiverContext != null) {
			try {
				// Unregistering may throw if the old Context no longer holds the receiver. That is
				// ignored so the move goes on.
				receiverContext.unregisterReceiver(receiver);
			} catch (Exception ignored) {
			}
		}
		receiverContext = ctx;
		try {
			ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
			// receiverContext is cleared so queries read ConnectivityManager directly, and the
			// next call tries to register again.
			receiverContext = null;
		}
		// The cache is filled at once, so queries need not wait for a broadcast.
		refresh();
	}
}
