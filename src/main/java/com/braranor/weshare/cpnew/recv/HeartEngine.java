/*
 * Opens a WebSocket to host:port, answers server command codes, watches whether the receive engine
 * is still receiving, and retries a failed socket up to two times before ending the transfer.
 * start stores host and port, opens the socket and can also run three HTTP uploads on an io
 * thread. onOpen arms a 12 s check, each code-30 message replies and re-arms it, and once that
 * delay passes heartDetect repeats every 5 s. needDisconnect ends the transfer through the owning
 * CpEngineNew on a new thread and posts an EvtTransEnd. heartDisposable and reconnectCount are
 * shared by socket callbacks, Rx timer threads and the Handler.
 */
package com.braranor.weshare.cpnew.recv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braranor.log.ASlog;
import com.braranor.weshare.activity.select.MyPackagesData;
import com.braranor.weshare.cpnew.CpEngineNew;
import com.braranor.weshare.cpnew.cmd.ClientSpace;
import com.braranor.weshare.cpnew.cmd.WsCmd;
import com.braranor.weshare.cpnew.evt.EvtHandshakeEnd;
import com.braranor.weshare.cpnew.evt.EvtTransEnd;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：ws 连接、检测、心跳、关闭（并发送需要的上传接口）
 */
public class HeartEngine {
    /**
     * Holds the one pending check timer; each place that re-arms it disposes the previous one
     * first, so only one chain runs at a time.
     */
    Disposable heartDisposable;
    /**
     * Set by closeTransOnly and cleared by start; heartDetect and reconnect return early while it
     * is true.
     */
    private boolean cancelled = false;
    private Lock lock;
    private CpEngineNew engine;
    private String host;
    private int port;
    private Context context;
    private WsStatus status = WsStatus.DISCONNECTED;
    /**
     * reconnectTask is posted on this Handler so that resetReconnect can cancel it with
     * removeCallbacks.
     */
    private Handler handler = new Handler();
    private WebSocket webSocket;
    private OkHttpClient httpClient;
    private WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ASlog.debugTagged("HeartEngine", "drl WebSocketListener onOpen");
            setStatus(WsStatus.CONNECT_SUCCESS);
            // reconnectCount is still above zero when this open follows a reconnect, so
            // EvtHandshakeEnd is posted for the first connection but not for reconnects.
            if (reconnectCount <= 0) {
                EventBus.getDefault().post(new EvtHandshakeEnd());
            }
            // Clears the counter so a later failure gets a fresh two retries, and drops any
            // reconnect still waiting on the handler.
            resetReconnect();
            if (heartDisposable != null && !heartDisposable.isDisposed()) {
                heartDisposable.dispose();
            }

