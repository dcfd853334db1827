package com.fentenix.connection.mode;

/**
 * The connection state HttpReqTask keeps. Its proxy is the one HttpConnection.post takes,
 * channel.conn.proxy.ProxyAddress.
 */
public final class ConnectMode {
    /**
     * Not tried yet, directly, or via the proxy.
     */
    public enum ConnMode {
        /**
         * This enum is separate from channel.conn.proxy.ConnMode, and its values are not
         * interchangeable with that one.
         */
        NeverTry, Direct, ViaProxy
    }

    public static final class ProxyAddress {
        /**
         * This is the same object as channel.conn.proxy.ProxyAddress.DEFAULT.
         */
        public static final com.fentenix.channel.conn.proxy.ProxyAddress proxy =
                com.fentenix.channel.conn.proxy.ProxyAddress.DEFAULT;

        private ProxyAddress() {
        }
    }

    private ConnectMode() {
    }
}
