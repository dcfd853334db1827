package com.baidu.android.pay.cache;

/**
 * HTTP method of a ResRequest. GET puts the parameters in the query string, POST in the body.
 */
public enum ResMethod {
	/**
	 * The names are lower case, so name() gives "get" and "post".
	 */
	get, post
}
