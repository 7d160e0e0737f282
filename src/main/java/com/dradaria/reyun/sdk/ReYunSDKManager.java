package com.dradaria.reyun.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's state: identity (app key, channel, user, device), the policy fetched from the server
 * (sending policy flags, upload flags, batch size, interval, disabled events), the server clock, and
 * the tracker that caches or sends the events.
 */
public class ReYunSDKManager {
    private static final String SDK_VERSION = "1.0.0";
    private static final String API_BASE = "https://analytics.example/receive/";
    private static final ReYunSDKManager MANAGER = new ReYunSDKManager();
    private static ReYunSDK.Environment environment = ReYunSDK.Environment.Release;
    private static int policyFlags;
    private static int uploadFlags;
    private static String deviceIdType = "imei";

    public long sessionId;
    public String encryptKey;

    private final ExecutorService workExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService batchExecutor = Executors.newSingleThreadExecutor();
    private final Object sentLock = new Object();
    private Context context;
    private IPointTracker tracker;
    private String appId;
    private String appKey;
    private String channel;
    private String userId;
    private boolean initialized;
    private boolean uploadAllowed = true;
    private int batchCount = 50;
    private int intervalMs = 90 * 1000;
    private int cacheSeconds = 3 * 24 * 3600;
    private long serverTime;
    private long elapsedTime;
    private List<String> disableEvents = new ArrayList<>();

    public static ReYunSDKManager getManager() {
        return MANAGER;
    }

    public static void setEnvironment(ReYunSDK.Environment env) {
        environment = env;
    }

    /** Debug output (flag 1 logs, 64 stack traces) in the test, dev and debug environments. */
    public static boolean isDebugEnabled(int flag) {
        return environment != ReYunSDK.Environment.Release;
    }

    public static synchronized void addPolicyFlag(int flag) {
        policyFlags |= flag;
    }

    /** True when any of the flags given is set. */
    public static synchronized boolean hasPolicyFlag(int flags) {
        return (policyFlags & flags) != 0;
    }

    public static synchronized void clearPolicyFlags() {
        policyFlags = 0;
    }

    public static synchronized void clearPolicyIntervals() {
        MANAGER.intervalMs = 90 * 1000;
        MANAGER.batchCount = 50;
    }

    public static synchronized void addUploadFlag(int flag) {
        uploadFlags |= flag;
    }

    public static synchronized boolean hasUploadFlag(int flag) {
        return (uploadFlags & flag) != 0;
    }

    /** Remembers which device id the policy asks for. */
    public static void saveDeviceInfo(Context context) {
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putString("device_id_type", deviceIdType).apply();
    }

    /** Builds the tracker; events tracked before initSdk, which runs once the policy is accepted, are dropped. */
    public synchronized void initCore() {
        if (tracker == null) {
            tracker = PointTrackerFactory.create(this);
        }
    }

