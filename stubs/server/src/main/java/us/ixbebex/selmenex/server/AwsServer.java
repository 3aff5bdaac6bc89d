/*
 * Stand-in for the AWS services the app reaches through the served AWS SDK (the cloud can't be had
 * here): a small HTTP server on 127.0.0.1 that answers, in the services' own wire formats, Cognito
 * GetId and GetOpenIdToken, STS AssumeRoleWithWebIdentity (for the tokens it issued), SNS Subscribe,
 * Unsubscribe and Publish (it keeps the subscriptions and the published messages) and S3 put and get
 * object (it keeps the objects). start() points the app's AWS clients at it through the system
 * property AwsCertificateForCognito reads. It speaks plain HTTP/1.1 itself, one request a
 * connection, so that header names go out as written (the SDK reads S3's "ETag" by its exact case).
 */
package us.ixbebex.selmenex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import java.util.TreeMap;
import java.util.UUID;

/**
 * Requests are accepted on daemon threads, one a connection, and each is parsed, then dispatched
 * by its X-Amz-Target header, as a POST to /, or else as S3, and answered under the instance lock.
 * No request's signature or credentials are checked here, whereas the real services reject a
 * request that is not signed with valid credentials.
 */
public class AwsServer {

    /** The property AwsCertificateForCognito.AWS_ENDPOINT_PROPERTY names. */
    public static final String AWS_ENDPOINT_PROPERTY = "selmenex.aws_endpoint";

    private static AwsServer running;

    private ServerSocket server;
    private final Map<String, String> identities = new LinkedHashMap<>();   // identity id -> pool
    private final Map<String, String> openIdTokens = new LinkedHashMap<>(); // token -> identity id
    private final Map<String, String[]> subscriptions = new LinkedHashMap<>(); // arn -> topic, protocol, endpoint
    private final List<String[]> published = new ArrayList<>();              // target, message
    private final Map<String, byte[]> objects = new LinkedHashMap<>();        // "bucket/key" -> content

    private AwsServer() throws IOException {
        listen(0);
    }

    private void listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = socket;
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket connection = socket.accept();
                    new Thread(() -> serve(connection)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "AwsServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the stand-in on a free port, once for this class loader (the app's AWS clients keep the
     * endpoint they were made with; after stop() it opens the same port again), and points the app's
     * AWS clients at it.
     */
    public static synchronized AwsServer start() throws IOException {
        if (running == null) {
            running = new AwsServer();
        } else if (running.server.isClosed()) {
            running.listen(running.server.getLocalPort());
        }
        System.setProperty(AWS_ENDPOINT_PROPERTY, "http://127.0.0.1:" + running.server.getLocalPort());
        return running;
    }

