/*
 * Stand-in for the app's own server (BystanderApiV2), which can't be had: a small HTTP server on
 * 127.0.0.1 that answers every BystanderApiV2 path with the JSON the app reads ({"status","message"},
 * plus "device_arn", "incidents" or "news") and keeps what it is sent. start() points the app at it
 * through the system property that RetrofitHelper reads.
 */
package us.ixbebex.selmenex.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;

public class AppServer {

    private static final String METADATA = "metadata[";
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> incidents = new LinkedHashMap<>();
    private final Map<String, String> reviewers = new LinkedHashMap<>();
    private final Map<String, String> deviceArns = new LinkedHashMap<>();
    private final List<Map<String, String>> news = new ArrayList<>();

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port (0) or the given one and points the app at it. */
    public static AppServer start(int port) throws IOException {
        AppServer appServer = new AppServer(port);
        System.setProperty(RetrofitHelper.ROOT_URL_PROPERTY, appServer.url());
        return appServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addReviewer(String phone, String pin) {
        reviewers.put(phone, pin);
    }

    public synchronized void addNews(String title, String content, String type, String imageUrl, String url) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("title", title);
        item.put("content", content);
        item.put("type", type);
        item.put("image_url", imageUrl);
        item.put("url", url);
        news.add(item);
    }

    /** The parameters of every request made to the path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = AwsServer.parse(exchange.getRequestURI().getRawQuery());
        params.putAll(AwsServer.parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        Object answer;
        int code = 200;
        synchronized (this) {
            if (!received.containsKey(path)) {
                received.put(path, new ArrayList<Map<String, String>>());
            }
            received.get(path).add(params);
            answer = answer(path, params);
        }
        if (answer == null) {
            code = 404;
            answer = status(0, "no such path: " + path);
        }
        byte[] body = answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8)
                : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html" : "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> p) {
        if (path.equals("/reviewer/validate")) {
            String pin = reviewers.get(p.get("phone"));
            return pin != null && pin.equals(p.get("pin")) ? status(1, "reviewer validated") : status(0, "wrong phone or pin");
        }
        if (path.startsWith("/incidents/")) {
            Map<String, String> incident = incidents.get(path.substring("/incidents/".length()));
            return incident == null ? null : "<html><body><h1>" + incident.get("guid") + "</h1><p>"
                    + incident.get(METADATA + "description]") + "</p></body></html>";
        }
        String missing = missing(p, "key", "app_id");
        switch (path) {
            case "/install":
            case "/user":
            case "/recording":
                break;
            case "/witness":
                missing = missing(p, "key", "app_id", "state", "device_arn");
                break;
            case "/stream":
                missing = missing(p, "key", "app_id", "guid");
                break;
            case "/incident":
                missing = missing(p, "key", "app_id", "guid", "incident_time");
                if (missing == null) {
                    incidents.put(p.get("guid"), p);
                }
                break;
            case "/gcm":
                missing = missing(p, "key", "app_id", "token");
                if (missing == null) {
                    Map<String, Object> answer = status(1, "device registered");
                    answer.put("device_arn", deviceArn(p.get("app_id"), p.get("token")));
                    return answer;
                }
                break;
            case "/locations":
                missing = missing(p, "key", "app_id", "lat", "lng", "miles");
                if (missing == null) {
                    Map<String, Object> answer = status(1, "incidents");
                    answer.put("incidents", incidentsNear(p));
                    return answer;
                }
                break;
            case "/news":
                if (missing == null) {
                    Map<String, Object> answer = status(1, "news");
                    answer.put("news", new ArrayList<>(news));
                    return answer;
                }
                break;
            default:
                return null;
        }
        return missing == null ? status(1, "ok") : status(0, "missing " + missing);
    }

    private String deviceArn(String appId, String token) {
        if (!deviceArns.containsKey(token)) {
            deviceArns.put(token, "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/" + appId + "/"
                    + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)));
        }
        return deviceArns.get(token);
    }

    /**
     * Stored incidents whose place (the report's incident_location answer, "lat,lng") lies within miles of
     * lat,lng and whose date lies in from..to; the report's description is their text and map note.
     */
    private List<Map<String, Object>> incidentsNear(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat"));
        double lng = Double.parseDouble(p.get("lng"));
        double miles = Double.parseDouble(p.get("miles"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> incident : incidents.values()) {
            String[] place = String.valueOf(incident.get(METADATA + "incident_location]")).split(",");
            if (place.length != 2) {
                continue;
            }
            double a = Double.parseDouble(place[0]);
            double b = Double.parseDouble(place[1]);
            Date time = new Date(Long.parseLong(incident.get("incident_time")) * 1000L);
            String date = day.format(time);
            if (distanceMiles(lat, lng, a, b) > miles
                    || (p.get("from") != null && date.compareTo(p.get("from")) < 0)
                    || (p.get("to") != null && date.compareTo(p.get("to")) > 0)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("guid", incident.get("guid"));
            item.put("incident_time", iso.format(time));
            item.put("lat", a);
            item.put("long", b);
            item.put("incident_description", incident.get(METADATA + "description]"));
            item.put("map_note", incident.get(METADATA + "description]"));
            item.put("map_url", url() + "/incidents/" + incident.get("guid"));
            list.add(item);
        }
        return list;
    }

    private static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h));
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
