/*
 * Uploads the statistics log on its own thread and reports the outcome to FileTracer's handler.
 * run reads the log file line by line and wraps each batch of up to 200 JSON events together with
 * the header, device, app and user objects. It posts each batch, and the first failed post ends
 * the upload. Each start builds a new sender, so the remembered connection mode lasts only for the
 * batches of one upload.
 */
package com.fentenix.stats.trace;

import android.os.Handler;
import android.util.Log;

import com.fentenix.device.SdkCore;
import com.fentenix.device.StreamUtils;
import com.fentenix.stats.net.ConnectMode;
import com.fentenix.stats.net.ConnectMode.ConnMode;
import com.fentenix.report.DeviceInfo;
import com.fentenix.utils.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TraceSender implements Runnable {
    /**
     * These must equal FileTracer's message codes, since that handler acts on them.
     */
    private static final int UPLOAD_SUCCESS = 1026;
    private static final int UPLOAD_FAIL = 1027;

    public static String uploadUrl = Config.statsUrl;
    private Handler handler = null;
    private long lastUploadTime = -1;
    private long nextUploadTime = -1;
    private int pendingCount = -1;

    private ConnMode transportMode = ConnMode.NeverTry;
    private Thread worker;
    protected String serverUrl;
    protected String fallbackUrl;

    public static void start(String server, Handler handler) {
        TraceSender send = new TraceSender(server, handler);
        // The sender is always new, so worker is null and a fresh thread starts on every call.
        if (send.worker == null) {
            send.worker = new Thread(send, "paysdk.statistics.Upload");
        }
        if (!send.worker.isAlive()) {
            send.worker.start();
        }
    }

    private TraceSender(String server, Handler handler) {
        this.serverUrl = server;
        this.handler = handler;
    }

    @Override
    public final void run() {
        Log.i("TraceSender", "BEGIN Upload with SERVER = " + serverUrl);

        File srcLogFile = null;
        BufferedReader reader = null;
        boolean bOK = false;
        srcLogFile = StatManager.getLogFile();
        // A missing or empty file counts as success, which also makes FileTracer delete the file
        // it holds, if any.
        if (srcLogFile == null || !srcLogFile.exists() || srcLogFile.length() == 0) {
            sendResult(UPLOAD_SUCCESS);
            Log.e("TraceSender", "Needn't upload statistics log~~~~");
            return;
        }
        try {
            reader = new BufferedReader(new FileReader(srcLogFile));
            String eventStr = null;
            JSONObject jObj = new JSONObject();
            // If init has not stored the header, app or user object, these calls throw, and the
            // catch reports failure.
            jObj.put("header", StatManager.headerInfo.toJson());
            new DeviceInfo();
            jObj.put("DeviceInfo", DeviceInfo.toJson());
            jObj.put("AppInfo", StatManager.appInfo.toJson());
            jObj.put("UserInfo", StatManager.userInfo.toJson());
            // send the log lines in batches of up to 200 events
            for (;;) {
                // Example: 450 lines go out as batches of 200, 200 and 50. A blank line is skipped
                // but still uses one of the 200 slots.
                int c = 0;
                JSONArray jArray = new JSONArray();
                for (; c < 200; c++) {
                    eventStr = reader.readLine();
                    if (eventStr == null)
                        break;
                    if (eventStr.length() > 0) {
                        JSONObject jsonEvent = new JSONObject(eventStr);
                        jArray.put(c, jsonEvent);
                    }
                }
                if (jArray.length() > 0) {
                    jObj.put("EventArray", jArray);
                    bOK = send(jObj.toString().getBytes());
                    // Stops at the first failed batch; the file is kept, so the next upload sends
                    // it again from the first line.
                    if (bOK == false)
                        break;
                    // The same object is reused for the next batch, so only the event array
                    // changes between posts.
                    jObj.remove("EventArray");
                }
                if (eventStr == null)
                    break;
            }
            StreamUtils.closeQuietly(reader);
            // bOK stays false unless some batch was posted, so a file holding only blank lines
            // reports failure.
            if (bOK) {
                sendResult(UPLOAD_SUCCESS);
                Log.i("TraceSender", "END paysdk statistics Upload SUCCESS!");
            } else {
                sendResult(UPLOAD_FAIL);
                Log.e("TraceSender", "END paysdk statistics Upload FAILED!");

            }
        } catch (IOException e) {
            sendResult(UPLOAD_FAIL);
            Log.e("TraceSender", "END paysdk statistics Upload FAILED!", e);
        } catch (JSONException e) {
            sendResult(UPLOAD_FAIL);
            Log.e("TraceSender", "END paysdk statistics Upload FAILED!", e);
        } catch (Exception e) {
            sendResult(UPLOAD_FAIL);
            Log.e("TraceSender", "END Exception ERROR!", e);
        }
    }

    private void sendResult(int what) {
        if (handler == null) {
            return;
        }
        // Replacing a queued message of the same kind leaves at most one pending result.
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessage(what);
    }

    private boolean send(byte[] traces) {
        boolean bOK = false;
        try {
            bOK = sendWithFallback("POST", traces);
        } catch (Exception e) {
            Log.e("TraceSender", "Trace Send Failed", e);
        }
        return bOK;
    }

    /**
     * A malformed server URL fails before any request is made; the fallback URL is tried only when
     * it is set and the primary post failed.
     */
    private boolean sendWithFallback(String method, byte[] data) {
        try {
            new URI(serverUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }

        boolean isSucc = sendVia(serverUrl, method, data);
        if (!isSucc && fallbackUrl != null) {
            isSucc = sendVia(fallbackUrl, method, data);
        }
        return isSucc;
    }

    private boolean sendVia(String url, String method, byte[] data) {
        boolean isSucc = false;
        if (url == null || url.length() <= 0)
            return false;
        // remember whether the direct or the proxy connection worked first
        switch (transportMode) {
            case NeverTry:
                isSucc = ConnectMode.isSuccess(ConnectMode.request(url, method, data, null));
                if (isSucc) {
                    transportMode = ConnMode.Direct;
                } else if (SdkCore.Services.hasProxy()) {
                    isSucc = ConnectMode.isSuccess(ConnectMode.request(url, method, data, ConnectMode.ProxyAddress.DEFAULT));
                    if (isSucc) {
                        transportMode = ConnMode.ViaProxy;
                    }
                }
                break;
            case Direct:
                isSucc = ConnectMode.isSuccess(ConnectMode.request(url, method, data, null));
                break;
            case ViaProxy:
                isSucc = ConnectMode.isSuccess(ConnectMode.request(url, method, data, ConnectMode.ProxyAddress.DEFAULT));
                break;
        }
        return isSucc;
    }
}
