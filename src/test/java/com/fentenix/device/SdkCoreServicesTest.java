/*
 * Sets the active network through the shadow ConnectivityManager and broadcasts
 * CONNECTIVITY_ACTION after each change, then reads the SdkCore.Services flags. AppContext is
 * initialized with the application before the first change.
 */
package com.fentenix.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The request fallback via proxy (HttpReqTask, TraceSender) is tried only on a mobile WAP APN, and the
 * state follows connectivity broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreServicesTest {

	/**
	 * The APN goes in as the NetworkInfo extra info; the main looper is idled after the broadcast
	 * so its receivers have run before the caller asserts.
	 */
	private static void connect(Application app, int type, String apn) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(apn);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void proxyOnlyOnAWapApn() {
		Application app = RuntimeEnvironment.getApplication();
		com.fentenix.AppContext.getInstance().init(app);
		connect(app, ConnectivityManager.TYPE_MOBILE, "cmwap");
		assertTrue(SdkCore.Services.canUseProxy());
		connect(app, ConnectivityManager.TYPE_MOBILE, "cmnet");
		assertFalse(SdkCore.Services.hasProxy());
		// A Wi-Fi network carries no APN, so its extra info is null.
		connect(app, ConnectivityManager.TYPE_WIFI, null);
		assertTrue(SdkCore.Services.isWifi());
		assertFalse(SdkCore.Services.canUseProxy());
	}
}
