/*
 * Serves a generated PNG from a local HttpServer and checks how RemoteImageView.setImage drives
 * the visibility of the layout passed with it. setUp starts the server and inflates the hub
 * layout, and each test calls setImage with a URL under base. waitForVisibility then polls the
 * main looper until the layout reaches the expected state. A loaded image shows the layout and
 * gives a drawable of the source's 40 by 30 size; a 404 hides the layout.
 */
package com.fentenix.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.fentenix.ui.resource.ResourceUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RemoteImageViewTest {
	private HttpServer server;
	private String base;
	private View layout;
	private RemoteImageView imageView;

	@Before
	public void setUp() throws IOException {
		// A blank 40 by 30 image is encoded as PNG in memory; the loaded drawable's size is
		// checked against it.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				boolean found = ex.getRequestURI().getPath().equals("/ad.png");
				// Only /ad.png answers 200 with the PNG; any other path gets 404, and a length of
				// -1 sends no body.
				ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				if (found) {
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The real hub layout supplies both the RemoteImageView and the layout it controls.
		activity.setContentView(ResourceUtils.getLayoutId(activity, "ipay_ui_pay_hub_layout_v"));
		layout = activity.findViewById(ResourceUtils.getId(activity, "remoteImageView_layout"));
		imageView = (RemoteImageView) activity.findViewById(ResourceUtils.getId(activity, "remoteImageView"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void waitForVisibility(int visibility) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, running main-looper work so the result of the
		// background load is applied.
		for (int i = 0; i < 500 && layout.getVisibility() != visibility; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(visibility, layout.getVisibility());
	}

	@Test
	public void showsTheAdImageAndItsLayoutOnceLoaded() throws Exception {
		imageView.setImage(base + "/ad.png", layout);
		waitForVisibility(View.VISIBLE);
		assertEquals(40, imageView.getDrawable().getIntrinsicWidth());
		assertEquals(30, imageView.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void hidesTheLayoutWhenTheImageCannotBeLoaded() throws Exception {
		// The layout starts visible, so the change to GONE shows that the failed load hid it.
		layout.setVisibility(View.VISIBLE);
		imageView.setImage(base + "/gone.png", layout);
		waitForVisibility(View.GONE);
	}
}
