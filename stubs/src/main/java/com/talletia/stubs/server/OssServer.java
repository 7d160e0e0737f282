/*
 * Stand-in for the object store's HTTP front (Aliyun OSS): a small loopback HTTP/1.1 server on its own free port that
 * hands each request to BackupApi's object store. It exists beside StubServer because the OSS SDK reads the store's
 * reply headers (x-oss-hash-crc64ecma, x-oss-request-id) by their exact lower-case names, which the JDK server
 * would capitalise. One request per connection.
 */
package com.talletia.stubs.server;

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
import java.util.Map;

public class OssServer {
    private static ServerSocket socket;

    /** Starts the store once and returns its address, e.g. http://127.0.0.1:port. */
    public static synchronized String start() throws IOException {
        if (socket == null) {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = socket.accept();
                        new Thread(() -> serve(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "oss-stand-in");
            accept.setDaemon(true);
            accept.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                out.write(c);
            }
        }
        return c == -1 && out.size() == 0 ? null : out.toString(StandardCharsets.ISO_8859_1);
    }

    private static void serve(Socket client) {
        try (Socket s = client; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String requestLine = line(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            StubServer.Request request = new StubServer.Request();
            request.method = parts[0];
            String target = parts[1];
            int q = target.indexOf('?');
            request.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    request.params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(line(in).trim(), 16); size > 0; size = Integer.parseInt(line(in).trim(), 16)) {
                    body.write(in.readNBytes(size));
                    line(in);
                }
                line(in);
            } else if (request.headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(request.headers.get("content-length"))));
            }
            request.body = body.toByteArray();
            StubServer.Reply reply;
            try {
                reply = BackupApi.oss(request);
            } catch (Exception e) {
                reply = StubServer.Reply.bytes(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            byte[] data = reply.body == null ? new byte[0] : reply.body;
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status < 300 ? " OK" : " Error")
                    .append("\r\ncontent-type: ").append(reply.contentType)
                    .append("\r\ncontent-length: ").append(data.length).append("\r\nconnection: close\r\n");
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                head.append(header.getKey().toLowerCase()).append(": ").append(header.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(request.method)) {
                out.write(data);
            }
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }
}
