/*
 * Base for protocol responses. parse creates the given class reflectively, reads the common header
 * from the whole JSON object, then lets the subclass read its body from that same object.
 * getHeader, getStatus and getResult all return the same header.
 */
package com.fentenix.protocol.response;

import com.fentenix.protocol.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议应答
 *
 * 
 */
public abstract class ResponseBase {
	protected CommonParams header = new CommonParams();

	public final CommonParams getHeader() {
		return header;
	}

	public final CommonParams getStatus() {
		return header;
	}

	public final CommonParams getResult() {
		return header;
	}

	/**
	 * 解析包体
	 * 
	 * @param json body
	 */
	public abstract void parseBody(JSONObject json);

	public static ResponseBase parse(Class cls, JSONObject json) {
		ResponseBase rsp = null;
		if (json == null)
			return null;
		try {
			// cls needs an accessible no-argument constructor; otherwise parse returns null.
			rsp = (ResponseBase) cls.newInstance(); 
		} catch (IllegalAccessException | InstantiationException e) {
			return null;
		}
		try {
			rsp.header.parseJson(json);
			rsp.parseBody(json);
		}catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return rsp;
	}

}
