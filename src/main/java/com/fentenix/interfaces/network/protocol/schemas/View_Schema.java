/*
 * Holds the payment screen settings from a server response. readFrom copies the password, view and
 * registration fields when they are present. It also gathers the PayTypeShowe object into a map of
 * description strings, and the getters expose the results.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class View_Schema extends ABSIO
{  
	/**
	 * Keys are the JSON member names, so getPayTypeShowe must be given its key as a String, unlike
	 * the Integer keys of Paytype_Schema.mPayInfoMap.
	 */
	private Map payTypeShowes = new HashMap();
	private int reqPayPwd;
	private int payView;
	private int leadRegFlag;
	private String regInfo;
	private String smsCode;
	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException
	{
		if (null == object)
		{
			return null;
		}
		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException
	{
		// 解析json报文
		if (null == object)
		{
			return;
		}

		// 充值时是否需要密码
		if (object.has("ReqPayPwd"))
		{
			this.reqPayPwd = object.getInt("ReqPayPwd");
		}
		// 支付界面是否加载
		if (object.has("PayView"))
		{
			this.payView = object.getInt("PayView");
		}
		// 支持支付方式描述字符串
		if (object.has("PayTypeShowe"))
		{
			JSONObject json_list = object.getJSONObject("PayTypeShowe");
			Iterator iter = json_list.keys(); 
           
			// Entries are added to the existing map without clearing it, so keys from an earlier
			// read stay and a repeated key takes the newest text.
			while(iter.hasNext())
			{
				String playtypekey = ((String) iter.next()).toString();
				String payTypeShower = (json_list.getString(playtypekey));
				payTypeShowes.put(playtypekey, payTypeShower);
			}
		}
		if (object.has("LeadRegFlag"))
		{
			this.leadRegFlag = object.getInt("LeadRegFlag");
		}
		if (object.has("RegInfo"))
		{
			this.regInfo = object.getString("RegInfo");
		}
		if (object.has("SmsCode"))
		{
			this.smsCode = object.getString("SmsCode");
		}

	}
	
	public String getPayTypeShowe(String num)
	{
		return ((String) payTypeShowes.get(num)).toString();
	}

	public Map getPayTypeShowes()
	{
		// Returns the live map, so changes a caller makes show up in this instance.
		return payTypeShowes;
	}

	public int getReqPayPwd()
	{
		return reqPayPwd;
	}

	public int getPayView()
	{
		return payView;
	}

	public int getLeadRegFlag()
	{
		return leadRegFlag;
	}

	public String getRegInfo()
	{
		return regInfo;
	}

	public String getSmsCode()
	{
		return smsCode;
	}
}
