/*
 * Stand-in for the Volley fork's download request (com.android.volley.toolbox.ex.DownLoadRequest), on stock Volley:
 * GETs the URL and writes the body to the given path; the listener gets an NBResponse, code 0 once the file is
 * written, -1 when it could not be.
 */
package com.android.volley.toolbox.ex;

import cn.dradaria.cloud.utils.NBResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadRequest extends NBEntityRequest<NBResponse> {
    private final String path;

    public DownLoadRequest(String url, String path, Response.Listener<NBResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        this.path = path;
        setShouldCache(false);
    }

    @Override
    protected NBResponse handlerResponse(String response) {
        return null;
    }

    @Override
    protected Response<NBResponse> parseNetworkResponse(NetworkResponse response) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(response.data);
        } catch (IOException e) {
            return Response.success(new NBResponse(-1, e.getMessage()), HttpHeaderParser.parseCacheHeaders(response));
        }
        return Response.success(new NBResponse(0, null), HttpHeaderParser.parseCacheHeaders(response));
    }
}
