/*
 * Describes one installed app. toJson copies its five strings into a JSONObject under fixed keys,
 * and on a JSONException it logs the error and returns null.
 */
package com.fentenix.report;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfo {
    public String appName = "";
    public String packageName = "";
    public String appVersion = "";
    public String installationTime = "";
    public String storeId = "";

    /**
     * Arguments are stored as given. A null replaces the empty default, and JSONObject.put with a
     * null value leaves that key out.
     */
    public AppInfo(String appName, String packageName, String appVersion, String installationTime, String storeId) {
        this.appName = appName;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.installationTime = installationTime;
        this.storeId = storeId;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("appName", this.appName);
            json.put("packageName", this.packageName);
            json.put("appVersion", this.appVersion);
            json.put("installationTime", this.installationTime);
            json.put("storeId", this.storeId);
            return json;
        } catch (JSONException e) {
            Log.e("AppInfo", "to jason fail why?", e);
        }
        // Reached only after a JSONException has been caught.
        return null;
    }
}
