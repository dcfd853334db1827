package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息 (Body "AccountInfo"): the user's account at the pay server, its resources (balance,
 * bound cards) and the charge types it may use. Receive-only.
 */
public class Account_Schema extends ABSIO {
	public String LoginName;
	public String AccountID;
	/** "R", "Q" or "T" (the user states SDKMain names). */
	public String AccountType;
	public String AStatus;
	public String tips;
	/** 免密额度 */
	public int NoPwdLimit;
	public Resource_Schema[] ResrcList;
	public Paytype_Schema[] RechrTypeList;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		if (null == object) {
			return;
		}
		LoginName = object.optString("LoginName", null);
		AccountID = object.optString("AccountID", null);
		AccountType = object.optString("AccountType", null);
		AStatus = object.optString("AStatus", null);
		// The field is tips but the key is Tips.
		tips = object.optString("Tips", null);
		// optInt gives 0 when NoPwdLimit is missing or not a number, so 0 reads the same as no
		// limit sent.
		NoPwdLimit = object.optInt("NoPwdLimit");
		// A non-object array element throws, leaving both arrays after it null.
		ResrcList = (Resource_Schema[]) decodeSchemaArray(Resource_Schema.class, "ResrcList", object);
		RechrTypeList = (Paytype_Schema[]) decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", object);
	}
}
