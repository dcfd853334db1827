/*
 * Holds the process-wide statistics tracer and the report metadata. The singleton is created
 * lazily by the first call that needs it. Its construction builds the storage config and then a
 * FileTracer whose thread starts the timed flushes and uploads at once. init stores the header,
 * app and user objects that TraceSender puts into every upload, and it asks for an immediate
 * upload. start additionally records screen on and off times. traceEvent, requestUpload,
 * getLogFile and start do nothing, or return null, until AppContext is initialized.
 */
package com.fentenix.stats.trace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.device.AppContext;
import com.fentenix.report.AppInfo;
import com.fentenix.report.Header2;
import com.fentenix.report.UserInfo;

import java.io.File;
import java.util.Map;

public final class StatManager extends BaseTracer {
    public static Header2 headerInfo = null;
    public static AppInfo appInfo = null;
    public static UserInfo userInfo = null;
    private static volatile StatManager instance = null;
    private static boolean screenReceiverRegistered = false;
    /**
     * Stores the wall-clock time in milliseconds of the latest screen-off as pause_time and of the
     * latest screen-on as resume_time in the statistics_run_time preferences.
     */
    private static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Context ctx = AppContext.getContext();
                if (ctx != null) {
                    SharedPreferences settings = ctx.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("pause_time", System.currentTimeMillis());
                    editor.commit();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                Context ctx = AppContext.getContext();
                if (ctx != null) {
                    SharedPreferences settings = ctx.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("resume_time", System.currentTimeMillis());
                    editor.commit();
                }
            }
        }
    };

    /**
     * Double-checked locking; because instance is volatile, other threads see either null or a
     * fully built object.
     */
    private static StatManager getInstance() {
        if (null == instance) {
            synchronized (StatManager.class) {
                if (null == instance) {
                    instance = new StatManager();
                }
            }
        }
        return instance;
    }

    public static void traceEvent(String type, String action, Map args) {
        if (AppContext.isInitialized()) {
            getInstance().trace(type, action, args);
        }
    }

    protected StatManager() {
        super();
        // config is the static one the super constructor has just built.
        fileTracer = new FileTracer(config);
        BaseTracer.setCurrent(this);
    }

    public static void requestUpload() {
        if (AppContext.isInitialized() && getInstance().fileTracer != null) {
            getInstance().fileTracer.requestUpload();
        }
    }

    public static File getLogFile() {
        if (AppContext.isInitialized() && getInstance().fileTracer != null) {
            return getInstance().fileTracer.getConfig().getLogFile();
        }
        return null;
    }

    public static void init(Context context, Header2 header, AppInfo app, UserInfo user) {
        if (!AppContext.isInitialized()) {
            AppContext.init(context);
        }
        headerInfo = header;
        appInfo = app;
        userInfo = user;
        // The header, app and user fields are set before this call because the upload it triggers
        // reads them; the call also creates the tracer if needed.
        requestUpload();
    }

    /**
     * Starts the statistics run: the tracer (file flush and timed upload) and the screen on/off times.
     */
    public static void start() {
        // The flag keeps the receiver from being registered twice.
        if (AppContext.isInitialized() && !screenReceiverRegistered) {
            getInstance();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            AppContext.getContext().registerReceiver(screenReceiver, filter);
            screenReceiverRegistered = true;
        }
    }
}
