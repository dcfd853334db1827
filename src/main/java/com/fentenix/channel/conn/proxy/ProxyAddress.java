package com.fentenix.channel.conn.proxy;

/**
 * The proxy a request goes through when the direct way fails: HttpConnection sends it to
 * "http://" + getHost() + path and names the real host in the header x-online-host.
 */
public final class ProxyAddress {
    /**
     * The proxy the system names for the current network (the gateway of a WAP APN).
     */
    public static final ProxyAddress DEFAULT = new ProxyAddress();

    /**
     * "host:port" of the system's proxy, or null when the network has none.
     */
    @SuppressWarnings("deprecation")
    public String getHost() {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host == null || host.length() == 0) {
            return null;
        }
        // getDefaultPort gives -1 when no port is set, so "gw:80" comes back as "gw" without one.
        // Both values are read fresh on each call.
        return port > 0 ? host + ":" + port : host;
    }
}
