/*
 * Builds one analytics event as a single line of JSON. The line holds the session id from
 * AppContext, the event id, the group id, the current time in milliseconds and, when a data map is
 * set, that map's entries as a nested object.
 */
package com.fentenix.report;

import android.util.Log;

import com.fentenix.device.AppContext;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventEntry {
    public String reserved1 = "";
    public String eventId = "";
    public String reserved2 = "";
    /**
     * A raw map. toJson casts each key to String, so a key of any other type throws
     * ClassCastException.
     */
    public Map eventData = null;
    String groupId = "";

    public EventEntry(String id, String groupId, Map data) {
        // A null id becomes an empty string; groupId is stored as given.
        this.eventId = id != null ? id : "";
        this.eventData = data;
        this.groupId = groupId;
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", AppContext.getSessionId());
            json.put("eventId", this.eventId);
            json.put("groupID", this.groupId);
            // The time is read when toJson runs, not at construction, so serializing later records
            // the later time.
            json.put("occurTime", System.currentTimeMillis());
            if (this.eventData != null) {
                JSONObject data = new JSONObject();
                Iterator i = this.eventData.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry)i.next();
                    data.put((String)entry.getKey(), entry.getValue());
                }
                json.put("eventData", data);
            }
            // The trailing newline ends the record, so several results joined together form one
            // JSON object per line.
            return json.toString() + "\n";
        } catch (JSONException e) {
            Log.e("EventEntry", "to jason fail why?", e);
        }
        // Reached only after a JSONException has been caught.
        return null;
    }
}
