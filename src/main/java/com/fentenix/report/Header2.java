/*
 * Report header holding app and SDK identification. toJson writes each field under a fixed key,
 * with the platform number under "platID". On any exception it logs and returns null.
 */
package com.fentenix.report;

import android.util.Log;

import org.json.JSONObject;

public final class Header2 {
    public String version = "";
    public String sdkType = "android";
    public String sdkVersion = "1.0";
    public String channelId = "";
    public String appId = "";
    public String deviceType = "";
    public int platId = 10000;

    public Header2(String version, String sdkVersion, String channelId, String appId, String deviceType) {
        this.version = version;
        // The constructor always resets sdkType to "android" and platId to 10000. Those two fields
        // can differ only if the public fields are written directly afterwards.
        this.sdkType = "android";
        this.sdkVersion = sdkVersion;
        this.channelId = channelId;
        this.appId = appId;
        this.deviceType = deviceType;
        this.platId = 10000;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("version", this.version);
            json.put("sdkType", this.sdkType);
            json.put("sdkVersion", this.sdkVersion);
            json.put("channelId", this.channelId);
            json.put("appId", this.appId);
            json.put("deviceType", this.deviceType);
            // The key is spelled "platID" while the field is platId.
            json.put("platID", this.platId);
            return json;
        } catch (Exception e) {
            Log.e("Header", "to jason fail why?", e);
        }
        return null;
    }
}
