/*
 * Holds one protocol action: a name, request settings such as host, params, encoding type and
 * flags, API identifiers, and the JSON it came from. Instances come from parse, which reads a JSON
 * object and fills defaults for absent keys, or from createFromType, which copies another
 * ActionType. Both go through create, which returns null for an empty name, so callers must
 * null-check every factory result. Getters are plain reads except two: getHost substitutes and
 * stores a default gateway address, and getParamsObject parses params on demand.
 */
package com.alipay.sdk.protocol;

import android.text.TextUtils;

import org.json.JSONObject;

public class ElementAction implements ActionType {
    private String apiName;
    private String apiVersion;
    private String enctype;
    /**
     * These true defaults only matter for an instance built with the public constructor alone,
     * because create overwrites every field.
     */
    private boolean formSubmit = true;
    private boolean https = true;
    private String host;
    private String name;
    private String namespace;
    private JSONObject object;
    private String params;
    private String requestParam;
    private boolean validate;

    public ElementAction(String name) {
        this.name = name;
    }

    public JSONObject getObject() {
        return this.object;
    }

    public String getApiName() {
        return this.apiName;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public static ElementAction parse(JSONObject json) {
        String apiName = null;
        // A string key missing from json, or a null json, yields null; a null name later makes
        // create return null, so a null json gives a null result.
        String name = (json == null || !json.has("name")) ? null : json.optString("name");
        String host = (json == null || !json.has("host")) ? null : json.optString("host");
        String params = (json == null || !json.has("params")) ? null : json.optString("params");
        String enctype = (json == null || !json.has("enctype")) ? null : json.optString("enctype");
        String requestParam = (json == null || !json.has("request_param")) ? null : json.optString("request_param");
        // Absent boolean keys default to true, but present values differ: validate falls back to
        // true when the value can't be read as a boolean, while https and formSubmit fall back to
        // false, so "validate":"yes" gives true but "https":"yes" gives false.
        boolean validate = (json == null || !json.has("validate")) ? true : json.optBoolean("validate", true);
        boolean https = (json == null || !json.has("https")) ? true : json.optBoolean("https");
        boolean formSubmit = (json == null || !json.has("formSubmit")) ? true : json.optBoolean("formSubmit");
        // namespace, apiVersion and apiName default to an empty string rather than null.
        String namespace = (json == null || !json.has("namespace")) ? "" : json.optString("namespace");
        String apiVersion = (json == null || !json.has("apiVersion")) ? "" : json.optString("apiVersion");
        if (json != null && json.has("apiName")) {
            apiName = json.optString("apiName");
        }
        return create(name, host, params, enctype, requestParam, validate, https, formSubmit, namespace, apiVersion, apiName != null ? apiName : "", json);
    }

    /**
     * json must not be null or the call throws; a missing key or a non-object value makes
     * optJSONObject return null, and parse then returns null.
     */
    public static ElementAction parseNested(JSONObject json, String key) {
        return parse(json.optJSONObject(key));
    }

    public static ElementAction create(String name, String host, String params, String enctype, String requestParam, boolean validate, boolean https, boolean formSubmit, String namespace, String apiVersion, String apiName, JSONObject object) {
        // A null or empty name rejects the whole action.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ElementAction elementAction = new ElementAction(name);
        elementAction.name = name;
        // A blank host is stored as null so that getHost later supplies the default; otherwise
        // surrounding whitespace is trimmed.
        elementAction.host = TextUtils.isEmpty(host) ? null : host.trim();
        elementAction.params = params;
        elementAction.enctype = enctype;
        elementAction.requestParam = requestParam;
        elementAction.validate = validate;
        elementAction.https = https;
        elementAction.formSubmit = formSubmit;
        elementAction.namespace = namespace;
        elementAction.apiVersion = apiVersion;
        elementAction.apiName = apiName;
        elementAction.object = object;
        return elementAction;
    }

    /**
     * Copies every setting of another ActionType under a new name, storing the JSON object
     * reference it returns as is.
     */
    public static ElementAction createFromType(String name, ActionType actionType) {
        return create(name, actionType.getHost(), actionType.getParams(), actionType.getEnctype(), actionType.getRequestParam(), actionType.isValidate(), actionType.isHttps(), actionType.isFormSubmit(), actionType.getNamespace(), actionType.getApiVersion(), actionType.getApiName(), actionType.getObject());
    }

    public String getName() {
        return this.name;
    }

    public String getHost() {
        // On the first read of an empty host, a fixed default gateway address is written into the
        // field, so later reads and createFromType copies see that address.
        if (TextUtils.isEmpty(this.host)) {
            this.host = "http://mclient.alipay.com/gateway.do";
        }
        return this.host;
    }

    public String getParams() {
        return this.params;
    }

    public JSONObject getParamsObject() {
        try {
            // Parses params anew on every call; any exception, such as params being null or not a
            // JSON object, yields null.
            return new JSONObject(this.params);
        } catch (Exception e) {
            return null;
        }
    }

    public String getEnctype() {
        return this.enctype;
    }

    public String getRequestParam() {
        return this.requestParam;
    }

    public boolean isValidate() {
        return this.validate;
    }

    public boolean isHttps() {
        return this.https;
    }

    public boolean isFormSubmit() {
        return this.formSubmit;
    }
}
