/*
 * Runs the sender's WebSocket control channel. On open, the HeartSocket posts EvtHandshakeEnd,
 * sends command 40, starts a heartbeat of command 30 and arms a 12-second idle check on the
 * main-thread Handler. Incoming commands re-arm or cancel that check or end the transfer, and
 * checkIdle ends it once the server has at most one open connection. Ending goes through
 * scheduleDisconnect, which, unless the engine is still running, posts the EvtTransEnd on a new
 * thread, shuts the server down and stops the engine.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;
import com.braranor.httpd.pc.ws.WsInterceptor;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.cmd.WsCmd;
import com.braranor.weshare.cpnew.evt.EvtHandshakeEnd;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;
import com.braranor.weshare.cpnew.send.HttpSendServer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.websockets.CloseCode;
import org.nanohttpd.protocols.websockets.WebSocket;
import org.nanohttpd.protocols.websockets.WebSocketFrame;

/**
 * 发送端 WebSocket：心跳与断开检测
 */
public class CpWsInterceptor extends WsInterceptor {

  private static final Logger logger = Logger.getLogger(CpWsInterceptor.class.getName());

  private final HttpSendServer server;
  private final String tag = "CpWsInterceptor";
  /**
   * Only the most recent socket is kept; sendText and shutdown act on it.
   */
  private HeartSocket socket;
  /**
   * Set by shutdown and never cleared, after which checkIdle returns at once.
   */
  private boolean closed; //是否已关闭

  private Disposable disposable;
  /**
   * Bound to the main looper, so checkIdle always runs on the main thread whichever thread re-arms
   * it.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Runnable checkTask = this::checkIdle;

  public CpWsInterceptor(HttpSendServer server) {
    this.server = server;
  }

  /**
   * Order: subscribers get the event first, then the server shuts down and the engine receives the
   * event and stops; the emitter then completes with an empty string.
   */
  private void finishTransfer(EvtTransEnd evt, ObservableEmitter e) throws Exception {
    EventBus.getDefault().post(evt);

    server.shutdown();
    server.getSendEngine().getEngine().onEvtTransEnd(evt);
    server.getSendEngine().getEngine().stop();
    e.onNext("");
    e.onComplete();
  }

  private void scheduleDisconnect(EvtTransEnd evt) {
    ASlog.debugTagged(tag, "drl needDisconnect start");
    // A running engine means this side closed the connection, so the disconnect is skipped;
    // otherwise finishTransfer runs on a new thread instead of the calling one.
    if (server.getSendEngine().getEngine().isRunning()) {
      ASlog.debugTagged(tag, "drl needDisconnect run end because close from me");
      return;
    }
    Observable.create(e -> finishTransfer(evt, e))
        .subscribeOn(Schedulers.newThread())
        .subscribe();
  }

  private class HeartSocket extends WebSocket {

    Disposable heartDisposable;

    public HeartSocket(IHTTPSession handshakeRequest) {
      super(handshakeRequest);
    }

    @Override
    protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
      ASlog.debugTagged(tag, "drl onClose() code:" + code + " ----reason" + reason + " ----initiatedByRemote" +
          initiatedByRemote);
      System.out.println("C [" + (initiatedByRemote ? "Remote" : "Self") + "] " + (code != null ? code : "UnknownCloseCode[" + code + "]")
          + (reason != null && !reason.isEmpty() ? ": " + reason : ""));
      // Closing from either side stops the heartbeat.
      stopHeartbeat();
    }

    @Override
    protected void onException(IOException e) {
      if (e instanceof SocketTimeoutException) {
        ASlog.debugTagged(tag, "drl SocketTimeoutException");
      } else {
        ASlog.debugTagged(tag, "drl onException() exception:" + e.getMessage());
      }
      logger.log(Level.SEVERE, "exception occured", e);
    }

