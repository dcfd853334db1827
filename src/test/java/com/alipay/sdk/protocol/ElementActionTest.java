/*
 * Checks how ElementAction reads an action's JSON, both nested under a key and flat. It covers the
 * trimmed host, params parsed from a string, the flags and API fields, and the defaults and
 * rejections when fields are missing or empty.
 */
package com.alipay.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElementActionTest {

    @Test
    public void parsesActionJsonIntoRequestParts() throws Exception {
        JSONObject json = new JSONObject("{\"action\":{\"name\":\"js://submit\",\"host\":\" https://gw.example/x \","
                + "\"params\":\"{\\\"a\\\":1}\",\"enctype\":\"base64\",\"request_param\":\"p\",\"validate\":false,"
                + "\"formSubmit\":false,\"namespace\":\"ns\",\"apiVersion\":\"2\",\"apiName\":\"pay\"}}");
        ElementAction action = ElementAction.parseNested(json, "action");
        assertEquals("js://submit", action.getName());
        // The host is given with spaces at both ends, and the getter returns it trimmed.
        assertEquals("https://gw.example/x", action.getHost());
        // params is JSON text held inside a string, and getParamsObject parses it, here to
        // {"a":1}.
        assertEquals(1, action.getParamsObject().getInt("a"));
        assertEquals("base64", action.getEnctype());
        assertEquals("p", action.getRequestParam());
        assertFalse(action.isValidate());
        assertFalse(action.isFormSubmit());
        assertEquals("ns", action.getNamespace());
        assertEquals("2", action.getApiVersion());
        assertEquals("pay", action.getApiName());
        assertEquals(json.getJSONObject("action"), action.getObject());

        // createFromType takes the new name but keeps the source action's other fields, as the
        // apiName check shows.
        ElementAction copy = ElementAction.createFromType("again", action);
        assertEquals("again", copy.getName());
        assertEquals("pay", copy.getApiName());
    }

    @Test
    public void defaultsAndRejects() throws Exception {
        ElementAction action = ElementAction.parse(new JSONObject("{\"name\":\"n\",\"params\":\"not json\"}"));
        // With no host the default gateway host is used, and params that cannot be parsed give a
        // null object.
        assertEquals("http://mclient.alipay.com/gateway.do", action.getHost());
        assertNull(action.getParamsObject());
        assertTrue(action.isValidate());
        assertTrue(action.isFormSubmit());
        assertEquals("", action.getApiName());
        // An empty name, or no object under the key, makes parsing return null.
        assertNull(ElementAction.parse(new JSONObject("{\"name\":\"\"}")));
        assertNull(ElementAction.parseNested(new JSONObject("{}"), "action"));
    }
}
