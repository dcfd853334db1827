/*
 * Holds the log file settings shared by the tracer and the uploader, and resolves the log file as
 * the directory plus "statistics" plus the suffix.
 */
package com.fentenix.stats.trace;

import java.io.File;

public final class TraceConfig {
    private String tag = "Tracer.File";
    private int maxFileSize = Integer.MAX_VALUE;
    private int maxLogCount = Integer.MAX_VALUE;
    private File directory;
    private int bufferSize = 4096;
    private long flushIntervalMillis = 1000 * 10;

    private long uploadIntervalMillis = 1000 * 60 * 5;
    
    private int threadPriority = 10;

    private String fileSuffix = ".log";
    private long maxAge = Long.MAX_VALUE;

    public TraceConfig(File directory, int fileCount, int maxFileSize, int bufferSize, String tag, String suffix, long maxAge) {
        this.directory = directory;
        this.maxLogCount = fileCount;
        this.maxFileSize = maxFileSize;
        this.bufferSize = bufferSize;
        this.tag = tag;
        // The flush interval is fixed here at 10000 ms whatever the caller passes; the upload
        // interval keeps its default of 1000 * 60 * 5 = 300000 ms.
        this.flushIntervalMillis = 10000;
        this.threadPriority = 10;
        this.fileSuffix = suffix;
        this.maxAge = maxAge;
    }

    /**
     * Creates the directory on every call; it returns null when no directory is set, and callers
     * then open no file.
     */
    public final File getLogFile() {
        File dir = directory;
        if (dir != null) {
            dir.mkdirs();
        }
        File filesDir = dir;
        if (filesDir != null) {
            File file = new File(filesDir, "statistics" + fileSuffix);
            return file;
        }
        return null;
    }

    public final String getTag() {
        return tag;
    }

    public final int getMaxFileSize() {
        return maxFileSize;
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final long getFlushInterval() {
        return flushIntervalMillis;
    }

    /**
     * FileTracer uses this to move the log to the app's files directory when external storage is
     * no longer mounted.
     */
    public final void setDirectory(File dir){
        this.directory = dir;
    }

    public final int getThreadPriority() {
        return threadPriority;
    }
    
    public final long getUploadInterval()
    {
        return uploadIntervalMillis;
    }
}
