/*
 * Tracks the open WebSocket connections of the PC share server, keeps each one alive with a
 * periodic heartbeat, and shuts the server down once clients are gone. openWebSocket creates a
 * PcWebSocket for each handshake. Its onOpen adds it to sockets and cancels any pending shutdown,
 * and its onClose removes it and calls scheduleShutdown. Outgoing text always goes to the most
 * recently added socket, and the list is guarded by the interceptor's own monitor. Shutdown runs
 * on the main looper: stopTask stops the server only when at most one connection remains, and
 * otherwise checks again every five seconds.
 */
package com.braranor.httpd.pc.ws;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.braranor.httpd.pc.http.PcShareServer;
import com.braranor.log.ASlog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.websockets.CloseCode;
import org.nanohttpd.protocols.websockets.WebSocket;
import org.nanohttpd.protocols.websockets.WebSocketFrame;

public class PcShareWsInterceptor extends WsInterceptor {
    private static final Logger log = Logger.getLogger(PcShareWsInterceptor.class.getName());
    /**
     * Sockets in the order they opened. It is only changed or read while holding this
     * interceptor's lock, so sendText, scheduleShutdown, onOpen and onClose see a consistent list.
     */
    private List<WebSocket> sockets = new ArrayList<>();
    private final PcShareServer server;
    /**
     * Holds only the latest socket returned by openWebSocket, so release stops just that socket's
     * heartbeat.
     */
    private PcWebSocket socket;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted to the main-thread handler. It re-posts itself every 5000 ms until
     * getOpenConnections() drops to 1 or less, then reports an empty, non-displayed status to the
     * service and stops the server.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            ASlog.debug("PcShareWs", "server.getOpenConnections() ="+server.getOpenConnections());
            if (server.getOpenConnections() <= 1) {
                server.service.notifyStatus("", false);
                server.stop();
            } else {
                handler.postDelayed(stopTask, 5000);
            }
        }
    };

    public PcShareWsInterceptor(PcShareServer server) {
        this.server = server;
    }

    // Sends the text over the most recently opened socket.
    private synchronized boolean sendText(String text) {
        // Returns false when the list is empty, the last entry is null, or send throws
        // IOException, which lets sendWithRetry try again.
        WebSocket webSocket = null;
        if (sockets != null && sockets.size() > 0) {
            try {
                webSocket = sockets.get(sockets.size() - 1);
                if (webSocket != null) {
                    webSocket.send(text);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public void release() {
        handler.removeCallbacks(stopTask);
        if (socket != null) {
            socket.stopHeartbeat();

        }
    }

    /**
     * Makes up to retries + 1 attempts with a 200 ms sleep between them. For retries = 2 it tries
     * three times, blocks the caller for at most 400 ms of sleep, and then returns false. An
     * interrupt only cuts the current sleep short, and the loop carries on.
     */
    public boolean sendWithRetry(String text, int retries) {
        boolean flag = true;
        int i = 0;
        while (true) {
            if (sendText(text)) {
                break;
            }
            if (i >= retries) {
                flag = false;
                break;
            }
            i++;
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Arms stopTask with a 9000 ms delay only when no socket is left; onOpen removes it again if a
     * client connects before it fires.
     */
    public synchronized void scheduleShutdown() {
        if (sockets.size() == 0) {
            handler.postDelayed(stopTask, 9000);
        }
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshakeRequest) {
        socket = new PcWebSocket(handshakeRequest);
        return socket;
    }

    private class PcWebSocket extends WebSocket {
        Disposable heartbeat;

        public PcWebSocket(IHTTPSession handshakeRequest) {
            super(handshakeRequest);
        }

        private void startHeartbeat() {
            // The first nop goes out after 2 s and then one every 10 s, on the io scheduler. Gson
            // leaves out null fields by default, so only the "a" key is sent.
            heartbeat = Observable.interval(2L, 10L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long total) throws Exception {
                            sendText(new Gson().toJson(new PcMessage("nop", null)));
                        }
                    });
        }

        private void stopHeartbeat() {
            if (heartbeat != null) {
                heartbeat.dispose();
            }
        }

        @Override
        protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
            ASlog.debug("PcShareWs", "onClose() code:"+code+" ----reason"+reason+" ----initiatedByRemote"+initiatedByRemote);
            System.out.println("C [" + (initiatedByRemote ? "Remote" : "Self") + "] " + ((code != null) ? code : "UnknownCloseCode[" + code + "]")
                    + ((reason != null && !reason.isEmpty()) ? ": " + reason : ""));
            stopHeartbeat();
            // Returning right after remove keeps the for-each iterator from advancing over the
            // changed list, which would throw ConcurrentModificationException. The log line after
            // the block runs only when this socket was not in the list.
            synchronized (PcShareWsInterceptor.this) {
                for (WebSocket ws: sockets) {
                    if (this == ws) {
                        sockets.remove(this);
                        scheduleShutdown();
                        return;
                    }
                }
            }
            ASlog.debug("PcShareWs", "onClose()---webSocketList.size() ="+sockets.size());
        }

        @Override
        protected void onException(IOException exception) {
            // Only logs here. The socket stays in sockets until onClose removes it.
            if (exception instanceof SocketTimeoutException){
                ASlog.debug("PcShareWs", "SocketTimeoutException");
            } else {
                ASlog.debug("PcShareWs", "onException() exception:"+exception.getMessage());
            }

            log.log(Level.SEVERE, "exception occured", exception);
        }

        @Override
        protected void onOpen() {
            // Only the step to exactly one socket cancels a pending stopTask.
            startHeartbeat();
            synchronized (PcShareWsInterceptor.this) {
                sockets.add(this);
                ASlog.debug("PcShareWs", "onOpen()--webSocketList.size()="+sockets.size());
                if (sockets.size() == 1)
                    handler.removeCallbacks(stopTask);
            }
        }

        @Override
        protected void debugFrameReceived(WebSocketFrame frame) {
            System.out.println("R " + frame);
        }

        @Override
        protected void debugFrameSent(WebSocketFrame frame) {
            System.out.println("S " + frame);
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
            ASlog.debug("PcShareWs", "onMessage() message:"+message.getOpCode() + " text:"+message.getTextPayload());
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
            System.out.println("P " + pong);
        }
    }
}
