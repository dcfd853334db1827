package com.baidu.android.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay state message handed to the caller's PayCallBack. toString() is that message, a JSON
 * object: {"statecode":0,"content":{"order_no":"...","notify":"..."}}; "content" is left out when
 * there is none, and so is each of its fields that is null.
 */
public class PayStateModle {

    private int statecode;

    private PayStateContent content;

    public void setStatecode(int statecode) {
        this.statecode = statecode;
    }

    public void setContent(PayStateContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        try {
            JSONObject state = new JSONObject();
            state.put("statecode", statecode);
            // Without content the message is only {"statecode":n}.
            if (content != null) {
                JSONObject c = new JSONObject();
                // put with a null value removes the key, which is how null fields drop out.
                c.put("order_no", content.order_no);
                c.put("notify", content.notify);
                state.put("content", c);
            }
            return state.toString();
        } catch (JSONException e) {
            // The keys are constants and the values are an int, Strings or an object, so this is
            // not expected to run. It rethrows unchecked because toString cannot declare
            // JSONException.
            throw new IllegalStateException(e);
        }
    }
}
