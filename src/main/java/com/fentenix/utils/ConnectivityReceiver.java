/*
 * A broadcast receiver that turns each connectivity-change broadcast into a call to the subclass's
 * onConnectivityChanged once register has been called. Whenever a broadcast arrives and no
 * PhoneStateListener is installed, it creates one. That listener keeps signalLevel set to a 0-4
 * bar level computed from GSM, CDMA or EVDO readings; the field starts at -1, which means no
 * reading has arrived yet.
 */
package com.fentenix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fentenix.AppContext;

abstract class ConnectivityReceiver extends BroadcastReceiver {
	private PhoneStateListener phoneStateListener;
	private volatile int signalLevel;
	private final boolean supportsSignalListening;

	public ConnectivityReceiver() {
		signalLevel = -1;
		// Signal-strength callbacks need API level 7, so on older devices no listener is ever
		// created.
		supportsSignalListening = Build.VERSION.SDK_INT >= 7;
	}

	public abstract void onConnectivityChanged();

	public final void register() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			// Registration failures are swallowed; in that case onReceive is never called.
			AppContext.getInstance().registerReceiver(this, intentFilter);
		}
		catch (Exception e) {
		}
	}

	public void onReceive(Context context, Intent intent) {
		// The check is repeated under the receiver's lock, so concurrent broadcasts create and
		// register at most one listener. If no TelephonyManager is available, the field is cleared
		// and the next broadcast tries again.
		if (supportsSignalListening && phoneStateListener == null) {
			synchronized (this) {
				if (phoneStateListener == null && supportsSignalListening) {
                                    phoneStateListener = new PhoneStateListener() {
                                        @Override
                                        public final void onSignalStrengthsChanged(SignalStrength SignalStrength) {
                                            signalLevel = getSignalLevel(SignalStrength);
                                            super.onSignalStrengthsChanged(SignalStrength);
                                        }

                                    };
                                    TelephonyManager tm = (TelephonyManager) AppContext.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
                                    if (tm != null) {
                                        tm.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                                    } else {
                                        phoneStateListener = null;
                                    }
				}
			}

		}
		// Only the connectivity action triggers the callback; any other intent only runs the
		// listener setup above.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			onConnectivityChanged();
		}
	}

	/**
	 * Returns -1 for a null reading. For GSM, 99 and values up to 2 give 0 bars, 3-4 give 1, 5-7
	 * give 2, 8-11 give 3, and 12 or more give 4; for example, 10 gives 3.
	 */
	static int getSignalLevel(final SignalStrength signalStrength) {
		if (signalStrength == null) {
			return -1;
		}
		if (signalStrength.isGsm()) {
			int level = 0;
			int gsmSignalStrength = signalStrength.getGsmSignalStrength();
			if (gsmSignalStrength > 2 && gsmSignalStrength != 99) {
				if (gsmSignalStrength >= 12) {
					level = 4;
				}
				else if (gsmSignalStrength >= 8) {
					level = 3;
				}
				else if (gsmSignalStrength >= 5) {
					level = 2;
				}
				else {
					level = 1;
				}
			}
			return level;
		}

		// For CDMA, dBm and Ec/Io are each banded into 0-4 and the weaker band is used. For
		// example, -80 dBm (band 3) with Ec/Io of -120 (band 2) gives 2.
		int cdmaLevel = 0;
		int dbmLevel = 0;
		int dbm = signalStrength.getCdmaDbm();
		int ecio = signalStrength.getCdmaEcio();
		byte cdma3;
		if (dbm >= -75) {
			cdma3 = 4;
		}
		else if (dbm >= -85) {
			cdma3 = 3;
		}
		else if (dbm >= -95) {
			cdma3 = 2;
		}
		else if (dbm >= -100) {
			cdma3 = 1;
		}
		else {
			cdma3 = 0;
		}
		if (ecio >= -90) {
			dbmLevel = 4;
		}
		else if (ecio >= -110) {
			dbmLevel = 3;
		}
		else if (ecio >= -130) {
			dbmLevel = 2;
		}
		else if (ecio >= -150) {
			dbmLevel = 1;
		}
		else {
			dbmLevel = 0;
		}
		cdmaLevel = cdma3 < dbmLevel ? cdma3 : dbmLevel;
		// EVDO also takes the weaker of its dBm band and its SNR band; an SNR of 0 or below gives
		// band 0.
		int evdoLevel = 0;
		int dbm6 = signalStrength.getEvdoDbm();
		int ecio7 = signalStrength.getEvdoSnr();
		byte evdoLevel2;
		if (dbm6 >= -65) {
			evdoLevel2 = 4;
		}
		else if (dbm6 >= -75) {
			evdoLevel2 = 3;
		}
		else if (dbm6 >= -90) {
			evdoLevel2 = 2;
		}
		else if (dbm6 >= -105) {
			evdoLevel2 = 1;
		}
		else {
			evdoLevel2 = 0;
		}

		byte evdoLevel3;
		if (ecio7 >= 7) {
			evdoLevel3 = 4;
		}
		else if (ecio7 >= 5) {
			evdoLevel3 = 3;
		}
		else if (ecio7 >= 3) {
			evdoLevel3 = 2;
		}
		else if (ecio7 > 0) {
			evdoLevel3 = 1;
		}
		else {
			evdoLevel3 = 0;
		}
		evdoLevel = evdoLevel2 < evdoLevel3 ? evdoLevel2 : evdoLevel3;
		// If either CDMA or EVDO is 0, the other value is returned; when both are non-zero the
		// smaller one is returned. For example, CDMA 3 and EVDO 2 give 2.
		return (evdoLevel == 0) ? cdmaLevel
				: ((cdmaLevel == 0) ? evdoLevel : ((evdoLevel > cdmaLevel) ? cdmaLevel : evdoLevel));
	}
}