            // The first check runs 12 s after opening unless a code-30 message disposes this timer
            // and restarts the delay.
            heartDisposable = Observable.just(0L)
                    .delay(12000L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            heartDetect();
                        }
                    });
        }


        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Gson gson = new Gson();
            // Only the code field drives the switch; codes other than the four below are ignored.
            WsCmd cmd = gson.fromJson(text, WsCmd.class);
            final WebSocket ws = webSocket;
            switch (cmd.getCode()) {
                // Ends the transfer with count 41, which, unlike 51, does not mark the engine
                // finished in needDisconnect.
                case 20:
                    needDisconnect(new EvtTransEnd(41));
                    break;
                case 40:
                    // The code-40 message is echoed back before the receive side is made sure to
                    // be connected.
                    ws.send(gson.toJson(new WsCmd(40)));
                    engine.ensureRecvConnected();
                    break;
                case 30:
                    // answer the heartbeat and restart the timeout check
                    if (heartDisposable != null && !heartDisposable.isDisposed()) {
                        heartDisposable.dispose();
                    }
                    // doOnNext runs when the chain is subscribed, so the reply goes out at once;
                    // only the call to heartDetect waits the 12 s.
                    heartDisposable = Observable.just(0L)
                            .doOnNext(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    ws.send(gson.toJson(new WsCmd(30)));
                                }
                            })
                            .delay(12000L, TimeUnit.MILLISECONDS)
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    heartDetect();
                                }
                            });
                    break;
                case 60:
                    // Ends the same way as a failed check, with count 51, which marks the engine
                    // finished.
                    needDisconnect(new EvtTransEnd(51));
                    break;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            ASlog.errorTagged("HeartEngine", "drl onMessage  bytes =" + bytes.utf8());
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            ASlog.errorTagged("HeartEngine", "drl onClosing code =" + code + ",reason =" + reason);
            super.onClosing(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ASlog.errorTagged("HeartEngine", "drl onClosed code =" + code + ",reason =" + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            ASlog.errorTagged("HeartEngine", "drl onFailure Throwable =" + t.toString());
            // Every failure, including a failed reconnect attempt, comes back here, and reconnect
            // counts the attempts.
            reconnect();
        }
    };
    /**
     * Reconnects since the last successful open; reconnect gives up once it reaches 2, and onOpen
     * reads a non-zero value as "this was a reconnect".
     */
    private int reconnectCount = 0;
    /**
     * Runs 300 ms after reconnect posts it; it moves status from CONNECTING back to DISCONNECTED
     * so that a failure of the new socket passes the status test in reconnect.
     */
    private Runnable reconnectTask = () -> {
        setStatus(WsStatus.DISCONNECTED);
        newWebsocket();
    };

    public HeartEngine(Context context, CpEngineNew engine) {
        this.context = context;
        this.engine = engine;
        // These timeouts cover both the socket handshake and the upload calls, because they share
        // this client.
        httpClient = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();
        lock = new ReentrantLock();
    }

    private void resetReconnect() {
        reconnectCount = 0;
        handler.removeCallbacks(reconnectTask);
    }

    /**
     * Reschedules itself every 5 s for as long as the receive engine exists and reports it is
     * receiving; the first time either is false, the transfer ends with count 51 and no new timer
     * is set.
     */
    private void heartDetect() {
        if (cancelled) {
            return;
        }
        ASlog.errorTagged("HeartEngine", "drl heartDetect start");
        if (engine.getRecvEngine() == null || !engine.getRecvEngine().isReceiving()) {
            ASlog.errorTagged("HeartEngine", "drl heartDetect needDisconnect");
            needDisconnect(new EvtTransEnd(51));
            return;
        }
        if (heartDisposable != null && !heartDisposable.isDisposed()) {
            heartDisposable.dispose();
        }
        heartDisposable = Observable.just(0L)
                .delay(5000L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        heartDetect();
                    }
                });
    }

    /**
     * True only when an active network exists and reports both isConnected and state CONNECTED; a
     * null ConnectivityManager counts as no network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            //判断网络是否已连接
            if (info != null && info.isConnected()) {
                //判断当前网络是否已经连接
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The end event is stored on the engine before stop runs, and EventBus subscribers get it only
     * after stop returns; the emitter is then completed so the Observable ends.
     */
    private void doDisconnect(EvtTransEnd e, ObservableEmitter t) throws Exception {
        engine.setTransEndEvent(e);
        engine.stop();
        EventBus.getDefault().post(e);
        t.onNext("");
        t.onComplete();
    }

    /**
     * The three uploads run one after another, and their boolean results are ignored, so a failed
     * upload does not stop the next one.
     */
    private void runUploads(ObservableEmitter t) throws Exception {
        uploadCprecord();
        uploadSpace();
        uploadAppData();
        t.onNext("");
        t.onComplete();
    }

    /**
     * Count 51 marks the engine finished even when the rest is skipped. While the engine reports
     * running, nothing more happens here. Otherwise timers and pending reconnects are cancelled
     * and doDisconnect runs on a new thread, so socket and timer callbacks calling this are not
     * held up by engine.stop.
     */
    private void needDisconnect(EvtTransEnd e) {
        ASlog.errorTagged("HeartEngine", "drl heart needDisconnect run");
        if (e.getCount() == 51) {
            engine.setFinished(true);
        }
        if (engine.isRunning()) {
            ASlog.errorTagged("HeartEngine", "drl needDisconnect run end because close from me");
            return;
        }
        if (heartDisposable != null && !heartDisposable.isDisposed()) {
            heartDisposable.dispose();
        }
        resetReconnect();
        Observable.create(t -> doDisconnect(e, t)).subscribeOn(Schedulers.newThread()).subscribe();
    }

    private void newWebsocket() {
        if (httpClient == null) {
            return;
        }
        if (httpClient.dispatcher() != null) {
            // cancelAll cancels every in-flight call on the shared client, including the previous
            // socket and any upload still running, before the new socket is opened.
            httpClient.dispatcher().cancelAll();
        }
        ASlog.debugTagged("HeartEngine", "drl HeartEngine newWebsocket:" + wsUrl());
        Request request = new Request.Builder().url(wsUrl()).build();
        try {
            // If the thread is interrupted while waiting, the socket is not opened and the error
            // is only logged.
            lock.lockInterruptibly();
            try {
                webSocket = httpClient.newWebSocket(request, socketListener);
            } finally {
                lock.unlock();
            }
        } catch (InterruptedException e) {
            ASlog.errorMsg("HJQ  newWebsocket error:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Worked case: the first failure takes count 0 to 1, sets CONNECTING and posts the task; the
     * task sets DISCONNECTED and opens a socket. A second failure takes count to 2, and a third
     * sees count >= 2 and ends with 51. It returns silently when no socket exists yet or a retry
     * is already CONNECTING.
     */
    private void reconnect() {
        if (cancelled) {
            return;
        }
        ASlog.errorTagged("HeartEngine", "drl reconnect start");
        // With no network it ends the transfer at once instead of retrying.
        if (!isNetworkAvailable()) {
            reconnectCount = 0;
            ASlog.errorTagged("HeartEngine", "重连失败网络不可用");
            setStatus(WsStatus.DISCONNECTED);
            needDisconnect(new EvtTransEnd(51));
            return;
        }

        if (webSocket != null && getStatus() != WsStatus.CONNECTING) {
            if (reconnectCount >= 2) {
                ASlog.errorTagged("HeartEngine", "重连>2");
                needDisconnect(new EvtTransEnd(51));
                return;
            }
        } else {
            return;
        }

        reconnectCount += 1;
        setStatus(WsStatus.CONNECTING);
        ASlog.errorTagged("HeartEngine", "drl 准备开始第" + reconnectCount
                + "次重连,重连间隔200");
        // Posted on the handler rather than run directly, so resetReconnect and closeTransOnly can
        // still cancel it during the delay.
        handler.postDelayed(reconnectTask, 300L);
    }


    /**
     * Posts the engine's record JSON as text/plain to /recvdata/cprecord; null or empty JSON is
     * replaced by the text "success", so a body is always sent. It returns true whenever the call
     * completes without an IOException, whatever the HTTP status is.
     */
    private boolean uploadCprecord() {
        if (httpClient == null || engine == null) {
            return false;
        }

        String json = engine.loadRecordJson();
        if (TextUtils.isEmpty(json)) {
            json = "success";
        }

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        Request request = new Request.Builder()
                .post(body)
                .url(httpUrl() + "/recvdata/cprecord")
                .build();

        Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            response.body().string();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return false;
    }

    /**
     * Unlike the record upload, a null package list sends nothing and returns false.
     */
    private boolean uploadAppData() {
        if (httpClient == null) {
            return false;
        }

        MyPackagesData packages = MyPackagesData.getInstance();
        String json = packages.getInstalledPackagesJson();
        if (json == null) {
            return false;
        }

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        Request request = new Request.Builder()
                .post(body)
                .url(httpUrl() + "/recvdata/app")
                .build();

        Call call = httpClient.newCall(request);
        try {
            Response response = call.execute();
            response.body().string();
            response.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Serializes ClientSpace.snapshot() with Gson and posts it to /recvdata/space; success means
     * the same as for the record upload.
     */
    private boolean uploadSpace() {
        if (httpClient == null) {
            return false;
        }

        String json = new Gson().toJson(ClientSpace.snapshot());
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
        Request request = new Request.Builder()
                .post(body)
                .url(httpUrl() + "/recvdata/space")
                .build();

        Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            response.body().string();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return false;
    }

    /**
     * Repeated calls return at once, because cancelled stays true until start runs again. Setting
     * it first makes later timer callbacks and reconnects return early. The socket closes with
     * normal code 1000 and all client calls stop, but the engine is not stopped and no end event
     * is posted.
     */
    public void closeTransOnly() {
        ASlog.errorTagged("HeartEngine", "drl closeTransOnly run start isCancel=" + cancelled);
        if (cancelled) {
            return;
        }
        cancelled = true;
        if (heartDisposable != null && !heartDisposable.isDisposed()) {
            heartDisposable.dispose();
        }
        resetReconnect();
        if (webSocket != null) {
            webSocket.close(1000, "heartEngine close");
        }
        httpClient.dispatcher().cancelAll();
        ASlog.errorTagged("HeartEngine", "drl closeTransOnly run end");
    }

    /**
     * Returns false when no socket has been created yet; otherwise returns OkHttp's send result,
     * which is false if the socket is closing or closed.
     */
    public boolean sendCmd(WsCmd cmd) {
        if (webSocket != null) {
            return webSocket.send(new Gson().toJson(cmd));
        }
        return false;
    }

    /**
     * host and port are set only here, so start must run before any URL is built. It clears
     * cancelled so the engine can start again after closeTransOnly, and the uploads run on an io
     * thread alongside the handshake.
     */
    public void start(String host, int port, boolean doUpload) {
        ASlog.debugTagged("HeartEngine", "drl HeartEngine start");
        cancelled = false;
        this.host = host;
        this.port = port;
        newWebsocket();
        if (doUpload) {
            Observable.create(t -> runUploads(t)).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private String wsUrl() {
        return "ws://" + host + ":" + port;
    }

    private String httpUrl() {
        return "http://" + host + ":" + port;
    }

    public WsStatus getStatus() {
        return status;
    }

    public void setStatus(WsStatus status) {
        this.status = status;
    }

}
