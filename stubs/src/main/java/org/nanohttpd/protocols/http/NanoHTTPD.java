package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.util.IHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for nanohttpd 3's NanoHTTPD: an HTTP server (on the served nanohttpd 2.3.1) that passes
 * each request to its interceptors, in the order added, and then to serve.
 */
public abstract class NanoHTTPD {
    private final Server server;
    private final List<IHandler<IHTTPSession, Response>> interceptors = new ArrayList<>();

    public NanoHTTPD(int port) {
        server = new Server(port);
    }

    public static String getMimeTypeForFile(String uri) {
        return fi.iki.elonen.NanoHTTPD.getMimeTypeForFile(uri);
    }

    public static void safeClose(Object closeable) {
        try {
            if (closeable instanceof java.io.Closeable) ((java.io.Closeable) closeable).close();
            else if (closeable instanceof java.net.Socket) ((java.net.Socket) closeable).close();
            else if (closeable instanceof java.net.ServerSocket) ((java.net.ServerSocket) closeable).close();
        } catch (java.io.IOException ignored) {
        }
    }

    public void start(int timeout, boolean daemon) throws java.io.IOException {
        server.start(timeout, daemon);
    }

    public void stop() {
        server.stop();
    }

    public final boolean isAlive() {
        return server.isAlive();
    }

    public void setAsyncRunner(fi.iki.elonen.NanoHTTPD.AsyncRunner runner) {
        server.setAsyncRunner(runner);
    }

    public void addHTTPInterceptor(IHandler<IHTTPSession, Response> interceptor) {
        interceptors.add(interceptor);
    }

    public Response serve(IHTTPSession session) {
        return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Not Found");
    }

    private final class Server extends fi.iki.elonen.NanoHTTPD {
        Server(int port) {
            super(port);
        }

        @Override
        public Response serve(final IHTTPSession s) {
            org.nanohttpd.protocols.http.IHTTPSession session = new org.nanohttpd.protocols.http.IHTTPSession() {
                @Override
                public Map<String, String> getHeaders() {
                    return s.getHeaders();
                }

                @Override
                public Map<String, String> getParms() {
                    return s.getParms();
                }

                @Override
                public InputStream getInputStream() {
                    return s.getInputStream();
                }

                @Override
                public String getUri() {
                    return s.getUri();
                }

                @Override
                public String getMethod() {
                    return s.getMethod() == null ? null : s.getMethod().name();
                }
            };
            org.nanohttpd.protocols.http.response.Response r = null;
            for (IHandler<org.nanohttpd.protocols.http.IHTTPSession, org.nanohttpd.protocols.http.response.Response> i : interceptors) {
                if ((r = i.handle(session)) != null) break;
            }
            return (r != null ? r : NanoHTTPD.this.serve(session)).served();
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            Boolean gzip = r instanceof org.nanohttpd.protocols.http.response.Response.Bridge
                    ? ((org.nanohttpd.protocols.http.response.Response.Bridge) r).gzip() : null;
            return gzip != null ? gzip : super.useGzipWhenAccepted(r);
        }
    }
}
