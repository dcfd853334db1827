/*
 * Holds six strings describing a user: id, age, gender, level, role and server. toJson turns them
 * into a JSONObject whose keys match the field names, and on any exception it logs and returns
 * null.
 */
package com.fentenix.report;

import android.util.Log;

import org.json.JSONObject;

public final class UserInfo {
    private String userId = "";
    private String age = "";
    private String gender = "";
    private String level = "";
    private String role = "";
    private String server = "";

    /**
     * Arguments are stored as given. A null replaces the empty default, and JSONObject.put with a
     * null value leaves that key out of the result.
     */
    public UserInfo(String userId, String age, String gender, String level, String role, String server) {
        this.userId = userId;
        this.age = age;
        this.gender = gender;
        this.level = level;
        this.role = role;
        this.server = server;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("userId", this.userId);
            json.put("age", this.age);
            json.put("gender", this.gender);
            json.put("level", this.level);
            json.put("role", this.role);
            json.put("server", this.server);
            return json;
        } catch (Exception e) {
            Log.e("UserInfo", "to jason fail why?", e);
        }
        return null;
    }
}
