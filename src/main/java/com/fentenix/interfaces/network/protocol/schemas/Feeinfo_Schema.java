/*
 * Reads the three fee keys of one object, and writeTo returns null because the schema is only
 * read.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费信息: the fee of the order, Price in fen. Receive-only.
 */
public class Feeinfo_Schema extends ABSIO {
	public String FeeID;
	public int Price;
	public String FeeTip;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		// A null object leaves FeeID and FeeTip null and Price 0.
		if (null == object) {
			return;
		}
		FeeID = object.optString("FeeID", null);
		// optInt gives 0 for a missing or non-numeric Price, so an absent price reads the same as
		// 0 fen.
		Price = object.optInt("Price");
		FeeTip = object.optString("FeeTip", null);
	}
}
