/*
 * Stand-in for the Volley fork's request body (com.android.volley.http.RequestEntity): the body a request
 * sends and its content type. NBEntityRequest hands both to stock Volley.
 */
package com.android.volley.http;

public abstract class RequestEntity {
    public abstract String getContentType();

    public abstract byte[] getContent();
}
