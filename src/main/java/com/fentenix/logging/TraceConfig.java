/*
 * Holds log-file settings and picks the file to write to. Under logDir there is one directory per
 * day, named yyyy-MM-dd, holding files named index plus suffix and counting up from 1. getLogFile
 * returns the highest-index file, moving to the next index once that file exceeds maxFileSize and
 * deleting the lowest-index files beyond maxFileCount. cleanExpired deletes day directories older
 * than maxAge. Both methods do nothing when logDir is null.
 */
package com.fentenix.logging;

import com.fentenix.device.AppContext;
import com.fentenix.device.DateFormats;
import com.fentenix.device.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Trace file save config
 * 
 *
 */
public final class TraceConfig {

	/**
	 * Accepts only directories whose names parse as yyyy-MM-dd dates, so cleanExpired leaves every
	 * other entry in logDir alone.
	 */
	private static FileFilter DIR_FILTER = new FileFilter() {

		public final boolean accept(File pathname) {
			if (!pathname.isDirectory()) {
				return false;
			}
			long date = parseDateMillis(pathname);
			if (date <= 0) {

				return false;
			}
			return true;
		}

	};

	private File logDir;

	private String prefix = "Tracer.File";

	private int threadPriority = 10;

	private int maxFileSize = Integer.MAX_VALUE;

	private int maxFileCount = Integer.MAX_VALUE;

	private int bufferSize = 4 * 1024;

	private long flushInterval = 10 * 1000;

	private String suffix = ".log";

	private long maxAge = Long.MAX_VALUE;

	/**
	 * Gives each day at most 24 files of 512 KiB, a buffer size of 512, a 10 s flush interval,
	 * thread priority 10, and a maxAge of seven days (604 800 000 ms).
	 */
	public TraceConfig(File logDir, String prefix, String suffix) {
		this.logDir = logDir;
		this.maxFileCount = 24;
		this.maxFileSize = 512 * 1024;
		this.bufferSize = 512;
		this.prefix = prefix;
		this.flushInterval = 10 * 1000;
		this.threadPriority = 10;
		this.suffix = suffix;
		this.maxAge = 7 * 24 * 60 * 60 * 1000L;
	}

	/**
	 * Each call creates today's directory and may delete files, and it runs on every flush.
	 * Without a log directory (no storage with space) there is no file.
	 */
	public final File getLogFile() {
		if (logDir == null)
			return null;
		final long now = System.currentTimeMillis();
		SimpleDateFormat formater = DateFormats.newFormat("yyyy-MM-dd");
		File dir = new File(logDir, formater.format(now));
		dir.mkdirs();
		return latestFile(dir);
	}

	/**
	 * Example: files 1 to 25 with maxFileCount 24 give toDelete 1, so file 1 is deleted. If file
	 * 25 is also over 512 KiB, the result is 26 and toDelete is 2, leaving files 3 to 25 plus the
	 * new 26. An empty or unreadable directory yields 1 plus suffix. In debug mode toDelete is
	 * negative, so nothing is deleted.
	 */
	private File latestFile(File dir) {
		File[] files;
		files = dir.listFiles(logFileFilter);
		if (files == null || files.length == 0) {

			return new File(dir, "1" + suffix);
		}
		Arrays.sort(files, logFileComparator);
		File newest = files[files.length - 1];

		int file_count_limit = AppContext.isDebugMode() ? Integer.MAX_VALUE : maxFileCount;
		int toDelete = files.length - file_count_limit;

		// The next-index file is only a path here; it is created when the stream opens it.
		if (((int) newest.length()) > maxFileSize) { // create new file
			final int newestFileIndex = parseIndex(newest) + 1;
			newest = new File(dir, newestFileIndex + suffix);
			toDelete++;
		}
		// The array is sorted by index, so deletion starts at the lowest indexes.
		for (int i = 0; i < toDelete; i++) {

			files[i].delete();
		}
		return newest;
	}

	private FileFilter logFileFilter = new FileFilter() {

		public final boolean accept(File pathname) {
			// ".ui.paysdklog" names also end in ".paysdklog", so in the shared Tracer directory
			// only names that are exactly index + suffix are accepted.
			if (!pathname.getName().endsWith(getSuffix())) {
				return false;
			}

			int index = parseIndex(pathname);
			if (index == -1) {

				return false;
			}
			// Example with suffix ".paysdklog": "3.paysdklog" passes, while "3.ui.paysdklog" ends
			// in the suffix and parses to 3 but fails this exact-name check.
			return pathname.getName().equals(index + getSuffix());
		}
	};

	/**
	 * Orders by parsed index rather than by name, so "10" sorts after "9".
	 */
	private Comparator logFileComparator = new Comparator() {

		public final int compare(Object obj1, Object obj2) {
			File file1 = (File) obj1;
			File file2 = (File) obj2;
			int index1 = parseIndex(file1);
			int index2 = parseIndex(file2);
			return index1 - index2;
		}

	};

	/**
	 * Age is counted from the start of the day the directory name parses to. With maxAge of seven
	 * days, a directory eight days old is deleted together with its contents.
	 */
	public final void cleanExpired() {
		if (logDir == null)
			return;
		File[] dirs = logDir.listFiles(DIR_FILTER);
		if (dirs == null)
			return;
		for (File file : dirs) {
			long date = parseDateMillis(file);
			if (System.currentTimeMillis() - date > maxAge) {

				FileUtils.delete(file);
			}
		}
	}

	/**
	 * Parses the text before the first dot, so "12.paysdklog" gives 12. A name with no dot, or
	 * with a non-numeric prefix, throws inside the try and gives -1.
	 */
	private static int parseIndex(File file) {
		try {
			String fileName = file.getName();
			int index = fileName.indexOf('.');
			String indexName = fileName.substring(0, index);
			return Integer.parseInt(indexName);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns the parsed day in milliseconds, or -1 when the name does not parse as yyyy-MM-dd.
	 */
	public static long parseDateMillis(File file) {
		try {
			SimpleDateFormat formater = DateFormats.newFormat("yyyy-MM-dd");

			Date date = formater.parse(file.getName());
			return date.getTime();
		} catch (Exception e) {

			return -1;
		}
	}

	/**
	 * @return the prefix
	 */
	public final String getPrefix() {
		return prefix;
	}

	/**
	 * @return the suffix
	 */
	public final String getSuffix() {
		return suffix;
	}

	/**
	 * @return the bufferSize
	 */
	public final int getBufferSize() {
		return bufferSize;
	}

	/**
	 * @return the flushInterval
	 */
	public final long getFlushInterval() {
		return flushInterval;
	}

	/**
	 * @return the threadPriority
	 */
	public final int getThreadPriority() {
		return threadPriority;
	}
}
