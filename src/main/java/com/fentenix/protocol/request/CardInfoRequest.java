/*
 * Request with command 802 that sends only the common header; buildPayload returns the header
 * object unchanged.
 */
package com.fentenix.protocol.request;

import org.json.JSONObject;

public final class CardInfoRequest extends PayRequest{ 
	
	public CardInfoRequest() {
		header.cmdId = 802;
	}
	
	@Override
	protected final JSONObject buildPayload(JSONObject json) {
		return json;
	}
	
}
