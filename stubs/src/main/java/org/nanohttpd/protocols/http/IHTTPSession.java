package org.nanohttpd.protocols.http;

import java.io.InputStream;
import java.util.Map;

/** Stand-in for nanohttpd 3's IHTTPSession: one request (headers have lower-case names). */
public interface IHTTPSession {
    Map<String, String> getHeaders();

    Map<String, String> getParms();

    /** The raw request body; nothing of it is read before the handler. */
    InputStream getInputStream();

    String getUri();

    String getMethod();
}
