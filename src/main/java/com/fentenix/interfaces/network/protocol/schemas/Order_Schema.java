/*
 * Reads one order object, with its nested fee object and pay-type array decoded through ABSIO's
 * static helpers. writeTo returns null because the schema is only read.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定单信息 (Body "OrderInfo"): the trade, its fee and the pay types it may be paid with.
 * Receive-only.
 */
public class Order_Schema extends ABSIO {
	public String TransID;
	public String AppName;
	public String WaresName;
	public Feeinfo_Schema Feeinfo;
	public Paytype_Schema[] PaytypeList;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		TransID = object.optString("TransID", null);
		AppName = object.optString("AppName", null);
		WaresName = object.optString("WaresName", null);
		// A missing Feeinfo leaves the field null, since optJSONObject gives null and decodeSchema
		// returns null for it.
		Feeinfo = (Feeinfo_Schema) decodeSchema(Feeinfo_Schema.class, object.optJSONObject("Feeinfo"));
		// A PaytypeList that is not an array throws JSONException out of readFrom. Fields set
		// above it keep their values.
		PaytypeList = (Paytype_Schema[]) decodeSchemaArray(Paytype_Schema.class, "PaytypeList", object);
	}
}
