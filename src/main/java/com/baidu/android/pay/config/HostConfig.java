package com.baidu.android.pay.config;

/**
 * The wallet server addresses every request is built on (scheme, host and port, no trailing "/").
 * They keep the online server by default; a start or a test points them elsewhere with
 * setWalletHosts.
 */
public final class HostConfig {

    private static final String ONLINE_HOST = "www.baifubao.com";

    private static HostConfig instance;

    /**
     * Volatile, so a change made by setWalletHosts is seen by requests on other threads.
     */
    private volatile String walletHttpHost = "http://" + ONLINE_HOST;

    private volatile String walletHttpsHost = "https://" + ONLINE_HOST;

    private HostConfig() {
    }

    public static synchronized HostConfig getInstance() {
        if (instance == null) {
            instance = new HostConfig();
        }
        return instance;
    }

    /** Host of the requests sent over plain HTTP. */
    public String getWalletHttpHost() {
        return walletHttpHost;
    }

    /** Host of the requests sent over HTTPS. */
    public String getWalletHttpsHost() {
        return walletHttpsHost;
    }

    /**
     * Both values are taken as given, with no check, and no trailing "/" is removed, so pass them
     * without one.
     */
    public void setWalletHosts(String httpHost, String httpsHost) {
        walletHttpHost = httpHost;
        walletHttpsHost = httpsHost;
    }
}
