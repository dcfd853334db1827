/*
 * Builds a JSONObject snapshot of the device and locale: identifiers, model, OS version, screen,
 * country, language, time zone, network, IMSI, CPU ABI, disk space, manufacturer and build
 * display. The values are read from AppContext static getters at call time. If any put throws
 * JSONException, the whole result is null instead of a partial object.
 */
package com.fentenix.report;

import android.util.Log;

import com.fentenix.device.AppContext;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", AppContext.getDeviceId());
            json.put("mac", AppContext.getMacAddress());
            // The key names are case-sensitive ("TerminalId", "IMSI", mixed with camelCase), and
            // the receiver sees them exactly as written.
            json.put("TerminalId", AppContext.getUniqueId());
            json.put("model", AppContext.getModel());
            json.put("osVersion", AppContext.getOsVersion());
            json.put("screen", AppContext.getScreenResolution());
            // Country and language come from the default Locale, not from AppContext.
            json.put("country", Locale.getDefault().getCountry());
            json.put("language", Locale.getDefault().getLanguage());
            json.put("timeZone", AppContext.getTimeZoneName());
            json.put("network", AppContext.getNetworkName());
            json.put("IMSI", AppContext.getImsi());
            json.put("cpuAbi", AppContext.getCpuAbi());
            json.put("diskSpace", AppContext.getDiskSpace());
            json.put("manufacturer", AppContext.getManufacturer());
            json.put("displayName", AppContext.getBuildDisplay());
        } catch (JSONException e) {
            Log.e("DeviceInfo", "to jason fail why?", e);
            json = null;
        }
        return json;
    }
}
