/*
 * Request with command 803 that sends only the common header; buildPayload adds nothing.
 */
package com.fentenix.protocol.request;

import org.json.JSONObject;

public final class OneClickRequestC extends PayRequest{

	public OneClickRequestC() {
		header.cmdId = 803;
	}
	
	@Override
	protected final JSONObject buildPayload(JSONObject json) {
		return json;
	}
}
