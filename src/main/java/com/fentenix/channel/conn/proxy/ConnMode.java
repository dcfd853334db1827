package com.fentenix.channel.conn.proxy;

/**
 * How requests reached the server the last time: not tried yet, directly, or through the
 * network's proxy (ProxyAddress.DEFAULT).
 */
public enum ConnMode {
    /**
     * NeverTry holds until a first request settles on Direct or ViaProxy.
     */
    NeverTry, Direct, ViaProxy
}
