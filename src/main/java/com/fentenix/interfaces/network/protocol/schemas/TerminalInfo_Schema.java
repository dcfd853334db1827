/*
 * Adds the device's terminal details to an outgoing request. writeTo builds a nested object from
 * AppContext values and ABSHeader.Version, stores it under "TInfo" in the object it is given, and
 * returns that same object.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.AppContext;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户终端信息
 * 
 */
public class TerminalInfo_Schema extends ABSIO {

	public String IMSI;
	public String IMEI;
	public String AndroidID;
	public String MacID;
	public String NetType;
	public String Model;
	public String OsVersion;
	public String AppVersion;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		if (null == object) {
			// With no target object nothing is built.
			return null;
		}

		AppContext appContext = AppContext.getInstance();

		JSONObject jstermInfo = new JSONObject();
		// JSONObject.put removes a key whose value is null, so any detail AppContext can't supply
		// is left out of TInfo.
		jstermInfo.put("IMSI", AppContext.getImsi());
		jstermInfo.put("IMEI", appContext.getImei());
		jstermInfo.put("AndroidID", appContext.getAndroidId());
		jstermInfo.put("MacID", appContext.getMacId());
		jstermInfo.put("NetType", AppContext.getNetType());
		jstermInfo.put("Model", appContext.getModel());
		jstermInfo.put("OsVersion", appContext.getOsVersion());
		jstermInfo.put("AppVersion", ABSHeader.Version);
		object.put("TInfo", jstermInfo);
		return object;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
	}
}
