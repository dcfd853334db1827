package com.fentenix.logging;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fentenix.AppContext;
import com.fentenix.utils.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Tracer picks its log directory once, when the class loads, by the free space StatFs reports (0 under
 * Robolectric unless registered). The extra instrumented package gives this test a sandbox of its own,
 * so that happens here, after the space is registered, whatever tests ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fentenix.logging")
public class TracerTest {

	@Test
	public void loggerReachesTheTracerLogFile() throws Exception {
		// Both roots get free space so that either choice has room. This must happen before Tracer
		// first loads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		AppContext.getInstance().init(RuntimeEnvironment.getApplication());

		StringBuilder msg = new StringBuilder("payment log line ");
		while (msg.length() < 600) {
			msg.append('x');
		}
		Logger.info(msg.toString());

		File file = Tracer.fileConfig.getLogFile();
		assertTrue(file.getPath(), file.getPath().contains("paysdk" + File.separator + "logs"));
		String text = "";
		// The file is polled, up to 100 × 50 ms, because the line may be written after info
		// returns.
		for (int i = 0; i < 100 && !text.contains("payment log line"); i++) {
			Thread.sleep(50);
			text = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		}
		// The line carries the "FenteNix: " tag before the message.
		assertTrue(text, text.contains("FenteNix: payment log line xxx"));
	}
}
