/*
 * Tests how NetworkSender and CacheManager load requests, run against a local WalletServerStub
 * under Robolectric. setUp clears the managers' static singletons through reflection, starts the
 * stub with order A100, and points both wallet hosts at it. Each test sends through load(), which
 * calls NetworkSender.send with id 7 and then runs the main looper until the Result listener
 * records its one callback. The tests check the server's answers, the persisted store in cache.db,
 * image decoding, the error codes that reach the listener, expiry, merging of duplicate loads, and
 * how Helpers.checkResponse reads answer codes.
 */
package com.baidu.android.pay.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.baidu.android.pay.cache.exception.CacheException;
import com.baidu.android.pay.config.HostConfig;
import com.baidu.android.pay.request2.NetworkSender;
import com.baidu.android.pay.stub.WalletServerStub;
import com.baidu.android.pay.util.Account;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    /**
     * Path of the pay-state API below the wallet host; the persisted test puts the query in the
     * URL itself rather than in parameters.
     */
    private static final String TRANS_STATE = "/mc/0/wireless_interface/0";

    private Application app;
    private WalletServerStub server;

    /** Keeps the one callback a load gets. */
    static class Result implements ResultListener {
        /**
         * Only onSuccess sets value and only onError sets error; done is set by either, and await
         * polls it.
         */
        Object value;
        CacheException error;
        boolean done;

        public void onSuccess(int id, ResRequest request, Object result) {
            value = result;
            done = true;
        }

        public void onError(int id, ResRequest request, CacheException e) {
            error = e;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The managers keep the first Context of the process; each test has a fresh application.
        Field db = CacheDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The old helper is closed before its instance is cleared, so no open connection to the
        // previous application's cache.db is left behind.
        if (db.get(null) != null) {
            Field helper = CacheDatabase.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(db.get(null))).close();
        }
        // Every listed static field is reset, so no singleton or prepared flag carries over from
        // an earlier test.
        for (Object[] f : new Object[][] {{CacheManager.class, "instance"}, {CacheManager.class, "mainHandler"},
                {CacheDatabase.class, "instance"}, {Account.class, "instance"}, {NetworkSender.class, "prepared"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // A primitive boolean field cannot be set to null (Field.set throws), so prepared gets
            // false and every other field gets null.
            field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
        }
        app = RuntimeEnvironment.getApplication();
        server = WalletServerStub.start(new WalletServerStub.Settings());
        // A100 is the only order the stub knows; failuresReachTheListenerWithTheirCodes asks for
        // NO-SUCH to get the not-found error.
        server.settings.orders.put("A100", 1250L);
        // transState builds its URL from getWalletHttpHost, so this is what routes the queries to
        // the stub.
        HostConfig.getInstance().setWalletHosts(server.host(), server.host());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A pay-state query as the pay result polling sends it. */
    private static ResRequest transState(String orderNo) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("name", "get_easypay_trans_state_android"));
        params.add(new BasicNameValuePair("order_no", orderNo));
        params.add(new BasicNameValuePair("bank_no", ""));
        return new ResRequest(ResType.api, HostConfig.getInstance().getWalletHttpHost() + TRANS_STATE)
                .setMethod(ResMethod.get).setPostParams(params).setAuthLevel(2).setUseCache(false);
    }

    private Result load(ResRequest request) throws InterruptedException {
        Result r = new Result();
        // NetworkSender.send takes the id 7 along with the request, and the listener receives that
        // same id back.
        NetworkSender.send(app, 7, request, r);
        return await(r);
    }

    /** Runs the main looper until r has its callback. */
    private static Result await(Result r) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 seconds; callbacks posted to the main looper only run
        // when it is idled here.
        for (int i = 0; i < 500 && !r.done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no callback", r.done);
        return r;
    }

    @Test
    public void apiRequestReturnsTheServersAnswer() throws Exception {
        Result r = load(transState("A100"));
        assertNull(r.error);
        // An unpaid order answers trans_state 1. After markPaid the next load answers 0, because
        // useCache false sends the request to the server again.
        assertTrue((String) r.value, ((String) r.value).contains("\"trans_state\":\"1\""));

        server.markPaid("A100");
        assertTrue(((String) load(transState("A100")).value).contains("\"trans_state\":\"0\""));
    }

    @Test
    public void persistedRequestIsStoredAndServedAgain() throws Exception {
        // Default useCache: the parameters ask for a compressed answer and the client inflates it.
        ResRequest request = new ResRequest(ResType.api, server.host() + TRANS_STATE + "?name=get_easypay_trans_state_android&order_no=A100")
                .setPersist(true);
        String first = (String) load(request).value;
        assertTrue(first, first.contains("\"ret\":0"));

        // Opens the store read-only and checks that the cache_content row for this URL points at a
        // file that exists.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cache.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT file_path FROM cache_content WHERE URL=?", new String[] {request.url});
        assertTrue(c.moveToFirst());
        assertTrue(new File(c.getString(0)).exists());
        c.close();
        db.close();

        // The second load must return the same string without any new request reaching the stub,
        // so it was served from the store.
        int served = server.requestCount();
        assertEquals(first, load(request).value);
        assertEquals(served, server.requestCount());
    }

    @Test
    public void imageRequestReturnsADrawable() throws Exception {
        // Writes a 6×4 PNG into a directory that the stub then serves under /static.
        File dir = new File(app.getFilesDir(), "static");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "logo.png"));
        server.settings.staticDir = dir;

        ResRequest request = new ResRequest(ResType.image, server.host() + "/static/logo.png")
                .setMethod(ResMethod.get).setUseCache(false).setPersist(true).setAuthLevel(2);
        Object result = load(request).value;
        assertTrue(String.valueOf(result), result instanceof BitmapDrawable);
        // A width of 6 shows that the PNG was decoded into the drawable.
        assertEquals(6, ((BitmapDrawable) result).getBitmap().getWidth());
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        // An unknown order gives the stub's ERR_NO_ORDER code, and the server's message becomes
        // the exception message.
        CacheException e = load(transState("NO-SUCH")).error;
        assertEquals(WalletServerStub.ERR_NO_ORDER, e.getErrorCode());
        assertEquals("订单不存在", e.getMessage());

        // An answer that is no JSON object (the server's 404 page).
        assertEquals(-2, load(new ResRequest(ResType.api, server.host() + "/no/such/api").setUseCache(false)).error.getErrorCode());

        // The server is gone: the download fails.
        ResRequest gone = transState("A100");
        // With the stub stopped, the download itself fails and reports -5.
        server.stop();
        assertEquals(-5, load(gone).error.getErrorCode());

        // No network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the load fails with -8.
        assertEquals(-8, load(transState("A100")).error.getErrorCode());
    }

    @Test
    public void expiredEntryIsFetchedAgainOnlineButServedOffline() throws Exception {
        // The entry's lifetime of 1 is meant to run out during each 5 ms sleep.
        ResRequest request = transState("A100").setPersist(true).setExpires(1);
        load(request);
        Thread.sleep(5);
        int served = server.requestCount();
        load(request);
        // Exactly one more request shows the stale entry was fetched again while online.
        assertEquals(served + 1, server.requestCount());

        Thread.sleep(5);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the stale entry is still returned, and it holds the unpaid trans_state 1.
        assertTrue(((String) load(request).value).contains("\"trans_state\":\"1\""));
    }

    @Test
    public void sameLoadRepeatedWhileItsDownloadIsPendingIsAnsweredOnce() throws Exception {
        ResRequest request = transState("A100");
        // A one-element array lets the anonymous subclass count answers from inside its method.
        final int[] answers = {0};
        Result r = new Result() {
            @Override
            public void onSuccess(int id, ResRequest req, Object result) {
                answers[0]++;
                super.onSuccess(id, req, result);
            }
        };
        int served = server.requestCount();
        // Holding the manager's lock keeps the dispatcher from taking either load until both are queued.
        synchronized (CacheManager.getInstance(app)) {
            NetworkSender.send(app, 7, request, r);
            NetworkSender.send(app, 7, request, r);
        }
        // await returns at the first answer. The extra 200 ms and a final idle give a second
        // answer time to arrive and be counted if there were one.
        await(r);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // One server request and one callback for the two identical sends.
        assertEquals(served + 1, server.requestCount());
        assertEquals(1, answers[0]);
    }

    @Test
    public void answerCodeIsReadFromRetResultOrErrNo() throws Exception {
        try {
            // Surrounding whitespace is accepted, err_no "7" becomes code 7, and err_msg becomes
            // the message.
            Helpers.checkResponse(app, " {\"err_no\":\"7\",\"err_msg\":\"busy\"}\n");
            throw new AssertionError("passed");
        } catch (CacheException e) {
            assertEquals(7, e.getErrorCode());
            assertEquals("busy", e.getMessage());
        }
        try {
            // An answer with neither result nor err_no fails with -9.
            Helpers.checkResponse(app, "{\"msg\":\"no code\"}");
            throw new AssertionError("passed");
        } catch (CacheException e) {
            assertEquals(-9, e.getErrorCode());
        }
        // result "0" passes, and its token is stored as the account's bfb token.
        Helpers.checkResponse(app, "{\"result\":\"0\",\"token\":\"T1\"}");
        assertEquals("T1", Account.getInstance(app).getBfbToken());
    }
}
