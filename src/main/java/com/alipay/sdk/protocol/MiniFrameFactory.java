package com.alipay.sdk.protocol;

import com.alipay.sdk.cons.MiniDefine;
import com.alipay.sdk.data.Response;
import com.alipay.sdk.exception.AppErrorException;
import com.alipay.sdk.exception.NetErrorException;

import org.json.JSONObject;

/**
 * Turns the answer of a mini-protocol frame into its result JSON and status.
 */
public class MiniFrameFactory {

    /**
     * Returns a new frame holding the response body parsed as JSON, or null when the frame already
     * holds its result and needs no conversion.
     */
    public FrameData convert(FrameData frameData) throws NetErrorException, AppErrorException {
        // Null means no conversion, so callers must go on with the frame they passed in.
        if (frameData.getResult() != null) {
            return null;
        }
        Response response = frameData.getResponse();
        // A gap at any level, from the response down to its body text, counts as a network
        // failure, not an app error.
        if (response == null || response.getData() == null || response.getData().getResponseText() == null) {
            throw new NetErrorException(MiniFrameFactory.class, "no response");
        }
        JSONObject result;
        try {
            result = new JSONObject(response.getData().getResponseText());
        } catch (Exception e) {
            throw new AppErrorException(MiniFrameFactory.class, "response is not json");
        }
        // The input frame is left untouched; the parsed result is held only by this copy.
        FrameData converted = new FrameData(frameData.getRequest(), response);
        converted.setResult(result);
        return converted;
    }

    /**
     * Takes the frame's status from its result's "status".
     */
    public void process(FrameData frameData) {
        // Call this only on a frame that holds a result, as convert returns; a missing "status"
        // sets null.
        frameData.setStatus(frameData.getResult().optString(MiniDefine.STATUS, null));
    }
}
