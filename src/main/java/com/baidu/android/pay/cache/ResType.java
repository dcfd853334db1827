package com.baidu.android.pay.cache;

/**
 * Kind of resource a ResRequest fetches. It picks the loader branch, the queue priority and the
 * prefix of the downloaded file's name.
 */
public enum ResType {
	/**
	 * Reordering these changes ordinal() and the natural order of the constants.
	 */
	api, raw, image, unknow
}
