/*
 * Stand-in for the Volley fork's raw response (com.android.volley.http.HttpResponse): built from stock Volley's
 * NetworkResponse; c() gives its body.
 */
package com.android.volley.http;

import com.android.volley.NetworkResponse;

public class HttpResponse {
    private final NetworkResponse response;

    public HttpResponse(NetworkResponse response) {
        this.response = response;
    }

    public HttpEntity c() {
        return response.data == null ? null : new HttpEntity(response.data);
    }
}
