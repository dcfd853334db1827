package com.alipay.sdk.exception;

/**
 * The network gave no usable answer for a frame. The message names the class that raised it.
 */
public class NetErrorException extends Exception {

    private final Class<?> source;

    public NetErrorException(Class<?> source, String message) {
        // Source MiniFrameFactory with "no response" reads "MiniFrameFactory: no response".
        super((source == null ? "" : source.getSimpleName() + ": ") + message);
        this.source = source;
    }

    public Class<?> getSource() {
        return this.source;
    }
}
