/*
 * Names each pool thread "CacheTask #n", counting from 1; the atomic counter gives distinct
 * numbers when threads are created concurrently.
 */
package com.baidu.android.pay.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** 
 * 缓存任务的线程工厂
 */
class CacheThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger(1);

	public Thread newThread(Runnable r) {
		return new Thread(r, "CacheTask #" + threadCount.getAndIncrement());
	}
}
