/*
 * Mutable carrier passed between protocol steps, holding a request, its response, a parsed JSON
 * result and an integer status.
 */
package com.alipay.sdk.protocol;

import com.alipay.sdk.data.Request;
import com.alipay.sdk.data.Response;

import org.json.JSONObject;

public class FrameData {
    private Request request;
    private Response response;
    private JSONObject result;
    private int status;

    public FrameData() {
    }

    public FrameData(Request request, Response response) {
        this.request = request;
        this.response = response;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Request getRequest() {
        return this.request;
    }

    public Response getResponse() {
        return this.response;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * The status arrives as text: "200" stores 200, while null, "abc" or an out-of-range value
     * such as "3000000000" throws inside valueOf and stores 0.
     */
    public void setStatus(String status) {
        try {
            this.status = Integer.valueOf(status).intValue();
        } catch (Exception e) {
            this.status = 0;
        }
    }

    public JSONObject getResult() {
        return this.result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    /**
     * Status is left unchanged, so a reused instance keeps its last status until setStatus is
     * called again.
     */
    public void reset() {
        this.request = null;
        this.response = null;
        this.result = null;
    }
}
