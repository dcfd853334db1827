/*
 * Describes one payment method sent by the server and holds the client's fixed payment tables.
 * readFrom fills the instance fields from one JSON entry, each only when its key is present. The
 * static constants follow two separate numbering schemes: PAY_ACCOUNT_* for payment methods and
 * PAY_CHANNEL_* for payment channels. The password flags are what reqPayPwd is compared against.
 * mPayInfoMap and both arrays are built from the account codes, and ALL_CHARGE_ACCOUNT_ARRAY is
 * ALL_PAY_ACCOUNT_ARRAY without PAY_ACCOUNT_ViRTUAL, in the same order.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式
 *
 */
public class Paytype_Schema extends ABSIO {
    public int PayType;
    public String PayTypeDesc;// 名称
    public int Discount;//折扣比例
    public int RechrRate;//充值比例
    public int IfSplit;// 是否可以分成
    public int Minpayfee;//最小支付值
    public int MaxPayFee; //最大支付值
    public int fastPayIndex = 0;
    /**
     * Starts at 0, which equals REQ_PAY_PWD, so an entry without IfCheckPwd leaves this matching
     * REQ_PAY_PWD.
     */
    public int reqPayPwd = 0;

   
    public static final int PAY_ACCOUNT_SHENZHOUFU = 1;//神州付
    public static final int PAY_ACCOUNT_DIANKA = 2;//点卡
    public static final int PAY_ACCOUNT_UPPAY = 4;//银联
    public static final int PAY_ACCOUNT_ViRTUAL = 5;//推荐有支付宝用户
    public static final int PAY_ACCOUNT_FASTPAY = 6;//快捷支付
    

    public static final int PAY_ACCOUNT_TENPAY = 402;//财付通
    public static final int PAY_ACCOUNT_WEIXIN_PAY = 403;//微信支付sdk

    public static final int PAY_ACCOUNT_ALIPAY = 401;//支付宝SDK支付
    
    public static final int PAY_ACCOUNT_ALIPAY_WAP = 501;//支付宝WAP支付
    public static final int PAY_ACCOUNT_TENPAY_WAP = 502;//财付通WAP支付
    
    
    public static final int PAY_ACCOUNT_MORE = -1;
       
    public static final int PAY_ACCOUNT_BAIDU = 16;//百度钱包
    public static final int PAY_ACCOUNT_MOBILE = 30;
    public static final int PAY_ACCOUNT_UNICOM = 31;
    public static final int PAY_ACCOUNT_TELCOM = 32;
   
    /**
     * Channel codes reuse account numbers with a different meaning: 1 is PAY_CHANNEL_ALIPAY but
     * also PAY_ACCOUNT_SHENZHOUFU, and 2 is PAY_CHANNEL_SHENZHOUFU but also PAY_ACCOUNT_DIANKA, so
     * a value must be read in the scheme it came from.
     */
    public static final int PAY_CHANNEL_ALIPAY = 1;
    public static final int PAY_CHANNEL_SHENZHOUFU = 2;
    public static final int PAY_CHANNEL_LIANDONG = 3;
    public static final int PAY_CHANNEL_HUAJIAN_LT = 4;
    public static final int PAY_CHANNEL_LIANDONG_DX = 5;
    public static final int PAY_CHANNEL_ZZF = 6;
    public static final int PAY_CHANNEL_YINGYONGDOU = 7;
    	 
    public static final int PAY_CHANNEL_DIANKA = 8;
    public static final int PAY_CHANNEL_TENPAY = 9;
    		
    public static final int PAY_CHANNEL_ONEKEY = 15;
    
    public static final int PAY_CHANNEL_ALIPAY_WAP = 20;
    public static final int PAY_CHANNEL_TENPAY_WAP = 21;
    
   
    public static final int PAY_CHANNEL_UPPAY = 22;
    
