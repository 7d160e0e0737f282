package com.braranor.httpd.pc.ws;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.websockets.WebSocket;
import org.nanohttpd.util.IHandler;

/**
 * HTTP interceptor that turns a WebSocket upgrade request (on any path) into a socket made by
 * openWebSocket; every other request passes on to the routes (null).
 */
public abstract class WsInterceptor implements IHandler<IHTTPSession, Response> {

    private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    protected abstract WebSocket openWebSocket(IHTTPSession handshake);

    @Override
    public Response handle(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        String upgrade = headers.get("upgrade");
        String connection = headers.get("connection");
        if (upgrade == null || !"websocket".equalsIgnoreCase(upgrade)
                || connection == null || !connection.toLowerCase().contains("upgrade")) {
            return null;
        }
        if (!"13".equals(headers.get("sec-websocket-version"))) {
            return Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.BAD_REQUEST,
                    "text/plain", "Invalid Websocket-Version " + headers.get("sec-websocket-version"));
        }
        String key = headers.get("sec-websocket-key");
        if (key == null) {
            return Response.newFixedLengthResponse(org.nanohttpd.protocols.http.response.Status.BAD_REQUEST,
                    "text/plain", "Missing Websocket-Key");
        }
        Response response = openWebSocket(session).getHandshakeResponse();
        response.addHeader("sec-websocket-accept", acceptKey(key));
        String protocol = headers.get("sec-websocket-protocol");
        if (protocol != null) {
            response.addHeader("sec-websocket-protocol", protocol.split(",")[0].trim());
        }
        return response;
    }

    /** RFC 6455: base64 of the SHA-1 of the client's key joined with the protocol GUID. */
    private static String acceptKey(String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
