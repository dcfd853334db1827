package com.baidu.android.pay.util;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;

/**
 * The DefaultHttpClient an EbpayHttpClient delegates to. Its processor runs the main-thread check
 * and the curl logging of the outer client before the default interceptors.
 */
class InnerHttpClient extends DefaultHttpClient {

    private final EbpayHttpClient outer;

    InnerHttpClient(EbpayHttpClient outer, ClientConnectionManager manager, HttpParams params) {
        super(manager, params);
        // createHttpProcessor reads this field. DefaultHttpClient only calls it when the processor
        // is first needed, after the constructor.
        this.outer = outer;
    }

    @Override
    protected BasicHttpProcessor createHttpProcessor() {
        // addRequestInterceptor appends, so these two run after those super created: the
        // main-thread check first, then the logging.
        BasicHttpProcessor processor = super.createHttpProcessor();
        processor.addRequestInterceptor(EbpayHttpClient.requestInterceptor);
        processor.addRequestInterceptor(new LoggingInterceptor(outer));
        return processor;
    }
}
