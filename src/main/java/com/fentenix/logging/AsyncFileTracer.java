/*
 * Buffers formatted log lines in memory and appends them to a dated log file on a background
 * HandlerThread. Callers append to activeBuffer through emit. When that buffer reaches the
 * configured size, or when the flush interval passes, message 1024 reaches handleMessage on the
 * thread. handleMessage swaps the two TraceBuffers under the object lock, writes the now idle one
 * to the file chosen by TraceConfig while holding a file lock, and then clears it. openStream
 * reopens the stream whenever the config names another file, or the current one is gone or
 * unwritable.
 */
package com.fentenix.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenix.stats.trace.TraceBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;

/**
 * Handler Trace implement
 * 
 *
 */
public final class AsyncFileTracer extends LogWriter implements Handler.Callback {

	private TraceConfig config;

	private FileOutputStream stream;

	private File file;

	/**
	 * Scratch array of getBufferSize() chars passed to TraceBuffer.writeTo during a flush on
	 * flushThread.
	 */
	private char[] buffer;

	/**
	 * activeBuffer takes new lines while idleBuffer is written out; together they always refer to
	 * bufferA and bufferB, in one order or the other.
	 */
	private volatile TraceBuffer activeBuffer;

	private volatile TraceBuffer idleBuffer;

	/**
	 * True only while handleMessage is writing a buffer out.
	 */
	private volatile boolean flushing = false;

	private volatile TraceBuffer bufferA;

	private volatile TraceBuffer bufferB;

	private HandlerThread flushThread;

	private Handler flushHandler;

	public AsyncFileTracer(TraceConfig config) {

		this(LogFormatter.DEFAULT, config);
	}

	private AsyncFileTracer(LogFormatter format, TraceConfig config) {
		super(format);

		this.config = config;
		bufferA = new TraceBuffer();
		bufferB = new TraceBuffer();
		activeBuffer = bufferA;
		idleBuffer = bufferB;
		buffer = new char[config.getBufferSize()];
		// Opens the stream before the first flush, which also sets file to the config's current
		// log file.
		openStream();
		// HandlerThread takes its second argument as the thread priority; getThreadPriority() supplies
		// it.
		flushThread = new HandlerThread(config.getPrefix(), config.getThreadPriority());
		if (flushThread != null)
			flushThread.start();
		if (flushThread.isAlive())
			flushHandler = new Handler(flushThread.getLooper(), this);

		// Starts the periodic flush every getFlushInterval() ms (10 000). Each handled flush
		// re-arms it.
		scheduleFlush();
		// One-off cleanup, posted to the flush thread 15 000 ms after start, that deletes day
		// directories older than the config's maxAge.
		flushHandler.postDelayed(new Runnable() {

			public final void run() {
				getConfig().cleanExpired();
			}

		}, 15*1000);
	}

	@Override
	protected final void emit(Thread thread, long timestamp, String tag, String data) {
		final LogFormatter format = getFormatter();
		String log = format.format(thread, timestamp, tag, data);
		activeBuffer.append(log);

		// message 1024 asks the handler thread to flush the buffer to file
		if(activeBuffer.size() >= config.getBufferSize()){

            // Dropping the queued timed 1024 before sending an immediate one keeps a single flush
            // pending. Handling that flush re-arms the timer, so the periodic cycle restarts from
            // now.
            if(flushHandler.hasMessages(1024)){
                flushHandler.removeMessages(1024);
            }

            flushHandler.sendEmptyMessage(1024);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			// Only flushThread writes; a 1024 handled on any other thread just reschedules.
			if (Thread.currentThread() == flushThread) {
				if (!this.flushing) {
					this.flushing = true;
					FileLock lock = null;
					// Swaps roles so that emit fills the other buffer while the old active one is
					// written out.
					synchronized (this) {

						if (activeBuffer == bufferA) {

							activeBuffer = bufferB;
							idleBuffer = bufferA;
						} else {

							activeBuffer = bufferA;
							idleBuffer = bufferB;
						}
					}

					try {
						// openStream may move to a new file, for a new day or when the newest file
						// is over maxFileSize. A null stream skips the write, but finally still
						// clears the idle buffer, dropping its lines.
						FileOutputStream stream = openStream();
						if (stream != null) {
							// Exclusive lock on the whole file for the duration of the write;
							// released in finally.
							lock = stream.getChannel().lock();
							OutputStreamWriter writer = new OutputStreamWriter(stream);
							idleBuffer.writeTo(writer, buffer);
						}
					} catch (Exception e) {

					} finally {

						if (lock != null) {
							try {
								lock.release();
							} catch (Exception e) {

							}
						}

						// Cleared whether or not the write succeeded, so the buffer is empty
						// before the next swap makes it active again.
						idleBuffer.clear();
					}

					this.flushing = false;
				}
			}
			// Every 1024, timed or size-triggered, queues the next timed flush.
			scheduleFlush();
			break;
		default:
			break;
		}

		return true;
	}

	private void scheduleFlush() {

		flushHandler.sendEmptyMessageDelayed(1024, config.getFlushInterval());
	}

	/**
	 * Returns the current append-mode stream. It first replaces the stream when the known file is
	 * gone or unwritable, or when getLogFile names a different file; the old stream is flushed and
	 * closed before the new one opens. Returns null when the new stream cannot be opened.
	 */
	private FileOutputStream openStream() {
		boolean reopen = false;
		File newFile = config.getLogFile();
		if (file != null) {

			if (!file.exists() || !file.canWrite()) {

				reopen = true;
			}
		}
		if (reopen || newFile != null && !newFile.equals(file)) {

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

	/**
	 * @return the config
	 */
	public final TraceConfig getConfig() {
		return config;
	}
}
