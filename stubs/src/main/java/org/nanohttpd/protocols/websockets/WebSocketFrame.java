package org.nanohttpd.protocols.websockets;

import java.nio.charset.StandardCharsets;

/** Stand-in for nanohttpd 3's WebSocketFrame: one frame (or a whole reassembled message). */
public class WebSocketFrame {
    public enum OpCode {
        Continuation(0), Text(1), Binary(2), Close(8), Ping(9), Pong(10);

        final int code;

        OpCode(int code) {
            this.code = code;
        }

        static OpCode find(int code) {
            for (OpCode c : values()) if (c.code == code) return c;
            return null;
        }
    }

    final OpCode opCode;
    final boolean fin;
    final byte[] payload;

    WebSocketFrame(OpCode opCode, boolean fin, byte[] payload) {
        this.opCode = opCode;
        this.fin = fin;
        this.payload = payload;
    }

    public OpCode getOpCode() {
        return opCode;
    }

    public String getTextPayload() {
        return new String(payload, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "WS[" + opCode + (fin ? ", fin" : "") + ", " + payload.length + " bytes]";
    }
}
