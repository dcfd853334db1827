/*
 * Wraps a DefaultHttpClient, built as InnerHttpClient, behind the HttpClient interface and adds
 * static helpers for gzip bodies and curl-style request logging. newInstance sets 30-second
 * timeouts, turns off redirects, picks the https socket factory from the target URL and, off
 * Wi-Fi, the system proxy; every execute overload and accessor then hands the call to the delegate
 * unchanged. Each client owns its connection manager and needs close once it is done with: close
 * shuts the manager down, and finalize logs a leak trace when close was never called.
 */
package com.baidu.android.pay.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public final class EbpayHttpClient implements HttpClient {

    /**
     * Static, so every client of this class shares the one interceptor.
     */
    static final HttpRequestInterceptor requestInterceptor = new HeaderInterceptor();
    /**
     * Bodies of this many bytes or more are gzipped by getCompressedEntity.
     */
    public static final long DEFAULT_SYNC_MIN_GZIP_BYTES = 256L;
    /**
     * 30000 ms is 30 seconds. It is used for both the connect and the read timeout.
     */
    public static final int TIMEOUT_MS = 30000;
    public static final int PORT_80 = 80;
    public static final int PORT_443 = 443;
    /**
     * Used as the socket buffer size for each connection.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    private final DefaultHttpClient delegate;

    /**
     * Non-null from construction until close; it is both the not-yet-closed flag and the stack
     * trace that finalize logs.
     */
    private RuntimeException leakTrace = new IllegalStateException(
            "AndroidHttpClient created and never closed");

    /**
     * The url only decides which https socket factory is registered; the returned client is not
     * bound to that host.
     */
    public static EbpayHttpClient newInstance(final String userAgent, final Context context, final String url)
            throws GeneralSecurityException, IOException {
        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Default connection and socket timeout of 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_BUFFER_SIZE);

        // Don't handle redirects -- return them to the caller.
        HttpClientParams.setRedirecting(params, false);

        HttpProtocolParams.setUserAgent(params, userAgent);

        // Create a registry for our different scheme types, HTTP / HTTPS and their ports
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http on port 80 is registered for every client.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                PORT_80));
        final KeyStore trustStore;
        // The key store is loaded empty, with no stream and no password, and is used only by
        // EbpaySSLSocketFactory.
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        // When url does not start with "https", no https scheme is registered, so the client then
        // handles plain http only.
        if (url.startsWith("https")) {
        	// One fixed host gets the library's default SSL socket factory; every other https url
        	// gets EbpaySSLSocketFactory.
        	if (url.startsWith("https://www.baifubao.com")) {
        	    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_443));
        	}
        	else {
        	    SocketFactory ssl = new EbpaySSLSocketFactory(trustStore);
        	    schemeRegistry.register(new Scheme("https", ssl, PORT_443));
        	}	
        }

        final ClientConnectionManager manager;
        // ThreadSafeClientConnManager lets one client run requests from several threads at once.
        manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo network = connectivityManager.getActiveNetworkInfo();

            // Only off Wi-Fi is the system default proxy applied, and only when its host is
            // non-empty; otherwise connections go direct.
            if (network != null && network.getType() != ConnectivityManager.TYPE_WIFI) {
                final String host = Proxy.getDefaultHost();
                final int port = Proxy.getDefaultPort();
                if (!TextUtils.isEmpty(host)) {
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
                }
            }
        }

        return new EbpayHttpClient(manager, params);
    }

    private EbpayHttpClient(final ClientConnectionManager manager, final HttpParams params) {
        this.delegate = new InnerHttpClient(this, manager, params);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs only when close was never called; clearing the field keeps it to a single log
        // entry.
        if (leakTrace != null) {
            LogUtil.e("AndroidHttpClient", "Leak found", leakTrace);
            leakTrace = null;
        }
    }

    /**
     * Modifies a request to indicate to the server that we would like a gzipped response. (Uses the
     * "Accept-Encoding" HTTP header.)
     * 
     * @param request the request to modify
     * @see EbpayHttpClient#getUngzippedContent
     */
    public static void modifyRequestToAcceptGzipResponse(final HttpRequest request) {
        // addHeader appends, so calling this twice on one request sends the header twice.
        request.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * Gets the input stream from a response entity. If the entity is gzipped then this will get a
     * stream over the ungzipped data.
     * 
     * @param entity the entity whose content should be read
     * @return the input stream to read from
     * @throws IOException
     */
    public static InputStream getUngzippedContent(final HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        // A null stream is returned as is, and a missing Content-Encoding header or value leaves
        // the stream unwrapped.
        if (responseStream == null) {
            return responseStream;
        }
        final Header header = entity.getContentEncoding();
        if (header == null) {
            return responseStream;
        }
        final String contentEncoding = header.getValue();
        if (contentEncoding == null) {
            return responseStream;
        }
        // A contains check, so a value such as "x-gzip" is unwrapped as well.
        if (contentEncoding.contains("gzip")) {
            responseStream = new GZIPInputStream(responseStream);
        }
        return responseStream;
    }

    public void close() {
        // The leakTrace check makes a second close a no-op.
        if (leakTrace != null) {
            getConnectionManager().shutdown();
            leakTrace = null;
        }
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    public CookieStore getCookieStore() {
        return delegate.getCookieStore();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        // Every execute overload forwards to the delegate without changes.
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request, final HttpContext context) throws IOException {
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request) throws IOException {
        return delegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request,
            final HttpContext context) throws IOException {
        return delegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler)
            throws IOException {
        return delegate.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler,
            final HttpContext context) throws IOException {
        return delegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler) throws IOException {
        return delegate.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final HttpContext context) throws IOException {
        return delegate.execute(target, request, responseHandler, context);
    }

    public void setCookieStore(final CookieStore cookieStore) {
        delegate.setCookieStore(cookieStore);
    }

    public void getCookieStore(final CookieStore cookieStote) {
        delegate.setCookieStore(cookieStote);
    }

    /**
     * Returns the minimum response/request size for GZIP compression of a response.
     * 
     * @param resolver
     * @return
     */
    public static long getMinGzipSize(final ContentResolver resolver) {
        // The resolver is ignored; the result is always 256.
        return DEFAULT_SYNC_MIN_GZIP_BYTES; // For now, this is just a constant
    }

    /**
     * Gets an entity from the given bytes, gzipped when they reach the minimum gzip size
     * 
     * @param bytes
     * @return
     * @throws IOException
     */
    public static AbstractHttpEntity getCompressedEntity(final byte[] bytes,
            final ContentResolver resolver) throws IOException {
        AbstractHttpEntity entity = null;
        // Example: a 100-byte body is sent as is, while a 256- or 300-byte body is gzipped and
        // marked with Content-Encoding gzip.
        if (bytes.length < getMinGzipSize(resolver)) {
            entity = new ByteArrayEntity(bytes);
        } else {
            final ByteArrayOutputStream arr = new ByteArrayOutputStream();
            final OutputStream zipper = new GZIPOutputStream(arr);
            zipper.write(bytes);
            // close has to come before toByteArray because it writes the gzip trailer; without it
            // the entity would hold an incomplete stream.
            zipper.close();
            entity = new ByteArrayEntity(arr.toByteArray());
            entity.setContentEncoding("gzip");
        }
        return entity;
    }

    /**
     * volatile so a change from enableCurlLogging or disableCurlLogging is seen by threads running
     * requests.
     */
    volatile CurlLogger curlLogger;

    /**
     * Enable curl command line logging on HTTP requests.
     * 
     * @param name The name of the tag that will be used for logging.
     * @param level The level (from {@link android.util.Log} at which to log.
     */
    public final void enableCurlLogging(final String name, final int level) {
        // Arguments are checked before the logger is replaced: a null name throws
        // NullPointerException, and a level outside Log.VERBOSE to Log.ASSERT throws
        // IllegalArgumentException.
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (level < android.util.Log.VERBOSE || level > android.util.Log.ASSERT) {
            throw new IllegalArgumentException("Level is out of range ["
                    + android.util.Log.VERBOSE + ".." + android.util.Log.ASSERT + "]");
        }

        curlLogger = new CurlLogger(name, level);
    }

    /**
     * Disable curl logging for this client.
     */
    public final void disableCurlLogging() {
        // A null logger turns curl logging off.
        curlLogger = null;
    }

    static String buildCurlCommand(final HttpUriRequest request,
            final boolean logAuthToken) throws IOException {
        final StringBuilder builder = new StringBuilder();
        builder.append("curl ");
        for (final Header header : request.getAllHeaders()) {
            // Unless logAuthToken is true, Authorization and Cookie headers are left out of the
            // command.
            if (!logAuthToken
                    && (header.getName().equals("Authorization") || header.getName().equals("Cookie"))) {
                continue;
            }
            builder.append("--header \"");
            builder.append(header.toString().trim());
            builder.append("\" ");
        }

        URI uri = request.getURI();
        // A RequestWrapper may hold a rewritten URI, so the wrapped request's URI is used when it
        // is an HttpUriRequest.
        if (request instanceof RequestWrapper) {
            final HttpRequest original = ((RequestWrapper) request).getOriginal();
            if (original instanceof HttpUriRequest) {
                uri = ((HttpUriRequest) original).getURI();
            }
        }

        builder.append("\"");
        builder.append(uri);
        builder.append("\"");

        if (request instanceof HttpEntityEnclosingRequest) {
            final HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
            final HttpEntity entity = entityRequest.getEntity();
            // Only repeatable entities are written out, since writeTo on a one-shot entity would
            // use up the body before it is sent.
            if (entity != null && entity.isRepeatable()) {
                // Bodies under 1024 bytes are inlined, and an unknown length of -1 also passes
                // this check; larger ones get a placeholder.
                if (entity.getContentLength() < 1024) {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    entity.writeTo(stream);
                    // toString decodes the bytes with the platform default charset.
                    final String data = stream.toString();
                    builder.append(" --data-ascii \"").append(data).append("\"");
                } else {
                    builder.append(" [TOO MUCH DATA TO INCLUDE]");
                }
            }
        }

        return builder.toString();
    }
}
