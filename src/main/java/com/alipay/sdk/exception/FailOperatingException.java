package com.alipay.sdk.exception;

/**
 * The server answered that the operation failed. The message names the class that raised it.
 */
public class FailOperatingException extends Exception {

    private final Class<?> source;

    public FailOperatingException(Class<?> source, String message) {
        // With a null source the message stands alone and getSource gives null.
        super((source == null ? "" : source.getSimpleName() + ": ") + message);
        this.source = source;
    }

    public Class<?> getSource() {
        return this.source;
    }
}
