package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户资源: type 10 is the balance (fen, as an integer string), type 20 the bound bank cards
 * ("bindid,bankname,cardtype,lastno[,ifentrustpay]&..."). Receive-only.
 */
public class Resource_Schema extends ABSIO {
	public int ResrcType;
	public String ResrcInfo;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		// optInt gives 0 when the key is missing or not a number, and 0 matches neither type 10
		// nor type 20.
		ResrcType = object.optInt("ResrcType");
		// Null when absent, so check it before parsing the balance or the card list.
		ResrcInfo = object.optString("ResrcInfo", null);
	}
}
