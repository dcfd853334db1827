package com.alipay.sdk.exception;

/**
 * An error inside the client: a frame or an answer it cannot work with. The message names the class that raised it.
 */
public class AppErrorException extends Exception {

    private final Class<?> source;

    public AppErrorException(Class<?> source, String message) {
        // A null source leaves the message alone, e.g. MiniFrameFactory with "bad" reads
        // "MiniFrameFactory: bad".
        super((source == null ? "" : source.getSimpleName() + ": ") + message);
        this.source = source;
    }

    public Class<?> getSource() {
        return this.source;
    }
}
