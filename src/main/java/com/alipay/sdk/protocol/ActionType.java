package com.alipay.sdk.protocol;

import org.json.JSONObject;

/**
 * What an action is made of; ElementAction.createFromType copies these into a named action.
 */
public interface ActionType {

    String getHost();

    String getParams();

    String getEnctype();

    String getRequestParam();

    boolean isValidate();

    boolean isHttps();

    boolean isFormSubmit();

    String getNamespace();

    String getApiVersion();

    String getApiName();

    JSONObject getObject();
}
