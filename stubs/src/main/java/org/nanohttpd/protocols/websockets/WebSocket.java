package org.nanohttpd.protocols.websockets;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for nanohttpd 3's WebSocket: sending its handshake response switches the connection to
 * WebSocket frames (RFC 6455) and reads them on that connection's thread until it closes. The
 * handshake's accept key is added by whoever answers the upgrade.
 */
public abstract class WebSocket {
    private final IHTTPSession handshakeRequest;
    private OutputStream out;
    private volatile int state; // 0 connecting, 1 open, 2 closing, 3 closed
    private final Response handshakeResponse = new Response(Status.SWITCH_PROTOCOL, null, null, 0) {
        @Override
        public void send(OutputStream o) {
            out = o;
            try {
                StringBuilder head = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n");
                for (java.util.Map.Entry<String, String> h : ((Bridge) served()).headers().entrySet()) {
                    head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
                }
                o.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                o.flush();
                state = 1;
                onOpen();
                readFrames(handshakeRequest.getInputStream());
            } catch (IOException e) {
                onException(e);
                doClose(CloseCode.AbnormalClosure, e.toString(), false);
            }
        }
    };

    public WebSocket(IHTTPSession handshakeRequest) {
        this.handshakeRequest = handshakeRequest;
    }

    public Response getHandshakeResponse() {
        return handshakeResponse;
    }

    protected abstract void onOpen();

    protected abstract void onClose(CloseCode code, String reason, boolean initiatedByRemote);

    protected abstract void onMessage(WebSocketFrame message);

    protected abstract void onPong(WebSocketFrame pong);

    protected abstract void onException(IOException exception);

    protected void debugFrameReceived(WebSocketFrame frame) {
    }

    protected void debugFrameSent(WebSocketFrame frame) {
    }

    public void send(String text) throws IOException {
        sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Text, true, text.getBytes(StandardCharsets.UTF_8)));
    }

    public void close(CloseCode code, String reason, boolean initiatedByRemote) throws IOException {
        int old = state;
        state = 2;
        if (old == 1) {
            byte[] reasonBytes = reason == null ? new byte[0] : reason.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[reasonBytes.length + 2];
            payload[0] = (byte) (code.code >> 8);
            payload[1] = (byte) code.code;
            System.arraycopy(reasonBytes, 0, payload, 2, reasonBytes.length);
            sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Close, true, payload));
        } else {
            doClose(code, reason, initiatedByRemote);
        }
    }

    private void doClose(CloseCode code, String reason, boolean initiatedByRemote) {
        if (state == 3) return;
        state = 3;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        onClose(code, reason, initiatedByRemote);
    }

    private synchronized void sendFrame(WebSocketFrame frame) throws IOException {
        if (out == null || state == 3) throw new IOException("WebSocket is not open");
        int len = frame.payload.length;
        ByteArrayOutputStream b = new ByteArrayOutputStream(len + 10);
        b.write((frame.fin ? 0x80 : 0) | frame.opCode.code);
        if (len < 126) {
            b.write(len);
        } else if (len < 65536) {
            b.write(126);
            b.write(len >> 8);
            b.write(len);
        } else {
            b.write(127);
            for (int i = 7; i >= 0; i--) b.write((int) ((long) len >> (8 * i)));
        }
        b.write(frame.payload);
        out.write(b.toByteArray());
        out.flush();
        debugFrameSent(frame);
    }

    private void readFrames(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        WebSocketFrame.OpCode messageOp = null;
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (state != 3) {
            int b0 = in.read();
            if (b0 < 0) throw new EOFException();
            int b1 = data.readUnsignedByte();
            long len = b1 & 0x7F;
            if (len == 126) len = data.readUnsignedShort();
            else if (len == 127) len = data.readLong();
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) data.readFully(mask);
            if (len > Integer.MAX_VALUE) throw new IOException("Frame too large");
            byte[] payload = new byte[(int) len];
            data.readFully(payload);
            for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i & 3];
            WebSocketFrame frame = new WebSocketFrame(WebSocketFrame.OpCode.find(b0 & 0x0F), (b0 & 0x80) != 0, payload);
            debugFrameReceived(frame);
            if (frame.opCode == null) {
                close(CloseCode.ProtocolError, "Unknown opcode", false);
            } else if (frame.opCode == WebSocketFrame.OpCode.Close) {
                CloseCode code = payload.length >= 2 ? CloseCode.find(((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF)) : CloseCode.NormalClosure;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                if (state == 1) sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Close, true, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]));
                doClose(code, reason, true);
            } else if (frame.opCode == WebSocketFrame.OpCode.Ping) {
                sendFrame(new WebSocketFrame(WebSocketFrame.OpCode.Pong, true, payload));
            } else if (frame.opCode == WebSocketFrame.OpCode.Pong) {
                onPong(frame);
            } else {
                if (frame.opCode != WebSocketFrame.OpCode.Continuation) messageOp = frame.opCode;
                message.write(payload);
                if (frame.fin && messageOp != null) {
                    onMessage(new WebSocketFrame(messageOp, true, message.toByteArray()));
                    message.reset();
                    messageOp = null;
                }
            }
        }
    }
}
