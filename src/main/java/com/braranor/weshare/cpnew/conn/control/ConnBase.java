/*
 * Provides shared connection plumbing: a main-thread handler whose message 155 is a single timeout
 * slot ending in onReady, a delayed command-server start task, lazy creation of the engine's
 * service agent, and teardown of the UDP monitor. Subclasses arm the timeout with startDetect or
 * startWifiTimeoutDefault and cancel it with stopWifiTimeoutDetect. stopAll and release share the
 * same teardown steps, and release additionally clears the start task.
 */
package com.braranor.weshare.cpnew.conn.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.log.ASlog;
import com.braranor.share.sdk.ASserviceAgent;
import com.braranor.share.sdk.service.ASUdpMonitor;
import com.braranor.weshare.WeShareEngine;

/**
 * 连接基类
 */

public abstract class ConnBase {

    protected Context context;
    protected Handler handler;
    private WeShareEngine engine;
    /**
     * Static, so every instance shares it. It starts at 40000 ms and drops to 10000 once
     * startApTimeout sees WifiMangerUtil.enabled, then stays there for all later timeouts.
     */
    public static long detectTimeoutMs = 40000;
    private int apTimeoutMs;
    private ASUdpMonitor udpMonitor;
    private int cmdServerRetries;
    /**
     * Posted by startCmdServer. stopAll removes it from the queue, and release also sets it to
     * null.
     */
    private Runnable cmdServerTask = () -> getServiceAgent().startCmdServer();

    /**
     * A link of the given engine: its timeouts (message 155) end in onReady on the main thread.
     */
    protected ConnBase(Context context, WeShareEngine engine) {
        this.context = context;
        this.engine = engine;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 155) {
                    onReady();
                }
            }
        };
    }

    /**
     * Uses detectTimeoutMs, like startWifiTimeoutDefault. Both timeouts share message 155, so only
     * one of them can be pending at a time.
     */
    private void startApTimeout() {
        ASlog.debugTagged("ConnBase", "startDetectApTimeoutHandler :" + this.handler);
        if (WifiMangerUtil.enabled) {
            detectTimeoutMs = 10000;
        }

        if (handler == null) {
            return;
        }
        // Removing first restarts the countdown instead of queueing a second onReady.
        handler.removeMessages(155);
        handler.sendEmptyMessageDelayed(155, detectTimeoutMs);
    }

    private void startWifiTimeout(long timeoutMs) {
        ASlog.debugTagged("ConnBase", "startDetectWifiTimeoutHandler :" + handler);
        if (handler == null) {
            ASlog.errorTagged("ConnBase", "handler is null");
            return;
        }
        handler.removeMessages(155);
        ASlog.errorTagged("ConnBase", "start detect wifi time out");
        handler.sendEmptyMessageDelayed(155, timeoutMs);
    }

    public void release() {
        stopUdpMonitor();
        clearBroadcast();
        stopWifiTimeoutDetect();
        handler.removeCallbacks(cmdServerTask);
        cmdServerTask = null;
    }

    /**
     * Returns null only when there is no engine; otherwise the engine creates its agent on first
     * use.
     */
    public ASserviceAgent getServiceAgent() {
        if (engine == null) {
            return null;
        }
        if (engine.getServiceAgent() == null) {
            engine.initServiceAgent();
        }
        return engine.getServiceAgent();
    }

    public void stopAll() {
        stopUdpMonitor();
        clearBroadcast();
        stopWifiTimeoutDetect();
        handler.removeCallbacks(cmdServerTask);
    }

    /*
     * 停止wifi连接超时的检测
     */
    protected void stopWifiTimeoutDetect() {
        ASlog.debugTagged("ConnBase", "stop wifi time out detect");
        if (handler == null) {
            return;
        }
        handler.removeMessages(155);
    }

    /*
     * 停止UDP监听
     */
    protected void stopUdpMonitor() {
        // A monitor that is not listening stays referenced.
        if (udpMonitor != null && udpMonitor.isListening()) {
            udpMonitor.stopListening();
            udpMonitor.setObserver(null);
            udpMonitor = null;
        }
    }


    /**
     * 延时启动命令服务
     *
     * @param delay 延迟多少毫秒开始启动
     */
    protected void startCmdServer(long delay) {
        ASlog.infoTagged("ConnBase", "mkn tryStartCmdServer");
        cmdServerRetries = 0;
        // Removing the queued task makes repeated calls restart the delay rather than start the
        // server twice.
        handler.removeCallbacks(cmdServerTask);
        handler.postDelayed(cmdServerTask, delay);
    }

    protected void resetEngine() {
        getEngine().clearLocalNode();
    }

    public WeShareEngine getEngine() {
        return engine;
    }

    /**
     * Called on the main thread when message 155 fires; it does nothing here.
     */
    protected void onReady() {

    }

    /**
     * 默认启动热点超时检测，子类可复写
     */
    protected void startDetect() {
        startApTimeout();
    }

    protected void startWifiTimeoutDefault() {
        startWifiTimeout(detectTimeoutMs);
    }

    /**
     * Only logs here; subclasses can override it.
     */
    protected void clearBroadcast() {
        ASlog.errorTagged("ConnBase", "mkn clear [stopBroadcastThread] enter");
    }

    protected class EvtSpeakTimeOut {
    }
}
