/*
 * Broadcast receiver base that subscribes to signal strength updates on its first broadcast and
 * keeps the latest level, from 0 to 4. On each connectivity-change broadcast it calls the
 * subclass's onNetworkChanged. The listener is created under a lock and held in a field, so it is
 * registered once.
 */
package com.fentenix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

abstract class SignalStrengthReceiver extends BroadcastReceiver {
    /**
     * Stays -1 until the first callback, and is -1 again for a null SignalStrength.
     */
    private volatile int signalLevel = -1;
    private final boolean signalSupported = Build.VERSION.SDK_INT >= 7;
    private PhoneStateListener signalListener;

    public abstract void onNetworkChanged();

    public static void reset() {
    }

    public void onReceive(Context context, Intent intent) {
        // Double-checked so only one listener is created. If no TelephonyManager is available, the
        // field is cleared and the next broadcast tries again.
        if ((this.signalSupported) && (this.signalListener == null)) {
            synchronized (this) {
                if ((this.signalListener == null) &&
                        (this.signalSupported)) {
                    this.signalListener = new PhoneStateListener() {
                        public void onSignalStrengthsChanged(SignalStrength signalStrength)
                        {
                            SignalStrengthReceiver.this.signalLevel = signalLevelOf(signalStrength);
                            super.onSignalStrengthsChanged(signalStrength);
                        }
                    };
                    TelephonyManager tm = (TelephonyManager) AppContext.getSystemService("phone");
                    if (tm != null)
                        tm.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    else {
                        this.signalListener = null;
                    }
                }
            }
        }

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
            onNetworkChanged();
    }

    /**
     * For GSM, values 0–2 or 99 give 0, 3–4 give 1, 5–7 give 2, 8–11 give 3, and 12 and up give 4.
     * Otherwise CDMA and EVDO each take the weaker of their power and quality levels, and the
     * result is the weaker of the two unless one is 0, in which case the other is used. For
     * example, CDMA -80 dBm with Ec/Io -100 gives 3, and EVDO -70 dBm with SNR 4 gives 2, so the
     * result is 2.
     */
    private static int signalLevelOf(SignalStrength signalStrength)
    {
        if (signalStrength == null) {
            return -1;
        }
        if (signalStrength.isGsm()) {
            int rssi = signalStrength.getGsmSignalStrength();
            if ((rssi <= 2) || (rssi == 99))
                return 0;
            if (rssi >= 12)
                return 4;
            if (rssi >= 8) {
                return 3;
            }
            return rssi >= 5 ? 2 : 1;
        }
        int dBm = signalStrength.getCdmaDbm();
        int ecio = signalStrength.getCdmaEcio();

        int levelDbm = 
                (dBm >= -75) ? 4 : 
                (dBm >= -85) ? 3 : 
                (dBm >= -95) ? 2 : 
                (dBm >= -100) ? 1 : 0;

        int levelEcio =
                (ecio >= -90) ? 4 : 
                (ecio >= -110) ? 3 : 
                (ecio >= -130) ? 2 : 
                (ecio >= -150) ? 1 : 0;

        int cdmaLevel = levelDbm < levelEcio ? levelDbm : levelEcio;

        dBm = signalStrength.getEvdoDbm(); ecio = signalStrength.getEvdoSnr();

        levelDbm = 
                (dBm >= -65) ? 4 : 
                (dBm >= -75) ? 3 : 
                (dBm >= -90) ? 2 : 
                (dBm >= -105) ? 1 : 0;

        levelEcio =
                (ecio >= 7) ? 4 : 
                (ecio >= 5) ? 3 : 
                (ecio >= 3) ? 2 : 
                (ecio >= 1) ? 1 : 0;

        int level = levelDbm < levelEcio ? levelDbm : levelEcio;

        return level == 0 ? cdmaLevel : cdmaLevel == 0 ? level : level > cdmaLevel ? cdmaLevel : level;
    }
}
