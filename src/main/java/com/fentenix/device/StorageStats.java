/*
 * Captures the available and total bytes of the filesystem holding a path, using StatFs. toString
 * prints them as [path : available / total].
 */
package com.fentenix.device;

import android.os.StatFs;

import java.io.File;

@SuppressWarnings("deprecation")
public final class StorageStats {
	private long availableBytes;
	private long totalBytes;
	private File file;

	public final long getAvailableBytes() {
		return this.availableBytes;
	}

	/**
	 * Bytes are block counts times block size, so 1000 free blocks of 4096 bytes give 4096000. Any
	 * exception, such as a null path, leaves both values at 0.
	 */
	public static StorageStats fromFile(File path) {
		StorageStats stats = new StorageStats();
		stats.file = path;
		try {
			StatFs statFs = new StatFs(path.getAbsolutePath());
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			long blockCount = statFs.getBlockCount();

			stats.totalBytes = blockCount * blockSize;
			stats.availableBytes = availableBlocks * blockSize;

		} catch (Exception e) {
			stats.availableBytes = 0;
			stats.totalBytes = 0;
		}
		return stats;
	}

	public final String toString() {
		return String.format("[%s : %d / %d]",
				this.file == null ? "NULL" : this.file.getAbsolutePath(),
				this.availableBytes, this.totalBytes);
	}

}
