/*
 * Robolectric tests that follow statistics from FenteNix.init to an upload to a local collector
 * stub. setUp registers free space and starts the stub before any test runs. Each test then points
 * TraceSender.uploadUrl at a target, runs init, records events with AnalyticsSession.trackEvent
 * and forces an upload with StatManager.requestUpload. settle waits for the tracer thread and any
 * upload thread before the test checks the collector's batches or the log file.
 */
package com.fentenix.stats.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.HandlerThread;

import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.stub.StatsCollectorStub;
import com.fentenix.utils.AnalyticsSession;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The statistics the app's FenteNix.init starts. The tracer picks its folder when it is first made, by
 * the free space StatFs reports (0 under Robolectric unless registered); the extra instrumented package gives this test a sandbox of its own, so that happens
 * here, after the space is registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fentenix.stats")
public class StatManagerTest {
	private StatsCollectorStub collector;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Space is registered for both directories before init, so the folder choice made when the
		// tracer is created sees non-zero free space on either one.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// The stub is started anew for each test and stopped in tearDown, so batches() holds only
		// this test's uploads.
		collector = StatsCollectorStub.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		collector.stop();
	}

	private void init(String appId) {
		FenteNix.init(Robolectric.buildActivity(Activity.class).setup().get(), FenteNix.PORTRAIT, appId);
	}

	/** Waits until the tracer thread has handled its messages and no upload is running. */
	private static void settle() throws Exception {
		// Two rounds: the second idle-then-join pass catches tracer messages or upload threads
		// that appeared while the first pass ran.
		for (int round = 0; round < 2; round++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The names are matched exactly as written; if the tracer's thread name changed,
				// settle would silently do nothing for it.
				if (t instanceof HandlerThread && t.getName().equals("paysdk.statistcs.Tracer")) {
					// Idling the shadow looper runs every message queued on that looper, on this
					// thread, before returning.
					shadowOf(((HandlerThread) t).getLooper()).idle();
				}
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("paysdk.statistics.Upload")) {
					// Each join is bounded at 10 seconds, so a stuck upload fails the assertions
					// instead of hanging the test.
					t.join(10000);
				}
			}
		}
	}

	/**
	 * Flattens the eventId of every event in every received batch, in arrival order and keeping
	 * duplicates.
	 */
	private List<String> uploadedEventIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONObject batch : collector.batches()) {
			JSONArray events = batch.getJSONArray("EventArray");
			for (int i = 0; i < events.length(); i++) {
				ids.add(events.getJSONObject(i).getString("eventId"));
			}
		}
		return ids;
	}

	@Test
	public void eventsAfterInitAreUploadedAndTheFileIsCleared() throws Exception {
		// Set before init so that even the init event's upload goes to the stub.
		TraceSender.uploadUrl = collector.url();
		init("3000123456");
		settle();
		AnalyticsSession.trackEvent("cashier_show", Collections.singletonMap("amount", "100"));
		// The file is taken before the upload, so the last assertion checks the same file after it
		// has been sent.
		File log = StatManager.getLogFile();
		StatManager.requestUpload(); // as BaseActivity.finishFullPyaHub does; else every 5 minutes
		settle();

		// containsAll rather than equals, because other events may be uploaded as well; the
		// message prints the ids that arrived.
		assertTrue(uploadedEventIds().toString(), uploadedEventIds().containsAll(List.of("init", "cashier_show")));
		JSONObject batch = collector.batches().get(collector.batches().size() - 1);
		assertEquals("3000123456", batch.getJSONObject("header").getString("appId"));
		assertEquals(app.getPackageName(), batch.getJSONObject("AppInfo").getString("packageName"));
		assertEquals("N/A", batch.getJSONObject("UserInfo").getString("userId"));
		assertTrue(batch.getJSONObject("DeviceInfo").has("osVersion"));
		JSONObject shown = batch.getJSONArray("EventArray").getJSONObject(batch.getJSONArray("EventArray").length() - 1);
		assertEquals("100", shown.getJSONObject("eventData").getString("amount"));
		assertTrue(shown.getString("groupID").endsWith("_0_27_1"));
		// After a successful upload the log file is left empty.
		assertEquals(0, log.length());
	}

	@Test
	public void aFailedUploadKeepsTheEventsInTheFile() throws Exception {
		// Port 0 takes a free port, and the socket is closed when the try ends, so the upload's
		// connection to that port is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort() + StatsCollectorStub.PATH;
		}
		init("3000123456");
		settle();
		AnalyticsSession.trackEvent("pay_failed", null);
		StatManager.requestUpload();
		settle();

		// Read after settle: the failed upload left both the init and the pay_failed events in the
		// file.
		String text = new String(Files.readAllBytes(StatManager.getLogFile().toPath()), "UTF-8");
		assertTrue(text, text.contains("\"eventId\":\"init\"") && text.contains("\"eventId\":\"pay_failed\""));
	}
}
