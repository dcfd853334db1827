/*
 * Checks that TerminalInfo.getTerminalId, once AppContext is initialised, returns 32 lowercase hex
 * characters and the same value on a second call. It also checks that the id keeps that form when
 * reading the phone state is denied.
 */
package com.fentenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.fentenix.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalInfoTest {

	@Test
	public void terminalIdIsAHashKeptAcrossCalls() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().init(app);
		String id = TerminalInfo.getTerminalId();
		// The id is passed as the assertion message, so a failure shows the value.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		assertEquals(id, TerminalInfo.getTerminalId());
	}

	@Test
	public void deviceIdDeniedStillGivesATerminalId() {
		// From Android 10 an ordinary app may not read the IMEI: getDeviceId throws SecurityException.
		Application app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().init(app);
		// Only the format is checked here, not that the id equals the one from the permitted case.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		assertTrue(TerminalInfo.getTerminalId().matches("[0-9a-f]{32}"));
	}
}
