/*
 * Response with command 8801 that reads the page id, the element list and the list of element
 * names out of "Body". Keys that are absent leave their fields null.
 */
package com.fentenix.protocol.response;

import com.fentenix.protocol.JsonFieldParser;
import com.fentenix.protocol.element.CardEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo extends ResponseBase implements Serializable, Cloneable {
	
	
	public PageInfo() {
		header.cmdId = 8801;
	}
	
	public String pageId;
	public CardEntity[] elements = null;
	public ArrayList elementNames= null;

	@Override
	public final void parseBody(JSONObject json) {
		if (json == null)
			return;
		if (json.has("Body") == false)
			return;
		JSONObject jsonBody = null;
		try {
			jsonBody = json.getJSONObject("Body");
			if (jsonBody == null)
				return;
			if (jsonBody.has("PageID"))
				pageId = jsonBody.getString("PageID");
			if (jsonBody.has("ElementList")) {
				elements = (CardEntity[])JsonFieldParser.parseArray(CardEntity.class,"ElementList",jsonBody);
			}
			if (jsonBody.has("ElementNameList")) {
				JSONArray eArray = jsonBody.getJSONArray("ElementNameList");
				elementNames= new ArrayList();
				for(int i=0;i<eArray.length();i++){
					// Each entry is stored as its toString text, so numbers become strings.
					elementNames.add(eArray.get(i).toString());
				}
			}
			
		} catch (JSONException e) {
			// Parsing stops at the failing key, and fields already set keep their values.
			e.printStackTrace();
		}

	}
	
	public final ArrayList getElementNames(){
		return elementNames;
	}
	public final CardEntity[] getElements(){
		return elements;
	}

	/** The names of the fields the page asks for; empty when the page asks for none. */
	public final ArrayList getTypes(){
		// When there are no names, each call returns a new empty list that is not stored, so
		// anything added to it is lost.
		return elementNames != null ? elementNames : new ArrayList();
	}
	/**
	 * getElements, getCardInfos and getCardEntities all return the same array.
	 */
	public final CardEntity[] getCardInfos(){
		return elements;
	}
	public final CardEntity[] getCardEntities(){
		return elements;
	}


}
