package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.stats.trace.TraceSender;
import com.fentenix.stub.PayServerStub;
import com.fentenix.utils.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A cashier opened by the app's FenteNix.init/startPay against the pay-server stand-in's own
 * cashier (user u1), offering the given pay types; pay() hands one on as the hub's tap does. The
 * messages SDKMain sends the hub are kept in messages and handed on to the real hub, whose
 * onPayResult calls to the app are kept in results ("code:sign").
 */
public final class CashierSession {
	public final PayServerStub server;
	public final Activity activity;
	/** The cashier hub startPay opened. */
	public final Activity hub;
	public final List<Message> messages = new ArrayList<Message>();
	public final List<String> results = new ArrayList<String>();

	public CashierSession(int... payTypes) throws Exception {
		this(settings -> { }, payTypes);
	}

	/** A cashier of the stand-in's own, with these further settings of the stand-in. */
	public CashierSession(Consumer<PayServerStub> settings, int... payTypes) throws Exception {
		server = PayServerStub.start();
		server.installKey(RuntimeEnvironment.getApplication());
		server.loginName = "u1";
		// Only the pay types given are offered, each with its own number as its name (401 is named
		// "401").
		server.payTypes.clear();
		for (int type : payTypes) {
			server.payTypes.put(type, String.valueOf(type));
		}
		// Applied after the defaults above, so a test can override the login name or the pay
		// types.
		settings.accept(server);
		Config.apiUrl = server.url();
		Config.probeUrls = new String[0];
		// The port is bound and then released when the block ends, so trace uploads go to a local
		// port nothing here listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			TraceSender.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort();
		}
		// The callback, cashier, view cache and account cache are static and outlive a test, so
		// they are cleared before init.
		FenteNix.mPayResultCallback = null;
		Cashier.destroy();
		ViewInfoCache.destroy();
		AccountCacheHelper.getInstance().destroy();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FenteNix.init(activity, FenteNix.PORTRAIT, "app-1");
		FenteNix.startPay(activity, "cp-1", (code, sign, info) -> results.add(code + ":" + sign));
		// Waits until the account is cached before the hub is opened; with an empty login name (a
		// guest) there is no account to wait for.
		await(() -> server.loginName.isEmpty() || AccountCacheHelper.getInstance().getCurAccount() != null); // a guest has none
		hub = openHub(activity, messages);
	}

	/** Opens the cashier hub the app's startPay started; SDKMain's messages go to the list, then on to the hub. */
	public static Activity openHub(Activity app, List<Message> messages) throws Exception {
		// startPay starts the hub through the main looper, so the intent may not be recorded yet.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		// The hub is built with the started intent, so it sees its extras.
		Activity hub = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		// The hub's handler is read before it is replaced, so every message still reaches it.
		Handler hubHandler = ReflectionHelpers.getField(FenteNix.mSDKMain, "handler");
		FenteNix.mSDKMain.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The looper recycles msg after dispatch, which would reset the fields of a kept
				// reference, so a copy is kept.
				messages.add(Message.obtain(msg));
				// Called directly on the main thread, so the hub handles the message before this
				// returns.
				hubHandler.handleMessage(msg);
			}
		});
		return hub;
	}

	/** The screen the activity started next, which must be of this class, built with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The user taps the pay type in the cashier. */
	public void pay(int payType) {
		FenteNix.mSDKMain.startPay(FenteNix.mSDKMain.bulidPayInfo(Cashier.instance().getPayType(payType)), activity);
	}

	/** The last message SDKMain sent the hub with this what, or null. */
	public Message message(int what) {
		// The last match wins, because the loop keeps overwriting; null when none has this what.
		Message found = null;
		for (Message m : messages) {
			if (m.what == what) {
				found = m;
			}
		}
		return found;
	}

	public static void await(BooleanSupplier done) throws Exception {
		// At most 500 rounds of 10 ms, about 5 s; idling the main looper each round runs what
		// background threads posted to it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition never held.
		assertTrue(done.getAsBoolean());
	}

	/** Stops the stand-in and closes the cashier, as the hub does when it closes. */
	public void close() {
		// The static state is cleared here as well as in the constructor, so it does not leak into
		// a test that builds none.
		server.stop();
		FenteNix.mPayResultCallback = null;
		AccountCacheHelper.getInstance().destroy();
		Cashier.destroy();
		ViewInfoCache.destroy();
	}
}
