package org.nanohttpd.protocols.websockets;

/** Stand-in for nanohttpd 3's CloseCode: WebSocket close status codes (RFC 6455). */
public enum CloseCode {
    NormalClosure(1000), GoingAway(1001), ProtocolError(1002), AbnormalClosure(1006), InternalServerError(1011);

    final int code;

    CloseCode(int code) {
        this.code = code;
    }

    static CloseCode find(int code) {
        for (CloseCode c : values()) if (c.code == code) return c;
        return null;
    }
}