    @Override
    protected void onMessage(WebSocketFrame message) {
      ASlog.debugTagged(tag, "drl onMessage() message:" + message.getOpCode() + " text:" + message.getTextPayload());
      // The text must be WsCmd JSON; codes other than 20, 30, 40, 50 and 60 fall through the
      // switch and are ignored.
      WsCmd wsCmd = new Gson().fromJson(message.getTextPayload(), WsCmd.class);
      switch (wsCmd.getCode()) {
        case 30:
          ASlog.debugTagged(tag, "drl onMessage() message recv WS_CMD_HEART");
          handler.removeCallbacks(checkTask);
          // Each client heartbeat pushes the idle check 12 seconds ahead, so it only fires after
          // 12 seconds without one.
          handler.postDelayed(checkTask, 12 * 1000);
          break;
        case 40:
          ASlog.debugTagged(tag, "drl onMessage() message recv WS_CMD_START_RECV");
          // The client's command 40 cancels the idle check until a later heartbeat arms it again.
          cancelCheck();
          break;
        case 50:
          ASlog.debugTagged(tag, "drl onMessage() message recv WS_CMD_SEND_DONE");
          // Commands 50, 20 and 60 all end the transfer, with EvtTransEnd codes 20, 42 and 52; 52
          // is also the code checkIdle uses.
          scheduleDisconnect(new EvtTransEnd(20));
          break;
        case 20:
          scheduleDisconnect(new EvtTransEnd(42));
          break;
        case 60:
          scheduleDisconnect(new EvtTransEnd(52));
          break;
      }
    }

    @Override
    protected void debugFrameReceived(WebSocketFrame frame) {
      ASlog.debugTagged(tag, "R debugFrameReceived " + frame);
    }

    @Override
    protected void debugFrameSent(WebSocketFrame frame) {
      ASlog.debugTagged(tag, "drl debugFrameSent S " + frame);
    }

    @Override
    protected void onOpen() {
      ASlog.debugTagged(tag, "drl onOpen()");
      Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
      EventBus.getDefault().post(new EvtHandshakeEnd());
      // The client gets the same command 40 right after the handshake event is posted.
      sendText(new Gson().toJson(new WsCmd(40)));
      startHeartbeat();
      handler.removeCallbacks(checkTask);
      handler.postDelayed(checkTask, 12 * 1000);
    }

    @Override
    protected void onPong(WebSocketFrame pong) {
      ASlog.debugTagged(tag, "drl onException() pong:" + pong.getTextPayload());
    }

    private void startHeartbeat() {
      ASlog.debugTagged(tag, "drl createHeart thread name="
          + Thread.currentThread().getName() + " property="
          + Thread.currentThread().getPriority());
      // First beat after 2 seconds, then every 8; interval runs on RxJava's computation scheduler,
      // so beats come from a different thread than onMessage, and sendText is synchronized across
      // them.
      heartDisposable = Observable.interval(2, 8, TimeUnit.SECONDS)
          .subscribe(this::sendHeartbeat);
    }

    private void sendHeartbeat(Long aLong) throws Exception {
      ASlog.debugTagged(tag, "drl send heart thread name="
          + Thread.currentThread().getName() + " property="
          + Thread.currentThread().getPriority());
      sendText(new Gson().toJson(new WsCmd(30)));
    }

    private void stopHeartbeat() {
      if (heartDisposable != null) {
        heartDisposable.dispose();
      }
    }
  }

  /**
   * Returns false when no socket exists yet or send throws IOException; the callers shown ignore
   * the result.
   */
  private synchronized boolean sendText(String msg) {
    try {
      if (socket != null) {
        socket.send(msg);
        return true;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Example: 12 seconds after the last heartbeat with 0 or 1 open connections, the transfer ends
   * with code 52; with 2 or more it checks again every 5 seconds.
   */
  private void checkIdle() {
    if (closed) return;

    ASlog.debugTagged(tag, "drl server.getOpenConnections() =" + server.getOpenConnections());
    if (server.getOpenConnections() <= 1) {
      scheduleDisconnect(new EvtTransEnd(52));
    } else {
      handler.postDelayed(checkTask, 5 * 1000);
    }
  }

  private void cancelCheck() {
    handler.removeCallbacks(checkTask);
    if (disposable != null) {
      disposable.dispose();
    }
  }

  /**
   * Stops the idle check and the heartbeat and closes the socket with NormalClosure without
   * marking it as remote; it does not stop the engine.
   */
  public void shutdown() {
    closed = true;
    handler.removeCallbacks(checkTask);
    if(socket != null){
      socket.stopHeartbeat();
      try {
        socket.close(CloseCode.NormalClosure, "zwb close reason destroy", false);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected WebSocket openWebSocket(IHTTPSession session) {
    // Each handshake replaces the stored socket with the new HeartSocket.
    socket = new HeartSocket(session);
    return socket;
  }
}
