/*
 * Stand-in for the Volley fork's entity request (com.android.volley.toolbox.ex.NBEntityRequest), on stock Volley:
 * sends a RequestEntity (POST unless a method is given) with the headers added by addHeader, hands the reply text to
 * handlerResponse and the result to the listener.
 */
package com.android.volley.toolbox.ex;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.http.RequestEntity;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public abstract class NBEntityRequest<T> extends Request<T> {
    private final RequestEntity entity;
    private final Response.Listener<T> listener;
    private final Map<String, String> headers = new HashMap<>();

    public NBEntityRequest(String url, RequestEntity entity, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, entity, listener, errorListener);
    }

    public NBEntityRequest(int method, String url, RequestEntity entity, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.entity = entity;
        this.listener = listener;
    }

    protected abstract T handlerResponse(String response) throws ParseError;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** True when the request reads the raw response itself (parseNetworkResponse) rather than its text. */
    public boolean isRequestHttpResponse() {
        return false;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return entity == null ? super.getBodyContentType() : entity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return entity == null ? null : entity.getContent();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return Response.success(handlerResponse(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (ParseError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
