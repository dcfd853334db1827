/*
 * Shared default marker instance passed to Tracer; it holds no state.
 */
package com.fentenix.stats.trace;

public final class TraceMarker {
    public static final TraceMarker DEFAULT = new TraceMarker();

}
