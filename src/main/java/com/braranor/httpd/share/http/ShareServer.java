package com.braranor.httpd.share.http;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.service.HttpdService;
import com.braranor.httpd.service.IHttpServer;
import com.braranor.httpd.service.MyDataProvider;
import com.braranor.httpd.share.route.ShareAssetHandler;
import com.braranor.httpd.share.route.ShareCmdHandler;
import com.braranor.httpd.share.route.ShareStaticHandler;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtZeroUpdate;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.nanohttpd.protocols.http.threading.PooledAsyncRunner;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * NanoHTTPD router serving the sharing web UI: assets, commands and static files, each handler
 * receiving the AssetManager and this server as init parameters. While clients are served, a wake
 * lock is held, and a five-second poll releases it once no connection is running. The server also
 * listens on EventBus for local EvtZeroUpdate events and launches the update activity.
 */
public class ShareServer extends RouterNanoHTTPD implements IHttpServer{
    private Context context;
    private AssetManager assets;
    public HttpdService service;
    private MyDataProvider dataProvider;
    private PooledAsyncRunner runner;
    private String ip;
    private String name;
    /**
     * Non-null exactly while the connection poll is active; startCheckConnect sets it, and
     * stopCheckConnect disposes and clears it.
     */
    Disposable checkConnectDisposable;

    public ShareServer(Context context, int port, HttpdService service) {
        super(port);
        this.context = context;
        assets = context.getAssets();
        this.service = service;
        dataProvider = new MyDataProvider(this.context,port);
        runner = new PooledAsyncRunner();

        // The runner is kept in a field because getOpenConnections counts its running client
        // handlers.
        setAsyncRunner(runner);
        //初始化handler
        EventBus.getDefault().register(this);
        setNotImplementedHandler(NotImplementedHandler.class);
        setNotFoundHandler(Error404UriHandler.class);
        addRoute("/", ShareAssetHandler.class,assets,this);
        addRoute("/index.html", ShareAssetHandler.class,assets,this);
        addRoute("/js/:filename", ShareAssetHandler.class,assets,this);
        addRoute("/css/:filename", ShareAssetHandler.class,assets,this);
        addRoute("/images/:filename", ShareAssetHandler.class,assets,this);
        addRoute("/cmd/:cmdname", ShareCmdHandler.class,assets,this);
        addRoute("/static/:filename", ShareStaticHandler.class,assets,this);
    }

    // Every 5 seconds, releases the wake lock once no connection is open
    private void startCheckConnect() {
        // Repeated startPowerWack calls reuse the existing poll instead of stacking several
        // intervals.
        if (checkConnectDisposable != null) {
            return;
        }

        // First tick after 5 seconds, then every 5 seconds, on the io scheduler.
        checkConnectDisposable = Observable.interval(5, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Holds the same monitor as startPowerWack and stopCheckConnect, so a new
                        // wake-lock request cannot slip in between releasing the lock and
                        // disposing the poll and be left without a checker.
                        synchronized (ShareServer.this) {
                            if (getOpenConnections() < 1) {
                                releasePowerWack();
                                // Clearing the disposable from inside its own subscriber lets the
                                // next startPowerWack start a fresh poll.
                                stopCheckConnect();
                                ASlog.debugTagged("ShareServer", "startCheckConnect release");
                            } else {
                                ASlog.debugTagged("ShareServer", "startCheckConnect connected");
                            }
                        }
                    }
                });
    }

    private synchronized void stopCheckConnect() {
        if (checkConnectDisposable != null) {
            checkConnectDisposable.dispose();
            checkConnectDisposable = null;
        }
    }

    public void releasePowerWack() {
        if (service!=null){
            service.releaseWakeLock();
            ASlog.debugTagged("ShareServer","releasePowerWack");
        }
    }

    /**
     * Acquires the wake lock on every call, but at most one poll runs to release it.
     */
    public synchronized void startPowerWack() {
        if (service!=null){
            ASlog.debugTagged("ShareServer","startPowerWack");
            service.acquireWakeLock();
            startCheckConnect();
        }
    }

    /**
     * Runs on a background thread despite its name. FLAG_ACTIVITY_NEW_TASK is set below because
     * the activity is started from a Context that need not be an Activity.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(EvtZeroUpdate event) {
        //过滤网络发过来的消息
        if (event.isFromRemote()) {
            return;
        }

        String ip = event.getIp();

        if (TextUtils.isEmpty(ip)) {
            return;
        }

        int port = event.getPort();
        Intent intent = new Intent("com.braranor.weshare.action.start.ZeroUpdateActivity");
        // The target activity reads these extras: the node type as a flag, plus the local URL,
        // remote ip and port inside the updateapp bundle.
        intent.putExtra("isUpdateClient", event.isNodeType());
        Bundle bundle = new Bundle();
        bundle.putString("uptype", "nanoHttpd");
        bundle.putBoolean("isNanoServer", true);
        bundle.putString("locationIp",WifiMangerUtil.getHttpUrl(getContext(), true));
        bundle.putString("remoteIp", ip);
        bundle.putInt("remotePort", port);
        intent.putExtra("updateapp", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void stop() {
        // The listener is stopped first, then the poll is cancelled and the wake lock released, so
        // neither outlives the server, and finally the event-bus registration from the constructor
        // is dropped.
        super.stop();
        stopCheckConnect();
        releasePowerWack();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isRunning() {
        return isAlive();
    }

    @Override
    public int getOpenConnections() {
        // The number of client handlers the pooled runner is currently running, which is what the
        // wake-lock poll tests against.
        return runner.getRunning().size();
    }

    public Context getContext() {
        return context;
    }

    public MyDataProvider getDataProvider() {
        return dataProvider;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }
}
