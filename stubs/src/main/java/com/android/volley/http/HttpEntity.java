/*
 * Stand-in for the Volley fork's response body (com.android.volley.http.HttpEntity): a() consumes it, b() gives its
 * stream, c() its length.
 */
package com.android.volley.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpEntity {
    private final byte[] data;
    private InputStream stream;

    public HttpEntity(byte[] data) {
        this.data = data;
    }

    public void a() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    public InputStream b() {
        if (stream == null && data != null) {
            stream = new ByteArrayInputStream(data);
        }
        return stream;
    }

    public long c() {
        return data == null ? -1 : data.length;
    }
}
