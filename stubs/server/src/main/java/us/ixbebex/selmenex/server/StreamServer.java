/*
 * Stand-in for the streaming server, which can't be had: a small HTTP server on 127.0.0.1.
 * POST .../streamrecorders/<stream> (the call VideoStreamAbstract makes) creates a recorder for
 * <stream> from its JSON ("baseFile"); POST /<application>/<stream> (the broadcaster's start)
 * opens the stream; PUT /<application>/<stream> (its end) closes it, and the stream's recorder
 * writes the video sent to <recordings>/<baseFile>. start() points the app at it through the
 * system property VideoStreamAbstract reads.
 */
package us.ixbebex.selmenex.server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StreamServer {

    /** The property VideoStreamAbstract.streamServer() reads. */
    public static final String STREAM_SERVER_PROPERTY = "selmenex.stream_server";
    private static final String RECORDERS = "/streamrecorders/";

    private final HttpServer server;
    private final File recordings;
    private final Map<String, String> recorders = new LinkedHashMap<>();
    private final Set<String> live = new LinkedHashSet<>();

    private StreamServer(int port, File recordings) throws IOException {
        this.recordings = recordings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port (0) or the given one, recording into the folder, and points the app at it. */
    public static StreamServer start(int port, File recordings) throws IOException {
        StreamServer streamServer = new StreamServer(port, recordings);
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
                    String json = new String(readAll(body), StandardCharsets.UTF_8);
                    recorders.put(stream, JsonParser.parseString(json).getAsJsonObject().get("baseFile").getAsString());
                    status = 201;
                    answer = "{\"success\":true,\"message\":\"Recorder Created\"}";
                } else if (!path.contains(RECORDERS) && method.equals("POST")) {
                    live.add(stream);
                    status = 200;
                    answer = "{\"success\":true}";
                } else if (method.equals("PUT") && live.remove(stream)) {
                    if (recorders.containsKey(stream)) {
                        recordings.mkdirs();
                        Files.copy(body, new File(recordings, recorders.get(stream)).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    status = 200;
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
