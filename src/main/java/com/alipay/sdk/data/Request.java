package com.alipay.sdk.data;

import com.alipay.sdk.protocol.ElementAction;

/**
 * A request of the mini protocol: the action it carries out (host, params, enctype ...) and the
 * headers and body it is sent with.
 */
public class Request {

    /**
     * Both fields are set once, so a Request always carries exactly what it was built with, nulls
     * included.
     */
    private final ElementAction action;
    private final InteractionData data;

    public Request(ElementAction action, InteractionData data) {
        this.action = action;
        this.data = data;
    }

    public ElementAction getAction() {
        return this.action;
    }

    public InteractionData getData() {
        return this.data;
    }
}
