/*
 * Response with command 8803 that reads the PageID from "Body".
 */
package com.fentenix.protocol.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultResponse extends ResponseBase implements Serializable,
		Cloneable {
	String pageId;

	public PayResultResponse() {
		header.cmdId = 8803;
	}

	@Override
	public final void parseBody(JSONObject json) {
		if (json == null)
			return;
		if (json.has("Body") == false)
			return;
		JSONObject jsonBody = null;
		try {
			jsonBody = json.getJSONObject("Body");
			if (jsonBody == null)
				return;
			// getString throws when PageID is missing; the exception is printed and pageId stays
			// null.
			pageId = jsonBody.getString("PageID");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public final String getPageId() {
		return this.pageId;
	}

}
