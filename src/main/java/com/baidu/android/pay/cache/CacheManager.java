/*
 * Coordinates loading of resources by URL, using a single shared manager. load checks the URL.
 * http, https and ftp requests go into a priority queue that one DispatchThread consumes; other
 * schemes go straight to the ResourceLoader on the calling thread. The dispatch thread either
 * serves a persisted cached file or adds the request as a waiter in pendingRequests. All waiters
 * for the same ResRequest share one DownloadRunnable, held in runningTasks. When a download
 * reports back, finish clears both maps and passes the same result to every waiter. notifyResult
 * turns it into an error or a success and delivers it through MainHandler or directly.
 */
package com.baidu.android.pay.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pay.cache.exception.CacheException;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class CacheManager {
    /**
     * Holds QueueEntry objects, both loads and removals, ordered by RequestComparator; only the
     * dispatch thread takes from it.
     */
    final PriorityBlockingQueue queue;

    /**
     * Maps each ResRequest to a HashSet of waiting CacheRequests; every change happens while
     * holding the lock on this manager.
     */
    private final ConcurrentHashMap pendingRequests;

    /**
     * Maps each ResRequest to its single DownloadRunnable, so a second load of the same request
     * joins the running download instead of starting another.
     */
    private final ConcurrentHashMap runningTasks;

    private static final Comparator comparator = new RequestComparator();

    final Context context;
    private static CacheManager instance;

    private ResourceListener listener;

    private ResourceLoader loader;

    private CacheManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "Context is null,to get the CacheManager,Context is necessary");
        }
        this.context = context;
        queue = new PriorityBlockingQueue(10, comparator);
        runningTasks = new ConcurrentHashMap();
        pendingRequests = new ConcurrentHashMap();
    }

    /**
     * Only the first caller's context is kept; contexts passed in later calls are ignored.
     */
    public static CacheManager getInstance(Context context) {
        synchronized (CacheManager.class) {
            if (null == instance) {
                instance = new CacheManager(context);
            }
        }
        return instance;
    }

    /**
     * A miss is handed on as a null result, which notifyResult turns into error -5.
     */
    void onMiss(ResRequest request) {
        onDownloaded(request, null, null);
    }

    /**
     * The Boolean acts only as a marker; notifyResult maps any Boolean result to error -8.
     */
    void onTimeout(ResRequest request) {
        // for Time-out
        finish(request, null, Boolean.valueOf(true));
    }

    void onError(ResRequest request, CacheException e) {
        finish(request, null, e);
    }

    void onFile(ResRequest request, File file) {
        onDownloaded(request, file, null);
    }

    /**
     * The loader turns the downloaded file into an object. For api requests, that text must also
     * pass Helpers.checkResponse, otherwise the CacheException becomes the result. A null load
     * result skips storage and reaches waiters as error -5. Both callers pass a null cacheRequest,
     * so finish notifies every waiter of the request.
     */
    private void onDownloaded(ResRequest request, File file,
            CacheRequest cacheRequest) {
        if (request == null)
            return;
        Object result = null;
        result = file != null ? loader.load(context, request,
                Uri.fromFile(file)) : null;

        if (result != null) {
            if (request.resType == ResType.api) {
                // 检验内容
                try {
                    // For api requests the loader's result must be a String, because it is cast
                    // here.
                    Helpers.checkResponse(context, (String) result);
                    // Persisted files are recorded in CacheTable for later lookups; other files
                    // are deleted once parsed.
                    if (request.persist) {
                        CacheTable.store(context, request, file);
                    } else {
                        file.delete();
                    }
                } catch (CacheException e) {
                    // 抱错设置为失败的状态
                    result = e;
                    // A failed check never records the file; only a non-persisted file is deleted.
                    if (!request.persist) {
                        file.delete();
                    }
                }

            } else {
                if (request.persist) {
                    CacheTable.store(context, request, file);
                } else {
                    file.delete();
                }

            }
        }
        finish(request, cacheRequest, result);
    }

    /**
     * With a cacheRequest, only that one waiter is notified and both maps stay unchanged.
     * Otherwise the waiter set and the running task are removed before the listeners run, so a
     * later load of the same request starts a fresh download. Listeners are called while the
     * manager lock is held.
     */
    private void finish(ResRequest request, CacheRequest cacheRequest,
            Object result) {
        synchronized (this) {
            if (cacheRequest != null) {
                notifyResult(cacheRequest, result);
                return;
            }
            HashSet s = (HashSet) pendingRequests.get(request);
            if (s != null) {
                removeTask(request, false);
                runningTasks.remove(request);
                // Every waiter in the set receives the same result object.
                for (Iterator j = s.iterator(); j.hasNext(); notifyResult(
                        (CacheRequest) j.next(), result))
                    ;
            } else {
                removeTask(request, false);
                runningTasks.remove(request);
            }
        }
    }

    /**
     * Maps the result to a message code. null becomes error -5, a Boolean becomes timeout error
     * -8, a CacheException stays an error (code 1), and any other object is a success (code 2). If
     * the request was made on a thread with a Looper and mainHandler exists, the message is posted
     * to that handler. Otherwise the listener runs on the current thread and the message is
     * recycled right away.
     */
    private void notifyResult(CacheRequest request, Object result) {
        if (request.listener == null) {
            return;
        }

        int what = 1;
       
        if (result == null) {
            result = new CacheException(-5,"服务器内部错误", null);
        } else if (result instanceof Boolean) {
            Log.e("xl","CacheManager***网络连接超时***");
            result = new CacheException(-8,"网络连接超时", null);
        } else if ((result instanceof CacheException)) {

        } else {
            what = 2;
        }
        request.result = result;
        Message msg = Message.obtain(mainHandler, what, request);
        if (request.mainThread && mainHandler != null) {
            msg.sendToTarget();
        } else {
            dispatchMessage(msg);
            msg.recycle();
        }
    }

    /**
     * Filled from CacheExecutor.typePriority in the static block and read by RequestComparator.
     */
    static HashMap priorities;

    private void addToQueue(CacheRequest entry) {
        QueueEntry e = new QueueEntry(this, true);
        e.cacheRequest = entry;
        queue.add(e);
        startThread();
    }

    /**
     * A running download is cancelled only when needCancelRunning is true; the waiter set is
     * always dropped.
     */
    private void cancelTask(ResRequest request, boolean needCancelRunning) {
        DownloadRunnable runnable = (DownloadRunnable) runningTasks.get(request);
        if (runnable != null && needCancelRunning) {
            runnable.cancel();
            runningTasks.remove(request);
        }
        pendingRequests.remove(request);
    }

    /**
     * Queues a removal entry. DispatchThread removes a null request with cancelRequests and a
     * non-null one with removeRequest.
     */
    public void enqueueRemoval(int id, ResRequest request, ResultListener listener,
            boolean needCancelRunning) {
        QueueEntry e = new QueueEntry(this, false);
        e.id = id;
        e.request = request;
        e.listener = listener;
        e.cancelRunning = needCancelRunning;
        queue.add(e);
        startThread();
    }

    /**
     * Removes only the waiters whose id and listener both match. The download is cancelled only
     * when no waiters are left. Example: with waiters (1, L) and (2, L), removing (1, L) leaves
     * (2, L), so the download goes on.
     */
    final void removeRequest(int id, ResRequest request,
            ResultListener listener, boolean needCancelRunning) {
        if (request == null || listener == null)
            throw new IllegalArgumentException();
        synchronized (this) {
            HashSet queue = (HashSet) pendingRequests.get(request);
            if (queue != null && queue.size() > 0) {
                Iterator it = queue.iterator();
                while (it.hasNext()) {
                    CacheRequest r = (CacheRequest) it.next();
                    if (r.id != id || !r.listener.equals(listener))
                        continue;
                    it.remove();
                }
            }
            if (queue == null || queue.isEmpty()) {
                cancelTask(request, needCancelRunning);
            }
        }
    }

    /*
     * 当请求队列中的对象request为null时候，把listener在所有的队列中都remove掉
     */
    void cancelRequests(int id, ResultListener listener,
            boolean needCancelRunning) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            // ConcurrentHashMap iterators allow cancelTask to remove entries while this loop is
            // running.
            Iterator entryIt = pendingRequests.entrySet().iterator();

            while (entryIt.hasNext()) {
                Map.Entry e = (Map.Entry) entryIt.next();
                ResRequest request = (ResRequest) e.getKey();
                HashSet queue = (HashSet) pendingRequests.get(request);
                if (queue != null && queue.size() > 0) {
                    Iterator it = queue.iterator();
                    while (it.hasNext()) {
                        CacheRequest r = (CacheRequest) it
                                .next();
                        // When id is -55536 the id test is skipped, so every waiter of this
                        // listener is removed from every set.
                        if (id != -55536 && r.id != id
                                || !r.listener.equals(listener)) {
                            continue;
                        }
                        it.remove();
                        if (queue.isEmpty()) {
                            cancelTask(request, needCancelRunning);
                        }
                    }
                }
            }
        }
    }

    /**
     * finish passes false here, so a completed task is only dropped from the maps and never
     * cancelled.
     */
    private void removeTask(ResRequest request, boolean cancelRunning) {
        if (cancelRunning) {
            DownloadRunnable runnable = (DownloadRunnable) runningTasks
                    .get(request);
            if (runnable != null) {
                runnable.cancel();
                runningTasks.remove(request);
            }
        }

        pendingRequests.remove(request);
    }

    /**
     * Locks on the manager, so waiter sets change under the same lock as finish and removal.
     */
    void addPending(CacheRequest cacheRequest) {
        ResRequest request = cacheRequest.request;
        synchronized (this) {
            HashSet queue = (HashSet) pendingRequests.get(request);
            if (queue == null) {
                queue = new HashSet();
                pendingRequests.put(request, queue);
            }
            queue.add(cacheRequest);
            // submit is called for every added waiter, including when the runnable for this
            // request already exists.
            DownloadRunnable runnable = (DownloadRunnable) runningTasks
                    .get(request);
            if (runnable == null) {
                runnable = new DownloadRunnable(context, this, request);
                runningTasks.put(request, runnable);
            }
            runnable.submit();
        }
    }

    /**
     * Set once by startThread under the manager lock; DispatchThread compares itself with this
     * field on each pass.
     */
    Thread dispatchThread;

    /**
     * Code 1 calls onError with the stored CacheException and code 2 calls onSuccess; any other
     * code is ignored.
     */
    void dispatchMessage(Message msg) {
        CacheRequest request = (CacheRequest) msg.obj;
        switch (msg.what) {
        case 1:
            request.listener.onError(request.id, request.request,
                    (CacheException) request.result);
            break;

        case 2:
            request.listener.onSuccess(request.id, request.request,
                    request.result);
            break;
        }

    }

    /**
     * Static and created only once, by the first load call made on a thread that has a Looper;
     * callbacks posted to it run on that thread's looper.
     */
    private static MainHandler mainHandler = null;

    /**
     * Throws if the URL is empty or has no scheme; for example, a relative path such as
     * images/a.png has no scheme. A scheme outside schemes is loaded synchronously, and the
     * listener may be called before load returns.
     */
    public void load(int id, ResRequest request, ResultListener listener) {
        if (TextUtils.isEmpty(request.url)) {
            throw new IllegalArgumentException("The download url is empty.");
        }

        Uri uri = Uri.parse(request.url);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException(
                    "The download url scheme is empty.");
        }

        // True on any thread that has a Looper, not only the main thread.
        boolean mainThread = Looper.myLooper() != null;
        if (mainHandler == null && mainThread) {
            mainHandler = new MainHandler(this);
        }

        CacheRequest cacheRequest = new CacheRequest(request, id, listener,
                mainThread);
        if (schemes.contains(scheme.toLowerCase())) {
            addToQueue(cacheRequest);
        } else {
            loadFromLoader(cacheRequest, uri);
        }

    }

    /**
     * If no loader is set or the uri is null, the result stays null and the listener gets error
     * -5.
     */
    void loadFromLoader(CacheRequest cacheRequest, Uri uri) {
        Object result = null;
        if (loader != null && uri != null) {
            result = loader.load(context, cacheRequest.request, uri);
        }

        notifyResult(cacheRequest, result);
    }

    /**
     * Synchronized, so only one dispatch thread is ever created for this manager.
     */
    private void startThread() {
        synchronized (this) {
            if (dispatchThread == null) {
                dispatchThread = new DispatchThread(this);
                dispatchThread.start();
            }
        }
    }

    public void setLoader(ResourceLoader loader) {
        this.loader = loader;
    }

    /**
     * Lower-case entries; load lower-cases the scheme before the lookup, so a scheme written as
     * HTTPS also matches.
     */
    private static final HashSet schemes;
    static {
        schemes = new HashSet();
        schemes.add("http");
        schemes.add("ftp");
        schemes.add("https");
        priorities = CacheExecutor.typePriority;
    }

    public void setListener(ResourceListener listener) {
        this.listener = listener;
    }

    ResourceListener getListener() {
        return listener;
    }
}