    public static final int PAY_CHANNEL_BAIDU = 26;//百度钱包
    public static final int PAY_CHANNEL_MOBILE = 30;
    public static final int PAY_CHANNEL_UNICOM = 31;
    public static final int PAY_CHANNEL_TELCOM = 32;
    public static final int PAY_CHANNEL_WEIXIN_WAP = 103;//微信WAP支付
    
    public static final int REQ_PAY_PWD = 0;//支付时需要密码
    public static final int UNREQ_PAY_PWD = 1;//支付时不需要密码
	
    /**
     * A raw map keyed by autoboxed Integer account codes, so get(401) finds the Alipay text while
     * get("401") or get(401L) returns null. Its seven keys match PAY_ACCOUNT_ALIPAY, SHENZHOUFU,
     * ViRTUAL, DIANKA, UPPAY, TENPAY and FASTPAY.
     */
    public static Map mPayInfoMap = new HashMap();
    static
    {
    	mPayInfoMap.put(401, "推荐支付宝用户");
        mPayInfoMap.put(1, " 移动/电信/联通话费充值卡");
        mPayInfoMap.put(5, "推荐有支付宝账户的用户使用");
        mPayInfoMap.put(2, " 盛大/久游/Q币等数十种游戏卡");
        mPayInfoMap.put(4, "各银行储蓄卡/信用卡");
        mPayInfoMap.put(402, "推荐财付通用户");
        mPayInfoMap.put(6,"安全快捷，支持各银行储蓄卡/信用卡");
    }
	
    /**
	 * 全部支付方式
	 */
	public static final int[] ALL_PAY_ACCOUNT_ARRAY = {
	    											PAY_ACCOUNT_ALIPAY,
	    											PAY_ACCOUNT_SHENZHOUFU,
	    											PAY_ACCOUNT_ViRTUAL,
	    											PAY_ACCOUNT_DIANKA,
	    											PAY_ACCOUNT_TENPAY,
	    											PAY_ACCOUNT_FASTPAY,
	    											PAY_ACCOUNT_UPPAY};
	/**
	 * 仅可充值方式
	 */
	public static final int[] ALL_CHARGE_ACCOUNT_ARRAY = {
	                                            PAY_ACCOUNT_ALIPAY,
	                                            PAY_ACCOUNT_SHENZHOUFU,
	                                            PAY_ACCOUNT_DIANKA,
	                                            PAY_ACCOUNT_TENPAY,
	                                            PAY_ACCOUNT_FASTPAY,
	                                            PAY_ACCOUNT_UPPAY};
	    
	@Override
	public JSONObject writeTo(JSONObject object) throws JSONException {
		if (null == object) {
			return null;
		}

		


		return null;
	}

	@Override
	public void readFrom(JSONObject object) throws JSONException {
		// 解析json报文
		if (null == object) {
			return;
		}

		if (object.has("PayType")) {
			// getInt throws JSONException when a present value can't be read as a number, which
			// ends readFrom with the later fields unread.
			this.PayType = object.getInt("PayType");
		}

		if (object.has("PayTypeDesc")) {
			this.PayTypeDesc = object.getString("PayTypeDesc");
		}
		if (object.has("Discount")) {
			this.Discount = object.getInt("Discount");
		}
		if (object.has("RechrRate")) {
			this.RechrRate = object.getInt("RechrRate");
		}
		if (object.has("IfSplit")) {
			this.IfSplit = object.getInt("IfSplit");
		}
		if (object.has("Minpayfee")) {
			this.Minpayfee = object.getInt("Minpayfee");
		}
		// The JSON key is spelled Maxpayfee, unlike the field MaxPayFee, so an entry that uses
		// MaxPayFee as its key leaves the field at 0.
		if (object.has("Maxpayfee")) {
			this.MaxPayFee = object.getInt("Maxpayfee");
		}
		if (object.has("IfCheckPwd")) {
			this.reqPayPwd = object.getInt("IfCheckPwd");
		}

	}

}
