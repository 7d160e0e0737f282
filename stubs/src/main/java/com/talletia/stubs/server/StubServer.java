/*
 * Stand-in for the servers the app talks to (its own cloud API, the backup and space REST API, the update server, the
 * object store ...): one HTTP server on a free loopback port. Each API's endpoints are a class of this package that
 * routes its paths here. start() also sets the system property "cloud.server", the one setting that points the app's
 * addresses at this machine (CloudConfigCtrl.pointAt).
 */
package com.talletia.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> headers = new HashMap<>();
        /** Query and form fields. */
        public Map<String, String> params = new HashMap<>();
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Reply {
        public int status = 200;
        public String contentType = "application/json;charset=utf-8";
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;

        public static Reply json(String json) {
            Reply reply = new Reply();
            reply.body = json.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        public static Reply bytes(int status, String contentType, byte[] body) {
            Reply reply = new Reply();
            reply.status = status;
            reply.contentType = contentType;
            reply.body = body;
            return reply;
        }
    }

    private static StubServer running;
    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.path = exchange.getRequestURI().getPath();
                exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
                request.body = in.readAllBytes();
                parse(exchange.getRequestURI().getRawQuery(), request.params);
                String type = request.headers.get("content-type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(request.text(), request.params);
                }
                Reply reply = dispatch(request);
                reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                byte[] body = reply.body == null ? new byte[0] : reply.body;
                exchange.sendResponseHeaders(reply.status, "HEAD".equals(request.method) ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (Exception e) {
                byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    /** Starts the server once (later calls return it) and points the app's addresses at it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            // each outside server's endpoints
            SyncApi.register(running);
            AccountApi.register(running);
            PdsApi.register(running);
            FinderApi.register(running);
            BackupApi.register(running);
            SpaceApi.register(running);
            UpdateApi.register(running);
            running.server.start();
        }
        System.setProperty("cloud.server", running.address());
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
            System.clearProperty("cloud.server");
        }
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Routes every request whose path starts with the prefix; the longest prefix wins. */
    public synchronized void route(String pathPrefix, Handler handler) {
        routes.add(new Object[]{pathPrefix, handler});
        routes.sort((a, b) -> ((String) b[0]).length() - ((String) a[0]).length());
    }

    private synchronized Handler find(String path) {
        for (Object[] route : routes) {
            if (path.startsWith((String) route[0])) {
                return (Handler) route[1];
            }
        }
        return null;
    }

    private Reply dispatch(Request request) throws Exception {
        Handler handler = find(request.path);
        return handler == null ? Reply.bytes(404, "text/plain", ("no route " + request.path).getBytes()) : handler.handle(request);
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
