/*
 * Apache SSLSocketFactory whose sockets come from a TLS SSLContext initialised with the platform's
 * default trust managers, not from the key store given to the constructor. Both createSocket
 * overloads hand off to that context's socket factory.
 */
package com.baidu.android.pay.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EbpaySSLSocketFactory extends SSLSocketFactory {	   
    /**
     * Set up once in the constructor and used by both createSocket methods.
     */
    SSLContext sslContext;
    
    public EbpaySSLSocketFactory(final KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The key store given here reaches only the parent class.
        super(truststore);
        
        sslContext = SSLContext.getInstance("TLS");
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust anchors.
        tmf.init((KeyStore) null);
        final TrustManager[] tms = tmf.getTrustManagers();
        // No key managers are passed, so no client certificate is offered; a null random source
        // selects the default one.
        sslContext.init(null, tms, null);
    }
    
    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket; autoClose says whether closing the TLS
        // socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
