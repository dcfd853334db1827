/*
 * Chooses where the statistics log lives and builds the shared TraceConfig, then forwards traced
 * events to a FileTracer that a subclass supplies. The constructor picks external storage when it
 * has more than minFreeSpace free, and otherwise the app's files directory. It records that choice
 * in the static useExternal flag, which FileTracer.openStream later reads to check free space and
 * to fall back.
 */
package com.fentenix.stats.trace;

import android.content.SharedPreferences;
import android.os.Environment;

import com.fentenix.device.AppContext;
import com.fentenix.device.Module;
import com.fentenix.device.SdkCore;

import java.io.File;
import java.util.Map;

public class BaseTracer implements SharedPreferences.OnSharedPreferenceChangeListener, Module {
    private static BaseTracer current = null;

    public static void setCurrent(BaseTracer tr) {
        current = tr;
    }

    public static String logDirName = "paysdk" + File.separator + "statistics";
    /**
     * 8 * 1024 * 1024 = 8388608; used as the maximum log file length in bytes, and FileTracer
     * stops appending once the file is longer than this.
     */
    public static int defaultMaxFileSize = 8 * 1024 * 1024;
    /**
     * 16 * 1024 * 1024 = 16777216 bytes; a volume needs more free space than this to be chosen,
     * and FileTracer skips writes when free space falls below it.
     */
    public static long minFreeSpace = 16 * 1024 * 1024;
    public static boolean useExternal = false;
    public int logFileCount = 1;
    public long maxLogAge = 7 * 24 * 60 * 60;
    /**
     * Passed to TraceConfig as bufferSize, so 200 chars is both the flush threshold in
     * FileTracer.record and the length of the char array used for writing.
     */
    public int batchSize = 200;
    /**
     * Static, so each construction replaces it; StatManager hands it to its FileTracer right after
     * super().
     */
    protected static TraceConfig config = null;
    protected FileTracer fileTracer;
    private volatile boolean enabled = true;
    private volatile boolean tracingActive = true;
    private volatile boolean paused = true;

    public BaseTracer() {
        String suffix = "";

        File dir = null;
        String path = logDirName + File.separator + AppContext.getPackageName();
        StorageInfo ecSt = null;
        ecSt = BaseTracer.getExternalStorageInfo();
        // StorageInfo.forDirectory always returns an object, so dataSt is never null here; if no
        // volume passes the free-space check, dir stays null, TraceConfig.getLogFile returns null
        // and no log file is opened.
        StorageInfo dataSt = BaseTracer.getDataStorageInfo();
        // prefer external storage when it has enough free space, else fall back to internal files
        if (ecSt != null) {
            if (ecSt.getFreeBytes() > BaseTracer.minFreeSpace) {
                dir = new File(Environment.getExternalStorageDirectory(), path);
                BaseTracer.useExternal = true;
            } else {
                if (dataSt != null) {
                    if (dataSt.getFreeBytes() > BaseTracer.minFreeSpace) {
                        dir = new File(AppContext.getFilesDir(), path);
                        BaseTracer.useExternal = false;
                    }
                }
            }
        } else {
            if (dataSt != null) {
                if (dataSt.getFreeBytes() > BaseTracer.minFreeSpace) {
                    dir = new File(AppContext.getFilesDir(), path);
                    BaseTracer.useExternal = false;
                }
            } else {
                dir = new File(AppContext.getFilesDir(), path);
            }
        }
        SdkCore.Services.register(this);
        config = new TraceConfig(dir, logFileCount, defaultMaxFileSize, batchSize,
                "paysdk.statistcs." + "Tracer" + suffix, ".log", maxLogAge);

    }

    /**
     * Drops the event unless both flags are set and a FileTracer exists; fileTracer is still null
     * while this constructor runs and is set by the subclass afterwards.
     */
    public final void trace(String type, String action, Map args) {
        if (enabled && tracingActive && fileTracer != null) {
            fileTracer.dispatch(type, action, args);

        }
    }

    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    }

    public static StorageInfo getExternalStorageInfo() {
        String state = Environment.getExternalStorageState();
        boolean bAvailable = Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        if (!bAvailable) {
            return null;
        }
        return StorageInfo.forDirectory(Environment.getExternalStorageDirectory());
    }

    public static StorageInfo getDataStorageInfo() {
        return StorageInfo.forDirectory(Environment.getDataDirectory());
    }

    public static boolean isUseExternal() {
        return useExternal;
    }

    public static void clearUseExternal() {
        useExternal = false;
    }
}
