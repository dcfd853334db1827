/*
 * Pairs a ResRequest with the caller's id, listener and delivery mode, and carries the outcome
 * that notifyResult sets to dispatchMessage; it is the waiter object stored in CacheManager's
 * sets.
 */
package com.baidu.android.pay.cache;

import org.apache.http.util.LangUtils;

public final class CacheRequest {
	
	CacheRequest(ResRequest resRequest, 
			int id, ResultListener listener, boolean mainThread){
		this.request = resRequest;
		this.id = id;
		this.listener = listener;
		this.mainThread = mainThread;
	}
	
	final ResRequest request;
	
	final int id;
	
	final ResultListener listener;
	
    final boolean mainThread;
    
    //存放处理结果
    Object result;

    /**
     * Equal only when request, id, mainThread and listener all match, so loading the same request
     * again with the same listener adds nothing to the waiter HashSet. A null argument or an
     * object of another type lands in the catch and returns false.
     */
    @Override
    public final boolean equals(Object another) {
    	if (this == another)
    		return true;

    	try {
    		CacheRequest a = (CacheRequest) another;
    		if (!LangUtils.equals(request, a.request))
    			return false;

    		if (id != a.id)
    			return false;
    		
    		if (mainThread != a.mainThread) {
    			return false;
    		}
    		if (!LangUtils.equals(listener, a.listener))
    			return false;

    		return true;
    	} catch (Exception exception) {
    		return false;
    	}
    }

    @Override
    public final int hashCode() {
    	// Hashes the same fields that equals compares, so equal instances hash alike.
    	int i = LangUtils.HASH_SEED;
    	i = LangUtils.hashCode(i, request);
    	i = LangUtils.hashCode(i, id);
    	i = LangUtils.hashCode(i, mainThread);
    	i = LangUtils.hashCode(i, listener);
    	return i;
    }
}
