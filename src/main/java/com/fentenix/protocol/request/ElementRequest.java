/*
 * Request with command 801 that adds a Body holding the page id and, when elements were given, an
 * ElementList of name and value pairs.
 */
package com.fentenix.protocol.request;

import android.text.TextUtils;

import com.fentenix.protocol.element.CardEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ElementRequest extends PayRequest{
	String pageId;
	CardEntity[] elements = null;	
	
	public ElementRequest(String pageID, CardEntity[] eles) {
		header.cmdId = 801;
		pageId = pageID;
		elements = eles;
	}

	@Override
	protected final JSONObject buildPayload(JSONObject json) {
		if(json == null) return null;
		JSONObject body = new JSONObject();
		try {
			body.put("PageID", pageId);
			JSONArray eArray = new JSONArray();
			// With null or empty elements, Body holds only PageID; if every element is filtered
			// out, ElementList is an empty array.
			if(elements!=null && elements.length!=0){
				// only elements with both a name and a value are sent
				for(CardEntity each:elements){
					if(!TextUtils.isEmpty(each.name)&&!TextUtils.isEmpty(each.value))
					eArray.put(each.toJson(new JSONObject()));
				}
				body.put("ElementList", eArray);
			}
			// bodyKey is "Body". A JSONException is printed, and the header-only json is returned
			// without Body.
			json.put(bodyKey, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
}
