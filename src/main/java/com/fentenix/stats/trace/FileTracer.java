/*
 * Buffers traced events in memory and appends them to a log file from a dedicated HandlerThread,
 * and triggers the upload of that file. record serializes events into the active TraceBuffer from
 * any thread. A FLUSH_MSG arrives every flush interval, or at once when the buffer reaches
 * bufferSize chars; it swaps the two buffers and writes out the filled one. A UPLOAD_MSG arrives
 * every upload interval; it flushes and then starts a TraceSender, which reports UPLOAD_SUCCESS or
 * UPLOAD_FAIL back through the same handler. The uploading flag holds back flushes while the
 * sender reads the file, and a successful upload deletes the file.
 */
package com.fentenix.stats.trace;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fentenix.device.AppContext;
import com.fentenix.report.EventEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.util.Map;

public final class FileTracer extends Tracer implements Handler.Callback {
    private static final String TAG = "FileTracer";

    private static final int FLUSH_MSG = 1024;
    private static final int UPLOAD_MSG = 1025;
    /**
     * These two values must match the codes TraceSender posts to this handler.
     */
    private static final int UPLOAD_SUCCESS = 1026;
    private static final int UPLOAD_FAIL = 1027;
    private TraceConfig config;
    private volatile TraceBuffer primaryBuffer;
    private volatile TraceBuffer secondaryBuffer;
    private volatile TraceBuffer activeBuffer;
    private volatile TraceBuffer flushingBuffer;
    private volatile boolean flushing = false;
    private char[] buffer;
    private File file;
    private FileOutputStream stream;
    private HandlerThread thread;
    private Handler handler;
    boolean uploading = false;

    public FileTracer(TraceConfig config) {
        this(TraceMarker.DEFAULT, config);
    }

