/*
 * Receives text pushed from the PC client. post reads the request body up to its content-length,
 * decodes it as UTF-8 and hands it to onTextReceived on the server's service. It answers with a
 * JSON success body or an empty 500 response, both with wildcard CORS headers. get returns an
 * empty body.
 */
package com.braranor.httpd.pc.route;

import com.braranor.httpd.pc.http.PcShareServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareRecvTextHandler extends PcShareBaseHandler {
    /**
     * Reads in 1024-byte chunks until at least size bytes have been counted or the stream ends.
     * With a size of 0 nothing is read and the result is an empty string.
     */
    private String readText(InputStream inputStream, long size)
            throws IOException {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        long count = 0;
        int s = -1;
        while (count < size && ((s = inputStream.read(buffer)) != -1)) {
            count += s;
            ba.write(buffer, 0, s);
        }
        return ba.toString("utf-8");
    }

    @Override
    public Response post(RouterNanoHTTPD.UriResource uriResource, Map<String, String> map, IHTTPSession iHttpSession) {
        String cmd = iHttpSession.getUri();
        PcShareServer shareServer = uriResource.initParameter(1, PcShareServer.class);
        InputStream is = iHttpSession.getInputStream();
        try {
            // A missing or non-numeric content-length makes Long.valueOf throw, and the catch
            // turns that into the 500 response.
            long contentLength = Long.valueOf(iHttpSession.getHeaders().get("content-length"));
            String s = readText(is, contentLength);
            shareServer.service.onTextReceived(s);
        } catch (Exception e) {
            e.printStackTrace();
            return addCorsHeaders(iHttpSession.getHeaders(), Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", ""), "*");
        }
        return addCorsHeaders(iHttpSession.getHeaders(), Response.newFixedLengthResponse("{\"code\":\"Success\"}"), "*");
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> map, IHTTPSession iHttpSession) {
        return Response.newFixedLengthResponse("");
    }
}
