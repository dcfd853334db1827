/*
 * Checks how the channel id is resolved from the application's APK. installApk writes a jar with
 * the given entry names and points the package's sourceDir at it, and then the static getters are
 * read. AppContext is initialised with the application before each test. A stored acid file is
 * also checked against an unmarked APK.
 */
package com.fentenix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.fentenix.AppContext;
import com.fentenix.sdk.main.FenteNix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel id (ACID) is read from the APK entry META-INF/ia1<hex, low nibble first>; the app
 * reads it with FenteNix.getAcid().
 */
@RunWith(RobolectricTestRunner.class)
public class AcidReaderTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppContext.getInstance().init(app);
	}

	private void installApk(String... entries) throws Exception {
		// Entries are written empty because only their names are read. The jar becomes the
		// package's sourceDir, so the readers open it instead of the real APK.
		File apk = new File(app.getCacheDir(), "base.apk");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(apk))) {
			for (String name : entries) {
				jar.putNextEntry(new JarEntry(name));
				jar.closeEntry();
			}
		}
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.sourceDir = apk.getPath();
	}

	@Test
	public void channelIdComesFromTheApkEntry() throws Exception {
		// "10086": '1' = 0x31 -> "13", '0' = 0x30 -> "03", '8' -> "83", '6' -> "63"
		installApk("META-INF/MANIFEST.MF", "META-INF/ia11303038363");
		// FenteNix.getAcid and AcidReader.getAcid return the same id.
		assertEquals("10086", FenteNix.getAcid());
		assertEquals("10086", AcidReader.getAcid(app));
	}

	@Test
	public void unmarkedApkGives999AndAStoredAcidWins() throws Exception {
		installApk("classes.dex");
		// With no marked entry, DeviceInfo falls back to 999 while FenteNix.getAcid returns its
		// unmarked message instead.
		assertEquals("999", DeviceInfo.getAcid());
		assertEquals("您还没有打标", FenteNix.getAcid());
		// Mode 0 is Context.MODE_PRIVATE; the acid file in the app's files then overrides the
		// unmarked APK for AcidReader.
		try (FileOutputStream out = app.openFileOutput("acid", 0)) {
			out.write("20001".getBytes("UTF-8"));
		}
		assertEquals("20001", AcidReader.getAcid(app));
	}
}
