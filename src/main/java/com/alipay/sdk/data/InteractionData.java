/*
 * Holds one exchange's HTTP headers, response text and response tag in mutable fields set and read
 * through accessors. reset clears only the text and tag and leaves the headers in place.
 */
package com.alipay.sdk.data;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class InteractionData {

	public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream;binary/octet-stream";

	private Header[] headers = null;
	private String responseText = null;
	private String responseTag = null;

	/**
	 * Stores the array reference as given, so later changes to that array show through getHeaders.
	 */
	public void setHeaders(Header[] hs) {
		this.headers = hs;
	}

	public Header[] getHeaders() {
		return this.headers;
	}

	/**
	 * Builds a new BasicHeader from each header's name and value in a raw ArrayList. It returns
	 * null, not an empty list, when headers is null or has length zero.
	 */
	public ArrayList cloneHeaders() {
		if (this.headers != null && this.headers.length != 0) {
			ArrayList hs = new ArrayList();
			for (Header h : this.headers) {
				hs.add(new BasicHeader(h.getName(), h.getValue()));
			}

			return hs;
		}
		return null;
	}

	public String getResponseText() {
		return this.responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public String getResponseTag() {
		return this.responseTag;
	}

	public void setResponseTag(String responseTag) {
		this.responseTag = responseTag;
	}

	public void reset() {
		this.responseTag = null;
		this.responseText = null;
	}
}
