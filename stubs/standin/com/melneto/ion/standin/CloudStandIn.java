package com.melneto.ion.standin;

import com.melneto.ion.cloud.CloudConst;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the cloud storage service the app uploads to (MiMedia's REST API, as
 * cloud/MiMediaShareUtil calls it: https://api.mimedia.com) on this machine. Plain HTTP on
 * 127.0.0.1 and a free port; start() points the setting ion.cloud.url (CloudConst.serviceUrl) at it.
 *
 * It holds one account (e-mail and password given at start) with one device, and answers with the
 * JSON fields the app reads; every answer carries "status" {code, name, version}:
 * - GET /auth-service/session/login?emailAddress&password: the account's -> 200 with "account"
 *   {accountId} and "session" {authToken, createdDateTime, expirationDateTime}; else 401.
 * - GET /auth-service/session/logout?authToken: ends the session; an unknown token -> 401.
 * - GET /auth-service/session/is-logged-in?authToken: "session" {isLoggedIn}.
 * - GET /device-service/device/list?authToken: "devices" [{deviceId, name, type}].
 * - GET /file-service/file-stream/open?authToken&deviceId&path&fileName: opens a stream, answers
 *   "fileToken" and "fileStreamUrl" (.../file-stream/write/<fileToken>/).
 * - POST <fileStreamUrl><start>:<count>: writes the body (count bytes) at offset start, answers
 *   "bytes" (the count); a count other than the body's length -> 400.
 * - GET /file-service/file-stream/close?authToken&fileToken: the file is stored as
 *   <folder>/<fileName> (while open it is <fileName>.part).
 * An unknown token -> 401, an unknown stream -> 404.
 *
 * Run by itself: java ... com.melneto.ion.standin.CloudStandIn --email=me@example.com
 *   --password=secret --port=8090 [folder]; the app then runs with -Dion.cloud.url=<the address shown>.
 */
public class CloudStandIn {
    public static final String DEVICE_ID = "ion-phone";

    private final String email;
    private final String password;
    private final Path folder;
    private int port = 0;
    private HttpServer server;
    private String url;
    /** authToken -> e-mail of the open sessions. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** fileToken -> file name of the open streams. */
    private final Map<String, String> streams = new HashMap<String, String>();
    /** "<fileName> <start>:<count>" of each write taken, in order. */
    private final List<String> writes = new ArrayList<String>();

    public CloudStandIn(String email, String password, Path folder) {
        this.email = email;
        this.password = password;
        this.folder = folder;
    }

    public CloudStandIn port(int port) { this.port = port; return this; }

    public static void main(String[] args) throws Exception {
        String email = "me@example.com";
        String password = "secret";
        String folder = "cloud";
        int port = 8090;
        for (String arg : args) {
            if (arg.startsWith("--email=")) email = arg.substring(8);
            else if (arg.startsWith("--password=")) password = arg.substring(11);
            else if (arg.startsWith("--port=")) port = Integer.parseInt(arg.substring(7));
            else folder = arg;
        }
        CloudStandIn cloud = new CloudStandIn(email, password, Paths.get(folder)).port(port);
        cloud.start();
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println("cloud stand-in on " + cloud.url() + " for " + email + ", storing into " + folder);
    }

    public synchronized void start() throws IOException {
        Files.createDirectories(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ion.cloud.url", url);
        CloudConst.serviceUrl = url;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String url() { return url; }

    public Path folder() { return folder; }

    public synchronized List<String> writes() { return new ArrayList<String>(writes); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/file-service/file-stream/write/")) {
                write(ex, path.substring("/file-service/file-stream/write/".length()));
            } else if (path.equals("/auth-service/session/login")) {
                login(ex, q);
            } else if (path.equals("/auth-service/session/is-logged-in")) {
                send(ex, 200, "\"session\":{\"isLoggedIn\":" + session(q) + "}");
            } else if (!session(q)) {
                send(ex, 401, null);
            } else if (path.equals("/auth-service/session/logout")) {
                synchronized (this) {
                    sessions.remove(q.get("authToken"));
                }
                send(ex, 200, null);
            } else if (path.equals("/device-service/device/list")) {
                send(ex, 200, "\"devices\":[{\"deviceId\":\"" + DEVICE_ID + "\",\"name\":\"iON phone\",\"type\":\"PHONE\"}]");
            } else if (path.equals("/file-service/file-stream/open")) {
                open(ex, q);
            } else if (path.equals("/file-service/file-stream/close")) {
                close(ex, q.get("fileToken"));
            } else {
                send(ex, 404, null);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("cloud stand-in: " + e);
            send(ex, 500, null);
        }
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!email.equals(q.get("emailAddress")) || !password.equals(q.get("password"))) {
            send(ex, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            sessions.put(token, email);
        }
        long now = System.currentTimeMillis();
        send(ex, 200, "\"account\":{\"accountId\":\"1\"},\"session\":{\"authToken\":\"" + token
                + "\",\"createdDateTime\":\"" + now + "\",\"expirationDateTime\":\"" + (now + 86400000L) + "\"}");
    }

    private void open(HttpExchange ex, Map<String, String> q) throws IOException {
        String name = q.get("fileName");
        if (!DEVICE_ID.equals(q.get("deviceId")) || name == null || name.isEmpty() || name.contains("/")) {
            send(ex, 400, null);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Files.write(folder.resolve(name + ".part"), new byte[0]);
        synchronized (this) {
            streams.put(token, name);
        }
        send(ex, 200, "\"fileToken\":\"" + token + "\",\"fileStreamUrl\":\"" + url
                + "/file-service/file-stream/write/" + token + "/\"");
    }

    /** rest is "<fileToken>/<start>:<count>". */
    private void write(HttpExchange ex, String rest) throws IOException {
        byte[] body = readBody(ex);
        int slash = rest.indexOf('/');
        String name;
        synchronized (this) {
            name = slash < 0 ? null : streams.get(rest.substring(0, slash));
        }
        if (name == null || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, null);
            return;
        }
        String[] range = rest.substring(slash + 1).split(":");
        long start = Long.parseLong(range[0]);
        long count = Long.parseLong(range[1]);
        if (count != body.length) {
            send(ex, 400, null);
            return;
        }
        try (RandomAccessFile f = new RandomAccessFile(folder.resolve(name + ".part").toFile(), "rw")) {
            f.seek(start);
            f.write(body);
        }
        synchronized (this) {
            writes.add(name + " " + start + ":" + count);
        }
        send(ex, 200, "\"bytes\":" + body.length);
    }

    private void close(HttpExchange ex, String token) throws IOException {
        String name;
        synchronized (this) {
            name = token == null ? null : streams.remove(token);
        }
        if (name == null) {
            send(ex, 404, null);
            return;
        }
        Files.move(folder.resolve(name + ".part"), folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        send(ex, 200, null);
    }

    private synchronized boolean session(Map<String, String> q) {
        return q.get("authToken") != null && sessions.containsKey(q.get("authToken"));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** Answers the status and, on 200, the fields given. */
    private static void send(HttpExchange ex, int code, String fields) throws IOException {
        String name = code == 200 ? "OK" : code == 401 ? "UNAUTHORIZED" : code == 404 ? "NOT_FOUND" : "ERROR";
        String json = "{\"status\":{\"code\":\"" + code + "\",\"name\":\"" + name + "\",\"version\":\"1\"}"
                + (fields == null ? "" : "," + fields) + "}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
