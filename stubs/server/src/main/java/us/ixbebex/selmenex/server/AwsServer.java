/*
 * Stand-in for the AWS services the app reaches through the served AWS SDK (the cloud can't be had
 * here): a small HTTP server on 127.0.0.1 that answers, in the services' own wire formats, Cognito
 * GetId and GetOpenIdToken, STS AssumeRoleWithWebIdentity (for the tokens it issued), SNS Subscribe,
 * Unsubscribe and Publish (it keeps the subscriptions and the published messages) and S3 put and get
 * object (it keeps the objects). start() points the app's AWS clients at it through the system
 * property AwsCertificateForCognito reads.
 */
package us.ixbebex.selmenex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AwsServer {

    /** The property AwsCertificateForCognito.AWS_ENDPOINT_PROPERTY names. */
    public static final String AWS_ENDPOINT_PROPERTY = "selmenex.aws_endpoint";
    private static final String REGION_ACCOUNT = "us-east-1:000000000000:";

    private static AwsServer running;

    private final HttpServer server;
    private final Map<String, String> identities = new LinkedHashMap<>();   // identity id -> pool
    private final Map<String, String> openIdTokens = new LinkedHashMap<>(); // token -> identity id
    private final Map<String, String[]> subscriptions = new LinkedHashMap<>(); // arn -> topic, protocol, endpoint
    private final List<String[]> published = new ArrayList<>();              // target, message
    private final Map<String, byte[]> objects = new LinkedHashMap<>();        // "bucket/key" -> content

    private AwsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the stand-in on a free port, once for this class loader (the app's AWS clients keep the
     * endpoint they were made with), and points the app's AWS clients at it.
     */
    public static synchronized AwsServer start() throws IOException {
        if (running == null) {
            running = new AwsServer();
        }
        System.setProperty(AWS_ENDPOINT_PROPERTY, "http://127.0.0.1:" + running.server.getAddress().getPort());
        return running;
    }

    /** The endpoints subscribed to the topic. */
    public synchronized List<String> subscribers(String topicArn) {
        List<String> endpoints = new ArrayList<>();
        for (String[] subscription : subscriptions.values()) {
            if (subscription[0].equals(topicArn)) {
                endpoints.add(subscription[2]);
            }
        }
        return endpoints;
    }

    /** The messages published to the target (an endpoint or a topic), oldest first. */
    public synchronized List<String> publishedTo(String targetArn) {
        List<String> messages = new ArrayList<>();
        for (String[] message : published) {
            if (message[0].equals(targetArn)) {
                messages.add(message[1]);
            }
        }
        return messages;
    }

    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try {
            synchronized (this) {
                if (target != null) {
                    cognito(exchange, target, new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                } else if (exchange.getRequestMethod().equals("POST") && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                    params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                    query(exchange, params);
                } else {
                    s3(exchange, body);
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void cognito(HttpExchange exchange, String target, JsonObject request) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        if (target.endsWith(".GetId") && request.has("IdentityPoolId")) {
            String identityId = "us-east-1:" + UUID.randomUUID();
            identities.put(identityId, request.get("IdentityPoolId").getAsString());
            answer.put("IdentityId", identityId);
        } else if (target.endsWith(".GetOpenIdToken") && request.has("IdentityId")
                && identities.containsKey(request.get("IdentityId").getAsString())) {
            String token = UUID.randomUUID().toString();
            openIdTokens.put(token, request.get("IdentityId").getAsString());
            answer.put("IdentityId", openIdTokens.get(token));
            answer.put("Token", token);
        } else {
            answer.put("__type", target.endsWith(".GetOpenIdToken") ? "ResourceNotFoundException" : "InvalidParameterException");
            answer.put("message", "cannot answer " + target + " " + request);
            reply(exchange, 400, "application/x-amz-json-1.1", new Gson().toJson(answer));
            return;
        }
        reply(exchange, 200, "application/x-amz-json-1.1", new Gson().toJson(answer));
    }

    /** STS and SNS: the query protocol, answered in XML. */
    private void query(HttpExchange exchange, Map<String, String> p) throws IOException {
        String action = String.valueOf(p.get("Action"));
        String result;
        switch (action) {
            case "AssumeRoleWithWebIdentity":
                String identityId = openIdTokens.get(p.get("WebIdentityToken"));
                if (identityId == null || p.get("RoleArn") == null) {
                    error(exchange, "InvalidIdentityToken", "the web identity token was not issued here");
                    return;
                }
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                result = "<SubjectFromWebIdentityToken>" + identityId + "</SubjectFromWebIdentityToken><Credentials>"
                        + "<AccessKeyId>ASIA" + random(16) + "</AccessKeyId><SecretAccessKey>" + random(40) + "</SecretAccessKey>"
                        + "<SessionToken>" + random(64) + "</SessionToken><Expiration>"
                        + iso.format(new Date(System.currentTimeMillis() + 3600000L)) + "</Expiration></Credentials>"
                        + "<AssumedRoleUser><Arn>" + p.get("RoleArn") + "/" + p.get("RoleSessionName") + "</Arn>"
                        + "<AssumedRoleId>" + random(20) + "</AssumedRoleId></AssumedRoleUser>";
                break;
            case "Subscribe":
                if (p.get("TopicArn") == null || p.get("Protocol") == null || p.get("Endpoint") == null) {
                    error(exchange, "InvalidParameter", "TopicArn, Protocol and Endpoint are required");
                    return;
                }
                String subscriptionArn = null;
                for (Map.Entry<String, String[]> subscription : subscriptions.entrySet()) {
                    if (subscription.getValue()[0].equals(p.get("TopicArn")) && subscription.getValue()[2].equals(p.get("Endpoint"))) {
                        subscriptionArn = subscription.getKey();
                    }
                }
                if (subscriptionArn == null) {
                    subscriptionArn = p.get("TopicArn") + ":" + UUID.randomUUID();
                    subscriptions.put(subscriptionArn, new String[]{p.get("TopicArn"), p.get("Protocol"), p.get("Endpoint")});
                }
                result = "<SubscriptionArn>" + subscriptionArn + "</SubscriptionArn>";
                break;
            case "Unsubscribe":
                subscriptions.remove(p.get("SubscriptionArn"));
                result = "";
                break;
            case "Publish":
                String to = p.get("TargetArn") != null ? p.get("TargetArn") : p.get("TopicArn");
                String message = p.get("Message");
                if (to == null || message == null) {
                    error(exchange, "InvalidParameter", "a target and a message are required");
                    return;
                }
                if ("json".equals(p.get("MessageStructure"))) {
                    try {
                        new JsonParser().parse(message).getAsJsonObject().get("default").getAsString();
                    } catch (RuntimeException e) {
                        error(exchange, "InvalidParameter", "Message Structure - No default entry in JSON message body");
                        return;
                    }
                }
                published.add(new String[]{to, message});
                result = "<MessageId>" + UUID.randomUUID() + "</MessageId>";
                break;
            default:
                error(exchange, "InvalidAction", "cannot answer " + action);
                return;
        }
        String namespace = action.equals("AssumeRoleWithWebIdentity") ? "https://sts.amazonaws.com/doc/2011-06-15/"
                : "http://sns.amazonaws.com/doc/2010-03-31/";
        reply(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"" + namespace + "\">"
                + (result.isEmpty() ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    /** S3 objects: PUT and GET of /bucket/key (path style). */
    private void s3(HttpExchange exchange, byte[] body) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("PUT") && name.indexOf('/') > 0) {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] content = (encoding != null && encoding.contains("aws-chunked"))
                    || (sha != null && sha.startsWith("STREAMING-")) ? unchunk(body) : body;
            objects.put(name, content);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
            reply(exchange, 200, "text/plain", "");
        } else if (exchange.getRequestMethod().equals("GET") && objects.containsKey(name)) {
            byte[] content = objects.get(name);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } else {
            reply(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                    + "<Key>" + name + "</Key><RequestId>" + random(16) + "</RequestId></Error>");
        }
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n", up to a size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        reply(exchange, 400, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message
                + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }

    private static void reply(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            text.append(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        }
        return text.substring(0, length);
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
