/*
 * Stand-in for the pay SDK's statistics collector (the host Config.statsUrl / TraceSender.uploadUrl
 * names), which cannot be reached here. Plain HTTP on 127.0.0.1. It takes the POSTs of /useractive,
 * keeps each batch that is a JSON object with a "header" and an "EventArray" and answers 200;
 * anything else gets 400 (bad body), 404 (other path) or 405 (other method) and is not kept.
 */
package com.fentenix.stats.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsCollectorStub {
    public static final String PATH = "/useractive";

    private final HttpServer server;
    private final List<JSONObject> batches = new CopyOnWriteArrayList<JSONObject>();

    private StatsCollectorStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static StatsCollectorStub start() throws IOException {
        StatsCollectorStub stub = new StatsCollectorStub();
        stub.server.start();
        return stub;
    }

    /** "http://127.0.0.1:port/useractive", for TraceSender.uploadUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The batches received so far, in order. */
    public List<JSONObject> batches() {
        return batches;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                code = 404;
            } else if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
            } else {
                code = 400;
                JSONObject batch = new JSONObject(readBody(ex.getRequestBody()));
                if (batch.has("header") && batch.optJSONArray("EventArray") != null) {
                    batches.add(batch);
                    code = 200;
                }
            }
        } catch (JSONException e) {
            code = 400;
        }
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
