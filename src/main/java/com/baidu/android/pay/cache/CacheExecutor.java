/*
 * Runs download tasks on a shared thread pool whose waiting queue orders them by resource type,
 * with lower priority numbers taken first.
 */
package com.baidu.android.pay.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 
 * 下载文件的线程调度器
 */
public class CacheExecutor {

	private static final ThreadFactory threadFactory;

	// 资源类型对应的优先级，值越小越先执行
	static final HashMap typePriority;
	static {
		typePriority = new HashMap();        
		typePriority.put(ResType.api, 0);
		typePriority.put(ResType.raw, 1);
		typePriority.put(ResType.image, 2);
		typePriority.put(ResType.unknow, 3);
		// This puts untyped tasks level with api tasks.
		typePriority.put(null, 0); // 未指定类型
	}

	private static final Comparator priorityComparator; 
	static {
		priorityComparator = new TaskPriorityComparator();
	}

	/**
	 * Built from priorityComparator, so the static block setting it must come earlier in the file;
	 * 10 is only the starting capacity.
	 */
	private static final BlockingQueue taskQueue = 
		new PriorityBlockingQueue(10, priorityComparator);

	static {
		threadFactory = new CacheThreadFactory();
	}

  /**
   * A PriorityBlockingQueue never reports full, so extra tasks wait in the queue and the pool
   * keeps to its five core threads.
   */
  private static final ThreadPoolExecutor executor =
        new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, 
                taskQueue, threadFactory);
  
  static void execute(DownloadFuture task){
      executor.execute(task);
  }

}
