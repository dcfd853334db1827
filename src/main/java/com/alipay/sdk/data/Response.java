package com.alipay.sdk.data;

/**
 * An answer of the mini protocol: the headers and the body text received.
 */
public class Response {

    /**
     * The headers and body text; MiniFrameFactory.convert counts a null here as no network answer.
     */
    private final InteractionData data;

    public Response(InteractionData data) {
        this.data = data;
    }

    public InteractionData getData() {
        return this.data;
    }
}
