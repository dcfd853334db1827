/*
 * Wraps a DownloadRunnable in a FutureTask with a null result and keeps the runnable so getTask
 * can return it.
 */
package com.baidu.android.pay.cache;

import java.util.concurrent.FutureTask;

public class DownloadFuture extends FutureTask{

	DownloadFuture(DownloadRunnable runnable, Object result) {
		super(runnable, result);
		task = runnable;
	}

	DownloadRunnable getTask(){
		return task;
	}
	
	private final DownloadRunnable task;
}
