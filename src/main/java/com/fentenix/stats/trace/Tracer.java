/*
 * Base for tracers: dispatch passes each event on to the subclass's record while the enabled flag,
 * which the constructor sets to true, stays true.
 */
package com.fentenix.stats.trace;

import java.util.Map;

public abstract class Tracer {
    private volatile int flags = 63;
    private volatile boolean enabled = true;
    private TraceMarker marker = TraceMarker.DEFAULT;

    public Tracer(TraceMarker marker) {
        this.flags = 63;
        this.enabled = true;
        this.marker = marker;
    }


    public final void dispatch(String type, String action, Map args) {
        if (enabled == true) {
            record(type, action, args);
        }
    }

    protected abstract void record(String type, String action, Map args);
}
