/*
 * Adds CORS headers to the responses of the PC share routes, on top of the inherited share handler
 * behaviour. Each route builds its own response and passes it, with the request headers and an
 * origin, through addCorsHeaders before returning it.
 */
package com.braranor.httpd.pc.route;

import android.text.TextUtils;

import com.braranor.httpd.share.route.ShareBaseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.nanohttpd.protocols.http.response.Response;

public class PcShareBaseHandler extends ShareBaseHandler {

    /**
     * The allowed names go into a HashSet, so duplicates collapse and their joined order is not
     * fixed. For example, a request asking for "Authorization, X-File-Path" yields Authorization,
     * X-Requested-With and X-File-Path, each once.
     */
    private String buildAllowHeaders(Map<String, String> headers) {
        HashSet<String> allowHeaders = new HashSet<>();
        allowHeaders.add("Authorization");
        allowHeaders.add("X-Requested-With");

        if (headers.containsKey("access-control-request-headers")) {
            String requestHeaders = headers.get("access-control-request-headers");
            Collections.addAll(allowHeaders, requestHeaders.split(", "));
        }

        return TextUtils.join(", ", allowHeaders);
    }

    protected Response addCorsHeaders(Map<String, String> requestHeaders,
                                      Response response, String allowOrigin) {
        response.addHeader("Access-Control-Allow-Origin", allowOrigin);
        response.addHeader("Access-Control-Allow-Headers", buildAllowHeaders(requestHeaders));
        response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
        // Max-Age is in seconds and lets the browser reuse this preflight answer instead of asking
        // again.
        response.addHeader("Access-Control-Max-Age", "151200");
        return response;
    }
}
