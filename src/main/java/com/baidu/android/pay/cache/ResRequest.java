/*
 * Describes one resource to fetch: url, type, method, post params, auth level and cache policy,
 * all set through chained setters. setExpires turns its sentinel values into a lifetime in
 * milliseconds, which CacheTable adds to a row's update time.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.util.LogUtil;

import java.util.List;

import org.apache.http.util.LangUtils;

public class ResRequest {
	/**
	 * setExpires keeps this value unchanged, and CacheTable treats it as never expiring.
	 */
	public static final long PERMANENT_CACHE = -2;
	/**
	 * 3 × 60 × 60 × 1000 = 10,800,000 ms.
	 */
	private static final long THREE_HOURS = 3 * 60 * 60 * 1000;
	/**
	 * 3 × 24 × 3600 × 1000 = 259,200,000 ms; the long literal keeps the product in long
	 * arithmetic.
	 */
	private static final long THREE_DAYS = 3L * 24 * 3600 * 1000;
	public String url;
	public long expires;
	public boolean persist;
	public boolean useCache;
	public List postParams;
	public List extras;
	public boolean forceRefresh;
	public ResType resType;
	public ResMethod method;
	
	public int encode = 0;

	public Object tag;

	public int authLevel;


	public ResRequest(ResType resType, String url) {
		this.resType = resType;
		this.url = url;
		// resType is set first because setExpires uses it to choose the default lifetime.
		setExpires(EXPIRES_DEFAULT);
		useCache = true;
		method = ResMethod.get;
		authLevel = 1;
		forceRefresh = false;
		persist = false;
	}
	
	public ResRequest setAuthLevel(int authLevel){
		this.authLevel = authLevel;
		return this;
	}
	
	/**
	 * EXPIRES_DEFAULT gives 259,200,000 ms for api and image and 10,800,000 ms otherwise.
	 * EXPIRES_NONE gives 0, so a stored copy counts as expired on the next lookup whenever a
	 * network is available. Any other value is kept as given.
	 */
	public ResRequest setExpires(long expires){
		if(expires == EXPIRES_DEFAULT){
			if(resType == ResType.api){
				this.expires = THREE_DAYS;
			}else if(resType == ResType.image){
				this.expires = THREE_DAYS;
			}else{
				//default 
				this.expires = THREE_HOURS;
			}
		}else if(expires == EXPIRES_NONE){
			//need request every time
			this.expires = 0l;
		}else{
			this.expires = expires;
		}
		
		return this;
	}

	public ResRequest setPersist(boolean persist) {
		this.persist = persist;
		return this;
	}

	public ResRequest setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}

	/**
	 * @param postParams
	 *            the postParams to set
	 */
	public ResRequest setPostParams(List postParams) {
		this.postParams = postParams;
		return this;
	}

	/**
	 * @param method
	 *            the method to set
	 */
	public ResRequest setMethod(ResMethod method) {
		this.method = method;
		return this;
	}

	public ResRequest setEncode(int encode) {
		LogUtil.errord("setEncode encode="+encode);
		this.encode = encode;
		return this;
	}

	

	/**
	 * Starts from the identity hash and equals is not overridden, so CacheManager's maps match a
	 * request only by identity. Fields must not change while a request is pending, or its hash
	 * changes under the map.
	 */
	@Override
	public int hashCode() {
		int i = super.hashCode();
		i = LangUtils.hashCode(i, resType);
		i = LangUtils.hashCode(i, method);
		i = LangUtils.hashCode(i, url);
		i = LangUtils.hashCode(i, authLevel);
		i = LangUtils.hashCode(i, Long.valueOf(expires));
		i = LangUtils.hashCode(i, postParams);
		return i;
	}

	public static final int EXPIRES_DEFAULT = -1;
	
	public static final int EXPIRES_NONE = -3;
}
