/*
 * Takes a snapshot of the size and free space of the volume holding a directory, through StatFs.
 * Free bytes are available blocks times block size; for example, 5000 blocks of 4096 bytes give
 * 20480000. If StatFs throws, both values are 0, so free-space checks treat the volume as full.
 */
package com.fentenix.stats.trace;

import android.os.StatFs;

import java.io.File;

public final class StorageInfo {
    private File directory;
    private long totalBytes;
    private long freeBytes;

    public final long getFreeBytes() {
        return freeBytes;
    }

    public static StorageInfo forDirectory(File directory) {
        StorageInfo that = new StorageInfo();
        that.directory = directory;
        try {
            StatFs info = new StatFs(directory.getAbsolutePath());
            long blockSize = info.getBlockSize();
            long blockCount = info.getBlockCount();
            long freeBlocks = info.getAvailableBlocks();
            that.totalBytes = blockCount * blockSize;
            that.freeBytes = freeBlocks * blockSize;
        } catch (Exception e) {
            that.freeBytes = 0;
            that.totalBytes = 0;
        }
        return that;
    }

    @Override
    public final String toString() {
        return String.format("[%s : %d / %d]", directory == null ? "NULL" : directory.getAbsolutePath(), freeBytes,
                totalBytes);
    }
}
