/*
 * Background consumer of CacheManager.queue, taking entries in priority order. For a load entry, a
 * persisted request whose cached file still exists is served through the loader; otherwise the
 * request joins the shared download. A removal entry with no request cancels that listener's
 * waiters everywhere; one with a request removes them from that request only.
 */
package com.baidu.android.pay.cache;

import android.net.Uri;

import com.baidu.android.pay.util.LogUtil;

import java.io.File;

class DispatchThread extends Thread {

    DispatchThread(CacheManager manager) {
        this.manager = manager;
    }

    final CacheManager manager;

    @Override
    public void run() {
        // Runs at background priority so that disk and database work here does not compete with
        // the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        do {
            synchronized (manager) {
                // Only the thread recorded in dispatchThread may consume, so a second dispatcher dies
                // on its next pass.
                if (manager.dispatchThread != this) {
                    throw new IllegalStateException(
                            "multiple MainThreads in CacheManager");
                }
            }
            LogUtil.logd("before take");
            QueueEntry queueentry;
            queueentry = null;
            // An interrupt leaves the entry null and the loop simply takes again; the loop has no
            // exit.
            try {
                queueentry = (QueueEntry) manager.queue.take();
            } catch (InterruptedException interruptedexception) {
            }
            LogUtil.logd("after take");
            if (queueentry == null) {
                continue;
            }
            if (queueentry.isCacheRequest) {
                ResRequest request;
                // 判断是否需要持久
                if ((request = queueentry.cacheRequest.request).persist) {
                    File cacheFile;
                    // A cache hit runs the loader on this thread; the listener is then reached
                    // through the handler or directly, as recorded in the request.
                    if ((cacheFile = CacheTable.getCachedFile(manager.context,
                            manager, request)) != null && cacheFile.exists()) {
                        Uri uri = Uri.fromFile(cacheFile);
                        manager.loadFromLoader(queueentry.cacheRequest, uri);
                    } else {
                        manager.addPending(queueentry.cacheRequest);
                    }
                } else {
                    // 此时不需要从数据库中去查找是否有缓存了，直接去下载
                    manager.addPending(queueentry.cacheRequest);
                }
            } else if (queueentry.request == null) {
                manager.cancelRequests(queueentry.id, queueentry.listener,
                        queueentry.cancelRunning);
            } else {
                manager.removeRequest(queueentry.id, queueentry.request,
                        queueentry.listener, queueentry.cancelRunning);
            }
        } while (true);
    }
}