    public void initSdk(Context context, String appId, String appKey, String channel,
            ReYunSDK.EventSwitch install, ReYunSDK.EventSwitch startup, String userId) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.userId = userId;
        initCore();
        initialized = true;
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tracker.track("fetchtime", null);
                tracker.track("fetchpolicy", null);
            }
        });
        SharedPreferences prefs = this.context.getSharedPreferences("ry", Context.MODE_PRIVATE);
        if (install == ReYunSDK.EventSwitch.On && !prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply();
            trackEvent("install", "install", "1", null);
        }
        if (startup == ReYunSDK.EventSwitch.On) {
            trackEvent("startup", "startup", "1", null);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Sends or caches one event, unless the policy disabled it or refuses uploads. */
    public void trackEvent(final String type, final String name, final String value, final Map<String, Object> others) {
        if (!initialized || !uploadAllowed || disableEvents.contains(name)) {
            return;
        }
        final JSONObject event = buildEvent(type, name, value, others);
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tracker.track(trackType(type), event);
            }
        });
    }

    /** The tracker tells its own types apart by identity, so the known ones are passed as constants. */
    private static String trackType(String type) {
        switch (type) {
            case "install": return "install";
            case "startup": return "startup";
            case "session": return "session";
            case "audit": return "audit";
            default: return type;
        }
    }

    private JSONObject buildEvent(String type, String name, String value, Map<String, Object> others) {
        JSONObject event = new JSONObject();
        try {
            event.put("what", name).put("type", type).put("value", value).put("appid", appId)
                    .put("channelid", channel).put("userid", userId).put("deviceid", getDeviceId())
                    .put("when", getCurrentTime()).put("sessionid", sessionId);
            if (others != null) {
                event.put("context", new JSONObject(new HashMap<>(others)));
            }
        } catch (JSONException e) {
            CommonUtil.logError(ReYunConst.TAG, "event " + name + ": " + e);
        }
        return event;
    }

    public void startSession(String name) {
        sessionId = getCurrentTime();
        trackEvent("session", name, "start", null);
    }

    public void endSession(String name) {
        Map<String, Object> others = new HashMap<>();
        others.put("duration", getCurrentTime() - sessionId);
        trackEvent("session", name, "end", others);
    }

    /** Sends one audit record (an event's count for a day). */
    public void recordAudit(String type, String name, String value, Map<String, Object> properties, String event) {
        Map<String, Object> others = new HashMap<>(properties == null ? new HashMap<String, Object>() : properties);
        others.put("event", event);
        trackEvent(type, name, value, others);
    }

    public void notifyDataSent() {
        synchronized (sentLock) {
            sentLock.notifyAll();
        }
    }

    public Context getContext() {
        return context;
    }

    public ExecutorService getWorkExecutor() {
        return workExecutor;
    }

    public ExecutorService getBatchExecutor() {
        return batchExecutor;
    }

    public int getRetryCount() {
        return 2;
    }

    public int getSavedCount() {
        return context == null ? 0 : context.getSharedPreferences("ry", Context.MODE_PRIVATE).getInt("event_count", 0);
    }

    public void setEventCount(int count) {
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit().putInt("event_count", count).apply();
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int count) {
        batchCount = count;
    }

    /** The interval policy's time, in ms. */
    public void setIntervalTime(int ms) {
        intervalMs = ms;
    }

    public int getIntervalSeconds() {
        return Math.max(1, intervalMs / 1000);
    }

    public void setCacheDays(int seconds) {
        cacheSeconds = seconds;
    }

    public void setServerTime(long time) {
        serverTime = time;
    }

    public void setElapsedTime(long time) {
        elapsedTime = time;
    }

    /** The server's clock when it was fetched, else the device's. */
    public long getCurrentTime() {
        return serverTime == 0 ? System.currentTimeMillis() : serverTime + SystemClock.elapsedRealtime() - elapsedTime;
    }

    public boolean isRealtimeMode() {
        return hasPolicyFlag(2);
    }

    /** A policy was fetched and set at least one sending policy. */
    public boolean isPolicyReady() {
        return hasPolicyFlag(0x7f);
    }

    public boolean isEncryptEnabled() {
        return environment == ReYunSDK.Environment.Release;
    }

    public boolean isUploadEnabled() {
        return hasUploadFlag(2);
    }

    public boolean isCcUploadEnabled() {
        return hasUploadFlag(4);
    }

    public boolean isAuditEnabled() {
        return hasUploadFlag(8);
    }

    public boolean isWhitelistEnabled() {
        return hasUploadFlag(1);
    }

    public void setUploadAllowed(boolean allowed) {
        uploadAllowed = allowed;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /** ANDROID_ID, the id this app can read on every device. */
    public String getDeviceId() {
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setDeviceIdType(String type) {
        deviceIdType = type;
    }

    public void setDisableEvents(List<String> events) {
        disableEvents = events == null ? new ArrayList<String>() : events;
    }

    /** The server's address for a request type (batch, fetchpolicy, fetchtime). */
    public String getApiUrl(String type) {
        return CloudConfigCtrl.pointAt(API_BASE + type);
    }

    /** The form body: identity, the extra parameters and, when given, the events as data. */
    public String buildParams(Map<String, String> params, String data) {
        Map<String, String> all = new HashMap<>();
        all.put("appid", appId);
        all.put("appkey", appKey);
        all.put("channelid", channel);
        all.put("deviceid", getDeviceId());
        all.put("sdkversion", SDK_VERSION);
        if (params != null) {
            all.putAll(params);
        }
        if (!TextUtils.isEmpty(data)) {
            all.put("data", data);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString();
    }
}
