/*
 * Orders queued DownloadFuture tasks by the typePriority value of each request's resource type;
 * any other pair compares as equal.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;

/** 
 * 缓存任务的优先级协议
 */
class TaskPriorityComparator implements Comparator {

	/**
	 * 按资源类型的优先级比较两个任务，优先级值小的排在前面。
	 */
	public int compareTasks(Runnable task1, Runnable task2) {

	    if (task1 instanceof DownloadFuture 
	            && task2 instanceof DownloadFuture) {
		    
		    DownloadRunnable runnable1 = ((DownloadFuture) task1).getTask();
		    DownloadRunnable runnable2 = ((DownloadFuture) task2).getTask();
		    
		    // Example: api (0) against image (2) gives -2, so the api task leaves the queue first.
		    return ((Integer) CacheExecutor.typePriority.get(runnable1.request.resType)).intValue() 
		        - ((Integer) CacheExecutor.typePriority.get(runnable2.request.resType)).intValue();
		}

		return 0;
	}

	public int compare(Object o1, Object o2) {
		return compareTasks((Runnable) o1, (Runnable) o2);
	}

}