    /** The AWS services go down: every call fails until start() again. */
    public synchronized void stop() throws IOException {
        server.close();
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

    /** One request and its answer. */
    private static class Exchange {
        String method;
        String path;
        String query;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        int code;
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        byte[] reply = new byte[0];
    }

    private void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Exchange exchange = new Exchange();
            String[] request = line(in).split(" ");
            exchange.method = request[0];
            int question = request[1].indexOf('?');
            exchange.path = URLDecoder.decode(question < 0 ? request[1] : request[1].substring(0, question), "UTF-8");
            exchange.query = question < 0 ? null : request[1].substring(question + 1);
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                exchange.headers.put(header.substring(0, header.indexOf(':')).trim(), header.substring(header.indexOf(':') + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(exchange.headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            exchange.body = read(in, Integer.parseInt(exchange.headers.getOrDefault("Content-Length", "0")));
            handle(exchange);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.code + (exchange.code < 300 ? " OK" : " Error") + "\r\n");
            exchange.replyHeaders.put("x-amzn-RequestId", UUID.randomUUID().toString());
            exchange.replyHeaders.put("Content-Length", String.valueOf(exchange.reply.length));
            exchange.replyHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : exchange.replyHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(exchange.reply);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("AwsServer: " + e);
        }
    }

    private void handle(Exchange exchange) throws IOException {
        String target = exchange.headers.get("X-Amz-Target");
        try {
            synchronized (this) {
                if (target != null) {
                    cognito(exchange, target, new JsonParser().parse(new String(exchange.body, StandardCharsets.UTF_8)).getAsJsonObject());
                } else if (exchange.method.equals("POST") && exchange.path.equals("/")) {
                    Map<String, String> params = parse(exchange.query);
                    params.putAll(parse(new String(exchange.body, StandardCharsets.UTF_8)));
                    query(exchange, params);
                } else {
                    s3(exchange, exchange.body);
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void cognito(Exchange exchange, String target, JsonObject request) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        if (target.endsWith(".GetId") && request.has("IdentityPoolId")) {
            // The prefix is always us-east-1 here, whatever the pool, where the real service gives
            // the region of the identity pool.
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
    private void query(Exchange exchange, Map<String, String> p) throws IOException {
        String action = String.valueOf(p.get("Action"));
        String result;
        switch (action) {
            case "AssumeRoleWithWebIdentity":
                // Only tokens issued by GetOpenIdToken here are accepted, and the RoleArn is not
                // looked up, whereas real STS checks the token with its identity provider and
                // checks the role and its trust policy.
                String identityId = openIdTokens.get(p.get("WebIdentityToken"));
                if (identityId == null || p.get("RoleArn") == null) {
                    error(exchange, "InvalidIdentityToken", "the web identity token was not issued here");
                    return;
                }
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The credentials always expire one hour on, and DurationSeconds is ignored,
                // unlike real STS, which honours it. The user ARN is the RoleArn with the session
                // name appended, not the assumed-role ARN real STS returns.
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
                // Any TopicArn is accepted and the subscription is active at once, whereas real
                // SNS answers NotFound for a topic that does not exist and leaves HTTP and email
                // subscriptions pending confirmation. An existing subscription is matched here on
                // topic and endpoint, not protocol.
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
                // The message is only recorded, for any target, whether it exists or not; real SNS
                // delivers it and rejects a target that does not exist.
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

    /** S3 objects: PUT and GET of /bucket/key (path style, as the SDK asks an IP address). */
    private void s3(Exchange exchange, byte[] body) throws IOException {
        String name = exchange.path.substring(1);
        if (exchange.method.equals("PUT") && name.indexOf('/') > 0) {
            boolean signedChunks = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(exchange.headers.get("x-amz-content-sha256"));
            byte[] content = signedChunks ? unchunk(body) : body;
            // Any bucket is accepted here and chunk signatures go unchecked, unlike S3, which
            // answers NoSuchBucket for a missing bucket. The Content-Type sent with the object is
            // not kept.
            objects.put(name, content);
            exchange.replyHeaders.put("ETag", "\"" + md5(content) + "\"");
            reply(exchange, 200, "text/plain", "");
        } else if (exchange.method.equals("GET") && objects.containsKey(name)) {
            exchange.replyHeaders.put("ETag", "\"" + md5(objects.get(name)) + "\"");
            // Every object comes back as application/octet-stream with Range and other request
            // headers ignored, whereas S3 returns the stored Content-Type and honours a Range.
            exchange.replyHeaders.put("Content-Type", "application/octet-stream");
            exchange.code = 200;
            exchange.reply = objects.get(name);
        } else {
            reply(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                    + "<Key>" + name + "</Key><RequestId>" + random(16) + "</RequestId></Error>");
        }
    }

    /** The data of a body sent in signed chunks (aws-chunked): chunks of "hex-size;chunk-signature=...\r\n" data "\r\n", up to a size 0. */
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

    private static void error(Exchange exchange, String code, String message) throws IOException {
        reply(exchange, 400, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message
                + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }

    private static void reply(Exchange exchange, int code, String contentType, String text) {
        exchange.code = code;
        exchange.replyHeaders.put("Content-Type", contentType);
        exchange.reply = text.getBytes(StandardCharsets.UTF_8);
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

    static Map<String, String> parse(String form) throws IOException {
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

    /** A header line, without its CR LF. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] read(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int at = 0, n; at < length; at += n) {
            if ((n = in.read(data, at, length - at)) == -1) {
                throw new IOException("connection closed");
            }
        }
        return data;
    }
}
