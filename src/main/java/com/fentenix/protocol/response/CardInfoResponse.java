/*
 * Response with command 8802 whose parseBody reads nothing; only the header fields filled by
 * ResponseBase.parse carry data.
 */
package com.fentenix.protocol.response;

import java.io.Serializable;

import org.json.JSONObject;

public class CardInfoResponse extends ResponseBase implements Serializable,
		Cloneable {
	
	public CardInfoResponse() {
		header.cmdId = 8802;
	}
	
	
	@Override
	public final void parseBody(JSONObject json) {
		if (json == null)
			return;
	}

}
