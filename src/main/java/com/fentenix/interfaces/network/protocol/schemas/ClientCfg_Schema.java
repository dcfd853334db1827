/*
 * Parses the server's client configuration message into public fields: readFrom copies each
 * recognised JSON key into its field and skips absent keys, so a field stays null or 0 until a
 * message carrying it has been read.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端系统配置信息
 *
 */
public class ClientCfg_Schema extends ABSIO {
	
	public String serviceUrl;  //客服界面
	public String agreenUrl;    //协议界面
	public String bankListUrl; //银行名单链接
	public long cfgVersion;  //版本号
	public String serviceTel;  //客服电话
	public String rech;
	public String bankRech;
	public String mobiCfg;   //移动支付的配置  
	public String gameCfg;
    public String payhub_title;
    public String unit;

	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		// 解析json报文
		if (null == object) {
			// A null message leaves every field unchanged.
			return;
		}

		// 服务地址URL
		if (object.has("SerUrl")) {
			// A key missing from a later message keeps what an earlier readFrom on this instance
			// stored, so reusing an instance mixes old and new values.
			this.serviceUrl = object.getString("SerUrl");
		}
		// 用户协议地址URL
		if (object.has("AgrUrl")) {
			this.agreenUrl = object.getString("AgrUrl");
		}


		// 银行名单链接
		if (object.has("BankUrl")) {
			this.bankListUrl = object.getString("BankUrl");
		}


		if (object.has("CfgVersion")) {
			// getLong throws JSONException if CfgVersion can't be read as a number, and readFrom
			// then stops before the keys after it are copied.
			this.cfgVersion = object.getLong("CfgVersion");
		}


		if (object.has("SerTel")) {
			this.serviceTel = object.getString("SerTel");
		}

		if (object.has("Rech")) {
			this.rech = object.getString("Rech");
		}


		if (object.has("BankRech")) {
			this.bankRech = object.getString("BankRech");
		}


		if (object.has("MobiCfg")) {
			this.mobiCfg = object.getString("MobiCfg");
		}

		if (object.has("GameCfg")) {
			this.gameCfg = object.getString("GameCfg");
		}
		if (object.has("PayhubTitle")) {
			this.payhub_title = object.getString("PayhubTitle");
		}
		if (object.has("Unit")) {
			this.unit = object.getString("Unit");
		}
	}

}
