/*
 * Serializes and parses the common protocol header that every request carries. writeTo copies
 * platform, device, terminal, customer, token, locale, version, SDK and app identifiers into the
 * outgoing JSON. readFrom copies the same-named keys of a response back into fields. PlatID,
 * DeviceType and Version are static, so a readFrom on any instance changes the values every later
 * header writes.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.AppContext;
import com.fentenix.utils.DeviceInfo;
import com.fentenix.utils.TerminalInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议头封装类
 */
public class ABSHeader extends ABSIO {

    /* 成功返回码 */
    public static final int SUCCESS = 0;
    /* 网络异常时返回码 */
    public static final int RETCODE_NETWORK_EXCEPTION = -1;

    /**
     * Static and shared by all headers; a readFrom on any instance overwrites it for all of them.
     */
    public static int PlatID = 10000; // 平台id
    public static int DeviceType = 100; // 设备类型
    public int OsType = 1; // 操作系统类型
    /**
     * Filled only by readFrom; writeTo sends TerminalInfo.getTerminalId() instead, so setting this
     * field does not change outgoing requests.
     */
    public String TerminalID = null;

    /**
     * writeTo sends DeviceInfo.getAcid() rather than this field; readFrom stores the server's
     * value here.
     */
    public String ACID = "999"; // 客户号
    public static String Version = "3.4.3"; // 版本
    public static String Version_SDK = "3.4.3";
    // 令牌
    public String TokenID = "";
    //返回码
    public int RetCode = -1;
    //错误信息
    public String ErrMsg = "";
    //国家
    public String mCountry = "CHN";
    //语言
    public String mLang = "CHS";
    //货币
    public String mCurrency = "RMB";

    public String SDKType_values = "1001";

    /**
     * Key names shared by writeTo and readFrom, so renaming one changes the format in both
     * directions.
     */
    public static String Plat_ID = "PlatID";
    public static String Cmd_ID = "CmdID";
    public static String Device_Type = "DeviceType";
    public static String Os_Type = "OsType";
    public static String Terminal_ID = "TerminalID";
    public static String AC_ID = "ACID";
    public static String VERSION = "Version";
    public static String VERSION_SDK = "Version_SDK";
    public static String Token_ID = "TokenID";
    public static String Ret_Code = "RetCode";
    public static String Err_Msg = "ErrMsg";
    public static String Country = "Country";//国家
    public static String Lang = "Lang";//语言
    public static String Currency = "Currency";//货币
    public static String SDKType_key = "SDKType";
    public static String APP_ID = "AppID";

    @Override
    public JSONObject writeTo(JSONObject jsonObj) throws JSONException {
        // A null object yields null instead of a new object.
        if (jsonObj == null)
            return null;
        jsonObj.put(Plat_ID, PlatID);
        jsonObj.put(Device_Type, DeviceType);
        jsonObj.put(Os_Type, OsType);
        jsonObj.put(Terminal_ID, TerminalInfo.getTerminalId());
        jsonObj.put(AC_ID, DeviceInfo.getAcid());

        // The token key is left out entirely while TokenID is empty, so the default empty string
        // never goes out.
        if (!TextUtils.isEmpty(TokenID))
            jsonObj.put(Token_ID, TokenID);
        jsonObj.put(Country, mCountry);
        jsonObj.put(Lang, mLang);
        jsonObj.put(Currency, mCurrency);
        jsonObj.put(VERSION, Version);
        jsonObj.put(VERSION_SDK, Version_SDK);
        jsonObj.put(SDKType_key, SDKType_values);//增加sdktype
        jsonObj.put(APP_ID, AppContext.getInstance().appId);//增加appid
        return jsonObj;
    }

    @Override
    public void readFrom(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null)
            return;
        // Each key is read only when present, and absent keys keep their current values. The casts
        // need numbers sent as JSON integers and text as strings; otherwise a ClassCastException
        // leaves this method.
        if (jsonObj.has(Plat_ID))
            PlatID = (Integer) jsonObj.get(Plat_ID);
        if (jsonObj.has(Device_Type))
            DeviceType = (Integer) jsonObj.get(Device_Type);
        if (jsonObj.has(Os_Type))
            OsType = (Integer) jsonObj.get(Os_Type);
        if (jsonObj.has(Terminal_ID))
            TerminalID = (String) jsonObj.get(Terminal_ID);
        if (jsonObj.has(AC_ID))
            ACID = (String) jsonObj.get(AC_ID);
        // Version is static, so a server value here becomes the version every later header sends;
        // Version_SDK, country, language, currency and TokenID are not read back.
        if (jsonObj.has(VERSION))
            Version = (String) jsonObj.get(VERSION);
        if (jsonObj.has(Ret_Code))
            RetCode = (Integer) jsonObj.get(Ret_Code);
        if (jsonObj.has(Err_Msg))
            ErrMsg = (String) jsonObj.get(Err_Msg);
    }

}
