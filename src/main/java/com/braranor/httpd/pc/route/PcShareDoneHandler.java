/*
 * Handles the PC client's completion request. It calls notifyStatus on the server's service with
 * an empty string and true, then replies with a fixed JSON success body carrying wildcard CORS
 * headers.
 */
package com.braranor.httpd.pc.route;

import com.braranor.httpd.pc.http.PcShareServer;

import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareDoneHandler extends PcShareBaseHandler {
    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> map,
                         IHTTPSession iHttpSession) {
        PcShareServer shareServer = uriResource.initParameter(1, PcShareServer.class);
        shareServer.service.notifyStatus("", true);
        Response response = Response.newFixedLengthResponse("{\"code\":\"Success\"}");
        return addCorsHeaders(iHttpSession.getHeaders(), response, "*");
    }
}
