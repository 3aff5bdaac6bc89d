/*
 * Stand-in for the streaming server, which can't be had: a small HTTP server on 127.0.0.1.
 * POST .../streamrecorders/<stream> (the call VideoStreamAbstract makes) creates a recorder for
 * <stream> from its JSON ("baseFile"); POST /<application>/<stream> (the broadcaster's start)
 * opens the stream; PUT /<application>/<stream> (its end) closes it, and the stream's recorder
 * stores the video sent as <baseFile> in the store (an HTTP PUT to <store>/<baseFile>, such as
 * the S3 bucket the app downloads streamed videos from). start() points the app at it through the
 * system property VideoStreamAbstract reads.
 */
package us.ixbebex.selmenex.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StreamServer {

    /** The property VideoStreamAbstract.streamServer() reads. */
    public static final String STREAM_SERVER_PROPERTY = "selmenex.stream_server";
    private static final String RECORDERS = "/streamrecorders/";

    private final HttpServer server;
    private final String store;
    private final Map<String, String> recorders = new LinkedHashMap<>();
    private final Set<String> live = new LinkedHashSet<>();

    private StreamServer(int port, String store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port (0) or the given one, recording into the store, and points the app at it. */
    public static StreamServer start(int port, String store) throws IOException {
        StreamServer streamServer = new StreamServer(port, store);
        System.setProperty(STREAM_SERVER_PROPERTY, streamServer.url());
        return streamServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stream name to the file its recorder writes. */
    public synchronized Map<String, String> recorders() {
        return new LinkedHashMap<>(recorders);
    }

    /** The streams open now. */
    public synchronized Set<String> live() {
        return new LinkedHashSet<>(live);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String stream = path.substring(path.lastIndexOf('/') + 1);
        int status = 404;
        String answer = "{\"success\":false}";
        try (InputStream body = exchange.getRequestBody()) {
            synchronized (this) {
                if (path.contains(RECORDERS) && method.equals("POST")) {
                    String json = new String(AppServer.readAll(body), StandardCharsets.UTF_8);
                    recorders.put(stream, JsonParser.parseString(json).getAsJsonObject().get("baseFile").getAsString());
                    status = 201;
                    answer = "{\"success\":true,\"message\":\"Recorder Created\"}";
                } else if (!path.contains(RECORDERS) && method.equals("POST")) {
                    live.add(stream);
                    status = 200;
                    answer = "{\"success\":true}";
                } else if (method.equals("PUT") && live.remove(stream)) {
                    status = recorders.containsKey(stream) ? store(recorders.get(stream), AppServer.readAll(body)) : 200;
                    answer = "{\"success\":true}";
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int store(String name, byte[] video) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(store + "/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(video);
        }
        return connection.getResponseCode();
    }
}
