/*
 * Receives each load's outcome, tagged with the caller's id: onSuccess with the loaded object, or
 * onError with a CacheException.
 */
package com.baidu.android.pay.cache;

import com.baidu.android.pay.cache.exception.CacheException;

public interface ResultListener {
	public void onSuccess(int id, ResRequest request, Object result);
	public void onError(int id, ResRequest request, CacheException cacheException);
}
