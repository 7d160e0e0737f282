package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for nanohttpd 3's Response: an HTTP response, sent by the served nanohttpd 2.3.1
 * (fixed length, chunked, gzip). send may be overridden to write the body directly.
 */
public class Response {
    final Bridge bridge;
    Boolean useGzip;

    protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
        bridge = new Bridge(status, mimeType, data, totalBytes);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    public static Response newChunkedResponse(IStatus status, String mimeType, InputStream data) {
        return new Response(status, mimeType, data, -1);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, byte[] data) {
        return new Response(status, mimeType, new ByteArrayInputStream(data), data.length);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, String text) {
        if (text == null) return newFixedLengthResponse(status, mimeType, new ByteArrayInputStream(new byte[0]), 0);
        if (mimeType != null && !mimeType.contains("charset")) mimeType += "; charset=UTF-8";
        return newFixedLengthResponse(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response newFixedLengthResponse(String html) {
        return newFixedLengthResponse(Status.OK, "text/html", html);
    }

    public void addHeader(String name, String value) {
        bridge.addHeader(name, value);
    }

    public String getMimeType() {
        return bridge.getMimeType();
    }

    public void setUseGzip(boolean useGzip) {
        this.useGzip = useGzip;
    }

    /** Sends status line, headers and body. */
    public void send(OutputStream out) {
        bridge.sendAll(out);
    }

    /**
     * Sends the status line and headers of a response whose body the caller then writes itself in
     * chunked transfer coding, closing the connection after it.
     */
    protected void b0(OutputStream out) {
        SimpleDateFormat gmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), false);
        pw.append("HTTP/1.1 ").append(bridge.getStatus().getDescription()).append("\r\n");
        if (getMimeType() != null) pw.append("Content-Type: ").append(getMimeType()).append("\r\n");
        pw.append("Date: ").append(gmt.format(new Date())).append("\r\n");
        for (Map.Entry<String, String> h : bridge.headers().entrySet()) {
            pw.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        pw.append("Transfer-Encoding: chunked\r\nConnection: close\r\n\r\n");
        pw.flush();
    }

    /** The served 2.3.1 response this one is sent through. */
    public final fi.iki.elonen.NanoHTTPD.Response served() {
        return bridge;
    }

    /** The served 2.3.1 response this one is sent through. */
    public final class Bridge extends fi.iki.elonen.NanoHTTPD.Response {
        private final Map<String, String> headers = new java.util.LinkedHashMap<>();

        Bridge(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            headers.put(name, value);
        }

        public Map<String, String> headers() {
            return headers;
        }

        /** Whether the body goes gzipped; null leaves it to the content type. */
        public Boolean gzip() {
            return useGzip;
        }

        @Override
        protected void send(OutputStream out) {
            Response.this.send(out);
        }

        void sendAll(OutputStream out) {
            super.send(out);
        }
    }
}
