/*
 * Checks that TenpayServiceHelper offers a DownloadDialog when its service app is missing and
 * hands the downloaded file to the package installer. serveApk serves a zero-filled body of the
 * given size from a local HttpServer and points the static downloadUrl at it. tearDown restores
 * the previous URL and stops the server. The first test polls the main looper until an install
 * intent appears; the second joins the dialog's downThread and checks the installer starts exactly
 * once.
 */
package com.gardatec.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private HttpServer server;
    /**
     * downloadUrl is static, so its earlier value is kept here and restored after each test.
     */
    private String savedUrl;

    /** Serves an APK of the given size on 127.0.0.1 and points the service download at it. */
    private void serveApk(int size) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is all zeros; only its length matters to the download and its progress.
        final byte[] apk = new byte[size];
        server.createContext("/service.apk", exchange -> {
            // The exact length is sent as Content-Length, so the downloader knows the total size.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        savedUrl = TenpayServiceHelper.downloadUrl;
        TenpayServiceHelper.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/service.apk";
    }

    @After
    public void tearDown() {
        TenpayServiceHelper.downloadUrl = savedUrl;
        server.stop(0);
    }

    /** With the service app missing, its download is offered and, once done, handed to the installer. */
    @Test
    public void serviceNotInstalledOffersDownloadThatEndsInTheInstaller() throws Exception {
        serveApk(5000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TenpayServiceHelper helper = new TenpayServiceHelper(activity);
        // Nothing in the test installs the service app, so the helper reports it missing.
        assertFalse(helper.isTenpayServiceInstalled());

        helper.installTenpayService();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertTrue(dialog.isShowing());

        Intent install = null;
        // Polls up to 250 times, 20 ms apart (about 5 seconds), running main-looper work so the
        // finished download can close the dialog and start the installer.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            install = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        // The install intent is ACTION_VIEW with the package-archive MIME type, and the dialog has
        // closed by then.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    /** A download whose last byte falls on a progress step is handed to the installer once, not twice. */
    @Test
    public void downloadEndingOnAProgressStepStartsTheInstallerOnce() throws Exception {
        serveApk(2048); // one 2 KB progress step: it is reached exactly at the last byte
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TenpayServiceHelper(activity).installTenpayService();
        ((DownloadDialog) ShadowDialog.getLatestDialog()).downThread.join(5000);
        // After waiting up to 5 seconds for downThread, runs what it posted to the main looper.
        ShadowLooper.idleMainLooper();

        ShadowApplication app = shadowOf(activity.getApplication());
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
        // A second install intent would be returned here; null shows the installer was started
        // once.
        assertNull(app.getNextStartedActivity());
    }
}