    private FileTracer(TraceMarker marker, TraceConfig config) {
        super(marker);
        this.config = config;
        primaryBuffer = new TraceBuffer();
        secondaryBuffer = new TraceBuffer();
        activeBuffer = primaryBuffer;
        flushingBuffer = secondaryBuffer;
        buffer = new char[config.getBufferSize()];
        // Opens the log file in append mode before the thread starts, so the first flush already
        // has a stream.
        openStream();

        thread = new HandlerThread(config.getTag(), config.getThreadPriority());
        if (thread != null) {
            thread.start();
        }
        if (thread.isAlive()) {
            handler = new Handler(thread.getLooper(), this);
        }
        // Each call starts a self-renewing chain, because handling the message posts the same
        // message again.
        scheduleFlush();
        scheduleUpload();
    }

    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UPLOAD_MSG:
                // An upload is still running, so this request is only rescheduled.
                if (uploading) {
                    Log.i(TAG, "uploading the statistics log");
                    scheduleUpload();
                } else {
                    uploading = true;
                    // Flushing first puts the events buffered so far into the file the sender will
                    // read.
                    flushBuffer();
                    if (file != null && file.length() > 0)
                    {
                        TraceSender.start(TraceSender.uploadUrl, handler);
                    }
                    else{
                        // There is nothing to send, so the flag is cleared at once instead of
                        // waiting for a result message.
                        uploading = false;
                    }
                    scheduleUpload();
                }
                break;
            case UPLOAD_SUCCESS:
                Log.i(TAG, "upload the statistics log success!!!");
                uploading = false;
                if (file != null) {
                    // Clearing the reference makes the next openStream close the old stream and
                    // open a fresh file at the configured path.
                    file.delete();
                    file = null;
                }
                break;
            case UPLOAD_FAIL:
                Log.e(TAG, "upload the statistics fail!!!");
                uploading = false;
                break;
            case FLUSH_MSG:
                // While uploading, events stay in memory and the file is left alone until the
                // sender reports back.
                if (uploading) {
                    scheduleFlush();
                    return true;
                }
                flushBuffer();
                scheduleFlush();
                break;

        }
        return true;
    }

    private void scheduleFlush() {
        handler.sendEmptyMessageDelayed(FLUSH_MSG, config.getFlushInterval());
    }

    private void scheduleUpload() {
        handler.sendEmptyMessageDelayed(UPLOAD_MSG, config.getUploadInterval());
    }

    private void flushBuffer() {
        // Only the handler thread may flush, so buffer swaps and file writes run one at a time.
        if (Thread.currentThread() != thread) {
            return;
        }
        if (flushing == true) {
            return;
        }
        flushing = true;
        // swap buffers so new events go to the other one while this one is written out
        synchronized (this) {
            if (activeBuffer == primaryBuffer) {
                activeBuffer = secondaryBuffer;
                flushingBuffer = primaryBuffer;
            } else {
                activeBuffer = primaryBuffer;
                flushingBuffer = secondaryBuffer;
            }
        }
        OutputStreamWriter writer = null;
        FileLock lock = null;
        try {
            FileOutputStream stream = openStream();
            if (stream != null) {
                // Takes an exclusive lock on the file channel for the write; the finally block
                // releases it.
                lock = stream.getChannel().lock();
                writer = new OutputStreamWriter(stream);
                flushingBuffer.writeTo(writer, buffer);
            }
        } catch (Exception e) {
            Log.e(TAG, "flushBuffer fail!", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                }
            }
            // The written buffer is cleared even when no stream was returned or the write failed,
            // so those events are dropped.
            flushingBuffer.clear();
        }
        flushing = false;
    }


    /**
     * Returns the stream to append to, or null to skip this flush. It returns null when the
     * current file is longer than maxFileSize, or when the chosen volume has less than
     * minFreeSpace free. If the file vanished or became unwritable while external storage was in
     * use and is no longer mounted, the config moves to the app's files directory. The stream is
     * reopened only when the file changed, for example after an upload deleted it.
     */
    private FileOutputStream openStream() {
        boolean changed = false;
        File newFile = config.getLogFile();
        if (file != null) {
            if (!file.exists() || !file.canWrite()) {
                changed = true;
            }
            if (changed) {
                if (BaseTracer.isUseExternal() && null == BaseTracer.getExternalStorageInfo()) {
                    config.setDirectory(AppContext.getFilesDir());
                    newFile = config.getLogFile();
                    BaseTracer.clearUseExternal();
                }
            }
        }
        if (file != null && file.length() > config.getMaxFileSize()) {
            return null;
        }
        if (BaseTracer.useExternal == true) {
            StorageInfo info = BaseTracer.getExternalStorageInfo();
            if (info != null) {
                if (info.getFreeBytes() < BaseTracer.minFreeSpace) {
                    return null;
                }
            }
        } else {
            StorageInfo info = BaseTracer.getDataStorageInfo();
            if (info != null) {
                if (info.getFreeBytes() < BaseTracer.minFreeSpace) {
                    return null;
                }
            }
        }
        if (changed || (newFile != null && !newFile.equals(file))) {
            file = newFile;
            try {
                if (stream != null) {
                    stream.flush();
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                stream = new FileOutputStream(file, true);
            } catch (IOException e) {
                return null;
            }
        }
        return stream;
    }

    public final TraceConfig getConfig() {
        return config;
    }

    /**
     * Removes the pending timed message before posting an immediate one, so there stays a single
     * upload chain; handling it schedules the next one.
     */
    public final void requestUpload() {
        if (handler.hasMessages(UPLOAD_MSG)) {
            handler.removeMessages(UPLOAD_MSG);
        }
        handler.sendEmptyMessage(UPLOAD_MSG);
    }

    @Override
    protected final void record(String type, String action, Map args) {
        EventEntry entry = new EventEntry(type, action, args);
        String line = entry.toJson();
        // append under the lock of the buffer swap, so no event lands in the buffer being written and cleared
        synchronized (this) {
            activeBuffer.append(line);
        }
        // Example: with a bufferSize of 200, an append that brings the total to 200 chars or more
        // cancels the timed flush and posts an immediate one, which re-posts the timed flush
        // afterwards.
        if (activeBuffer.size() >= config.getBufferSize() ) {
            if (handler.hasMessages(FLUSH_MSG)) {
                handler.removeMessages(FLUSH_MSG);
            }
            handler.sendEmptyMessage(FLUSH_MSG);
        }
    }
}
