/*
 * Header fields shared by requests and responses. fillParams writes them into a JSON object under
 * the *_KEY names. parseJson reads back only the keys present and leaves the other fields
 * unchanged. platId, deviceType and version are static, so a parsed response carrying those keys
 * changes them for every later request in the process.
 */
package com.fentenix.protocol;

import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.TerminalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 消息头 
 * 
 *
 */
public final class CommonParams extends JsonFieldParser {
	public static int platId = 10000;
	public int cmdId = 0;
	public static int deviceType = 100;
	public int osType = 1;
	public String terminalId = null;
	public String acId = "999";
	public static String version = "PAYSDK_3.3.2_Android";
	public String tokenId = "";
	public int code = -1;
	public String message = "";
	public String country = "CHN";
	public String lang = "CHS";
	public String currency = "RMB";

	public static String PLAT_ID_KEY = "PlatID";
	public static String CMD_ID_KEY = "CmdID";
	public static String DEVICE_TYPE_KEY = "DeviceType";
	public static String OS_TYPE_KEY = "OsType";
	public static String TERMINAL_ID_KEY = "TerminalID";
	public static String AC_ID_KEY = "ACID";
	public static String VERSION_KEY = "Version";
	public static String TOKEN_ID_KEY = "TokenID";
	public static String RET_CODE_KEY = "RetCode";
	public static String ERR_MSG_KEY = "ErrMsg";
	public static String COUNTRY_KEY = "Country";
	public static String LANG_KEY = "Lang";
	public static String CURRENCY_KEY = "Currency";

	@Override
	public final void parseJson(JSONObject json) throws JSONException {
		if (json == null)
			return;
		// Each value is cast to the field's type; any other JSON type throws ClassCastException
		// after the earlier fields have been set.
		if (json.has(PLAT_ID_KEY))
			platId = (Integer) json.get(PLAT_ID_KEY);
		if (json.has(CMD_ID_KEY))
			cmdId = (Integer) json.get(CMD_ID_KEY);
		if (json.has(DEVICE_TYPE_KEY))
			deviceType = (Integer) json.get(DEVICE_TYPE_KEY);
		if (json.has(OS_TYPE_KEY))
			osType = (Integer) json.get(OS_TYPE_KEY);
		if (json.has(TERMINAL_ID_KEY))
			terminalId = (String) json.get(TERMINAL_ID_KEY);
		if (json.has(AC_ID_KEY))
			acId = (String) json.get(AC_ID_KEY);
		if (json.has(VERSION_KEY))
			version = (String) json.get(VERSION_KEY);
		if (json.has(TOKEN_ID_KEY))
			tokenId = (String) json.get(TOKEN_ID_KEY);
		if (json.has(RET_CODE_KEY))
			code = (Integer) json.get(RET_CODE_KEY);
		if (json.has(ERR_MSG_KEY))
			message = (String) json.get(ERR_MSG_KEY);
		// Read after ErrMsg, so "ErrorMsg" wins when both are present; getString turns a
		// non-string value into text.
		if (json.has("ErrorMsg"))
			message = json.getString("ErrorMsg");
	}

	public final JSONObject fillParams(JSONObject json) throws JSONException {
		if (json == null)
			return null;
		json.put(PLAT_ID_KEY, platId);
		json.put(CMD_ID_KEY, cmdId);
		json.put(DEVICE_TYPE_KEY, deviceType);
		json.put(OS_TYPE_KEY, osType);
		// The terminal and ACID values come from TerminalInfo and DeviceInfo, not from terminalId
		// and acId, which only parseJson fills.
		json.put(TERMINAL_ID_KEY, TerminalInfo.getTerminalId());
		json.put(AC_ID_KEY, DeviceInfo.getAcid());
		json.put(VERSION_KEY, version);
		json.put(TOKEN_ID_KEY, tokenId);
		json.put(RET_CODE_KEY, code);
		json.put(ERR_MSG_KEY, message);
		// Country, Lang and Currency are sent but never read back by parseJson.
		json.put(COUNTRY_KEY, country);
		json.put(LANG_KEY, lang);
		json.put(CURRENCY_KEY, currency);
		return json;
	}
}
