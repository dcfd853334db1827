/*
 * Chooses the log directory once, in the static initializer, by comparing the free space on
 * external and internal storage against a threshold. It builds the two TraceConfigs on that
 * directory. Each log call is routed to an async file writer and to logcat. getInstance returns
 * whatever setInstance last stored.
 */
package com.fentenix.logging;

import android.os.Environment;

import com.fentenix.device.AppContext;
import com.fentenix.stats.trace.BaseTracer;
import com.fentenix.stats.trace.StorageInfo;

import java.io.File;

/**
 * Base Trace
 * 
 *
 */
public class Tracer {

	private volatile boolean uiEnabled = true;

	private volatile boolean fileEnabled = true;

	private volatile boolean logcatEnabled = true;

	/**
	 * Writes to fileConfig's files; created by the constructor.
	 */
	protected AsyncFileTracer fileWriter;

	protected final static TraceConfig uiConfig;

	private static Tracer instance = null;

	protected final static TraceConfig fileConfig;

	public static String LOG_DIR = "paysdk" + File.separator + "logs";

	public static boolean enabled = false;

	/**
	 * maxSizeBytes is twice this, 16 777 216 bytes (16 MiB), which a storage needs free to be
	 * chosen.
	 */
	public static int maxSize = (int) (8 * 1024 * 1024);

	public static long maxSizeBytes = 2 * maxSize;

	static {
		final String packageName = AppContext.getPackageName();
		String relativePath = LOG_DIR + File.separator + packageName;
		StorageInfo externalInfo = BaseTracer.getExternalStorageInfo();
		StorageInfo dataInfo = BaseTracer.getDataStorageInfo();
		File baseDir = null;
		boolean external = false;
		// without enough free space on the chosen storage the log directory stays null
		boolean hasSpace = true;
		// Example: external storage with 20 MiB free is used. External with 10 MiB free and
		// internal with 20 MiB uses the app files directory. Too little space on every storage
		// that reports info leaves baseDir null, so both configs yield no file. When neither
		// storage reports info, the app files directory is used.
		if (externalInfo != null) {
			if (externalInfo.getFreeBytes() > maxSizeBytes) {
				external = true;
				enabled = true;
			} else {
				if (dataInfo != null) {
					if (dataInfo.getFreeBytes() > maxSizeBytes) {
						enabled = false;
					} else {
						hasSpace = false;
					}
				} else {
					hasSpace = false;
				}
			}
		} else {
			if (dataInfo != null) {
				if (dataInfo.getFreeBytes() > maxSizeBytes) {
					enabled = false;
				} else {
					hasSpace = false;
				}
			}
		}
		if (hasSpace) {
			if (external) {
				baseDir = new File(Environment.getExternalStorageDirectory(), relativePath);
			} else {
				baseDir = new File(AppContext.getFilesDir(), relativePath);
			}
		}
		uiConfig = new TraceConfig(baseDir, "PAYSDK.ui.File.Tracer",
				".ui.paysdklog");
		fileConfig = new TraceConfig(baseDir, "PAYSDK.File.Tracer", ".paysdklog");
	}

	/**
	 * Each Tracer starts its own AsyncFileTracer, with its own flush thread, writing to
	 * fileConfig's files.
	 */
	public Tracer() {
		fileWriter = new AsyncFileTracer(fileConfig);
	}

	public static void setInstance(Tracer tracer) {
		instance = tracer;
	}

	public static Tracer getInstance() {
		return instance;
	}

	/**
	 * Nothing is written anywhere while uiEnabled is false. Each sink takes its own timestamp, and
	 * both pass through LogWriter's enabled and level checks.
	 */
	public final void log(String source, String msg) {
		if (this.uiEnabled) {
			if (this.fileEnabled && this.fileWriter != null) {
				this.fileWriter.write(Thread.currentThread(), System.currentTimeMillis(),
						source, msg);
			}

			if (this.logcatEnabled) {
				LogcatWriter.INSTANCE.write(Thread.currentThread(), System.currentTimeMillis(),
						source, msg);
			}
		}
	}
}
