/*
 * Orders queue entries by the value that CacheManager.priorities maps to each request's resType.
 * PriorityBlockingQueue takes the smallest value first. Removal entries without a request count as
 * 0, and every resType in use must have an entry in the map.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;

class RequestComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareRequests((QueueEntry) o1, (QueueEntry) o2);
    }

    public int compareRequests(QueueEntry lhs, QueueEntry rhs) {
        ResRequest rm = lhs.isCacheRequest ?
                lhs.cacheRequest.request : lhs.request;
        ResRequest rs = rhs.isCacheRequest ?
                rhs.cacheRequest.request : rhs.request;
        int lp = rm == null ? 0 : ((Integer) CacheManager.priorities
                .get(rm.resType)).intValue();
        int rp = rs == null ? 0 : ((Integer) CacheManager.priorities
                .get(rs.resType)).intValue();
        return lp - rp;
    }
}
