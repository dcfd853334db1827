/*
 * Apache HttpClient request interceptor: when the client's CurlLogger is present and loggable, it
 * writes each URI request as a curl command built by EbpayHttpClient.buildCurlCommand.
 */
package com.baidu.android.pay.util;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class LoggingInterceptor implements HttpRequestInterceptor {
    final EbpayHttpClient client;
    
    LoggingInterceptor(EbpayHttpClient client) {
        this.client = client;
    }
    
    public void process(HttpRequest request, HttpContext context) throws IOException {
        CurlLogger logger = client.curlLogger;
        // The logger is read from the client on each request, so changes to it apply at once;
        // requests that are not HttpUriRequest are skipped.
        if ((logger != null) && logger.isLoggable()
                && request instanceof HttpUriRequest) {
            HttpUriRequest uriRequest = (HttpUriRequest) request;
            String curl = EbpayHttpClient.buildCurlCommand(uriRequest, false);
            logger.printLog(curl);
        }
    }
}
