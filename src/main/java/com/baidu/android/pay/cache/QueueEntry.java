/*
 * One item in CacheManager's priority queue. Either it is a load wrapping a CacheRequest, with
 * isCacheRequest true, or it is a removal described by id, request, listener and cancelRunning.
 */
package com.baidu.android.pay.cache;

class QueueEntry {

    private final CacheManager owner;

    final CacheManager manager;

    final boolean isCacheRequest;
    
    /*
     * 持久API 对应的 CacheRequest , 
     * isCacheRequest 此时为 true
     * 
     * */
    CacheRequest cacheRequest;
    
    int id;

    ResRequest request;

    ResultListener listener;

 
    /*
     * 如果上一个请求正在进行，需要将其及时cancel
     */
    boolean cancelRunning;

    QueueEntry(CacheManager manager, boolean cacheRequest) {
        owner = manager;
        this.manager = manager;
        isCacheRequest = cacheRequest;
    }
}
