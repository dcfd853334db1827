/*
 * Base for protocol requests. build fills a new JSON object with the header and lets the subclass
 * add its payload. It then serialises the result and wraps the text under "data", encrypting it
 * first when a cryptor is set. Subclasses set header.cmdId in their constructors.
 */
package com.fentenix.protocol.request;

import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.protocol.CommonParams;
import com.fentenix.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 协议请求
 *
 */
public abstract class PayRequest {
	private final String tag = PayRequest.class.getSimpleName();
	protected CommonParams header = new CommonParams();
	Cryptor cryptor = new ABSCryptor();
	String bodyKey = "Body";
	public final void setTokenId(String tokenId) {
		header.tokenId = tokenId;
	}

	/**
	 * Same as setTokenId.
	 */
	public final void setToken(String token) {
		setTokenId(token);
	}

	/** The request as sent: see build(). */
	public final String getRequestData() {
		return build();
	}
	
	/**
	 * 创建包体
	 * 
	 * @param json header
	 * @return body  or data and encryptKey
	 */
	protected abstract JSONObject buildPayload(JSONObject json);
	
	public final String build(){
		try{
			// buildPayload receives the filled header object; if it returns null, toString throws,
			// the throw is caught below, and build returns null.
			JSONObject data = buildPayload(header.fillParams(new JSONObject(
					)));
			String base =data.toString();
			Logger.debug("req:src length " + base.length());
			if (base!=null&&base.length() > 0) {

				if (cryptor != null) {

					// "data" takes the map's AES_DATA entry. "encryptkey" joins RSAConfig's
					// protocol version, getPublicKeyNum(5) and the RSA_DATA entry, in that order.
					Map<String, String> rd = cryptor.encrypt(base);

					JSONObject cipher = new JSONObject();
					cipher.put("data", rd.get("AES_DATA"));
					cipher.put("encryptkey", RSAConfig.instance().getProtocolVer()+RSAConfig.instance().getPublicKeyNum(5)+rd.get("RSA_DATA"));
					base = cipher.toString();
				} else {

					// Without a cryptor, the plain JSON text is nested as a string under "data".
					JSONObject cipher = new JSONObject();
					cipher.put("data", base);
					base = cipher.toString();
				}
				return base;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return null;
	}
}
