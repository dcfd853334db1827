/*
 * Performs one network download for a ResRequest and reports the outcome to CacheManager. A
 * non-empty file goes to onFile, a timeout to onTimeout, and anything else to onMiss; without a
 * network it goes to onError with code -8. It runs through its own DownloadFuture via
 * CacheExecutor, and cancel(true) interrupts the run if it has started.
 */
package com.baidu.android.pay.cache;

import android.content.Context;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;

import java.io.File;

public class DownloadRunnable implements Runnable {
	
	protected DownloadRunnable(Context context, CacheManager manager, ResRequest request) {
		if (context == null || manager == null || request == null) {
			throw new IllegalArgumentException();
		}

		this.context = context;
		this.manager = manager;
		this.request = request;
		future = new DownloadFuture(this, null);
	}

	void cancel() {
		future.cancel(true);
	}

	@Override
	public void run() {
		if(NetworkUtil.isNetworkAvailable(context)){
			String cacheKey = Helpers.buildUrl(context, manager, request);
			Downloader downloader = new Downloader(context);
			DownloadResult result = downloader.download(request, cacheKey);
			File file = result.file;
			
			// A missing or zero-length file counts as a miss, unless the download timed out.
			if ((file != null && file.exists() && file.length() > 0)) {
				manager.onFile(request, file);
			} else if(result.timedOut) {
				manager.onTimeout(request);
			} else {
				// 测试缓存失败原因 
	             LogUtil.d("cachefile doesn't exists");  
				manager.onMiss(request);
			}
		}else {
			CacheException cacheException = new CacheException(-8,"network is not available", null);
			manager.onError(request, cacheException);
		}
	}
	
    final ResRequest request;

	private final CacheManager manager;

	private final Context context;

	private final DownloadFuture future;

	protected void submit() {
		CacheExecutor.execute(future);
	}

}
