/*
 * Routes every tracked item by its type string. The reserved types fetch the server policy, fetch
 * the server time or start batch uploads; any other type is an event. In realtime mode an event
 * goes straight to the analytic library's reportData, together with up to 100 cached rows.
 * Otherwise it is stored in the event database and later uploaded in groups by
 * postBatchInBackground on the manager's batch executor. The policy response sets the static
 * policy and upload flags on ReYunSDKManager, and those flags steer every later path. State shared
 * across calls lives in the "ds" preferences (per-event send marks) and the "ry" preferences
 * (audit and batch throttle times).
 */
package com.dradaria.reyun.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaAnalytic;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunDatabaseUtil;
import com.dradaria.reyun.utils.rsa.AES;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReYunPointTracker implements IPointTracker {

    /**
     * Log tag taken from ReYunSDK's simple class name, not from this class.
     */
    private static final String TAG = ReYunSDK.class.getSimpleName();

    private ReYunSDKManager sdkManager;

    /**
     * Count of cached events, passed to the manager after each one. It is restored from the
     * manager's saved count on the work executor, so it reads 0 until that task runs.
     */
    private AtomicInteger counter;

    /**
     * Periodic batch timer. It exists only while the interval policy bit (16) is set; flush
     * cancels it and scheduleBatchTimer replaces it.
     */
    private Timer timer;
    /**
     * A value of -1 means the state has not been read yet; isNetworkConnected fills these in once
     * and never refreshes them.
     */
    private int cachedMobileState = -1;
    private int cachedWifiState = -1;
    private long lastRunTime = 0;

    /**
     * Runs a plain "batch" track on the timer thread. Exceptions are caught here so one failed run
     * cannot kill the Timer thread and stop later runs.
     */
    TimerTask batchTask = new TimerTask() {
        public void run() {
            try {
                track("batch", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The saved count and the clearing of send marks happen on the work executor, off the calling
     * thread.
     */
    ReYunPointTracker(ReYunSDKManager sdkManager) {
        this.sdkManager = sdkManager;
        this.counter = new AtomicInteger(0);
        sdkManager.getWorkExecutor().execute(new Runnable() {
            public void run() {
                counter.set(ReYunPointTracker.this.sdkManager.getSavedCount());
                clearSentMarks();
            }
        });
    }

    /**
     * Stores server time in milliseconds together with the elapsedRealtime read at the same
     * moment, giving the manager a reference pair. For example, sysTime 1000 (seconds) becomes
     * 1,000,000 ms.
     */
    private ReYunHttp.IReYunHttpListener timeListener = new ReYunHttp.IReYunHttpListener() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            CommonUtil.logInfo(
                    TAG,
                    "@[^_^]@ mTimeResponseHandler.onSuccess\nresponseBody=["
                            + response.toString() + "]");
            JSONObject data = response.optJSONObject("data");
            // The local clock is used when the response has no data object, or when sysTime is
            // missing or 0.
            Long serverTime = System.currentTimeMillis();
            if (data != null) {
                serverTime = data.optLong("sysTime");
                if (serverTime != 0) {
                    serverTime *= 1000;
                } else {
                    serverTime = System.currentTimeMillis();
                }
            }
            sdkManager.setServerTime(serverTime);
            sdkManager.setElapsedTime(SystemClock.elapsedRealtime());
        }

        @Override
        public void onFailure(Throwable throwable, String responseBody) {
            CommonUtil
                    .logError(
                            TAG,
                            "mTimeResponseHandler.onFailure\nexception=["
                                    + throwable.getMessage()
                                    + "]\nresponseBody="
                                    + responseBody);
        }
    };

    /**
     * Silently returns when the batch is empty, there is no network or the manager is not
     * initialized, so the rows stay in the database for a later run. The response handler decides
     * whether rows are deleted. uploadAudit runs right after dispatch, without waiting for the
     * response.
     */
    private void postBatch(QueryData data, boolean wait, boolean sendAll) throws JSONException {

        if (data.names.size() == 0) { // no data
            CommonUtil.logDebug(TAG,
                    "data size equals zero, so stop post");
            return;
        }

        if (!CommonUtil.hasNetwork(sdkManager.getContext())) {
            return;
        }
        if (!ReYunSDKManager.getManager().isInitialized()) {
            return;
        }
        CommonUtil.logDebug(TAG, "postBatchToReYun, count = "
                + data.names.size());
        CommonUtil.logDebug(TAG, "postBatchToReYun, count = "
                + data.jsonData);

        BatchResponseHandler handler = new BatchResponseHandler(data, wait, sdkManager
                .getRetryCount(), sendAll);

        HashMap<String, String> paramsAppend = new HashMap<String, String>();
        paramsAppend.put("src", "sdk");

        int maxRetries = 2;

        ReYunHttp.post(sdkManager.getContext(),
                sdkManager.getApiUrl("batch"),
                sdkManager.buildParams(paramsAppend, data.jsonData.toString()), handler, maxRetries);
        uploadAudit();
    }

    /**
     * Drops each event id from the "ds" preferences after a successful post; markSendFailed writes
     * 0 under the same keys on failure.
     */
    private void removeSentIds(QueryData data) {

        SharedPreferences.Editor editor = sdkManager.getContext().getSharedPreferences("ds",
                Context.MODE_PRIVATE).edit();
        for (String id : data.names) {
            editor.remove(id);
        }
        editor.commit();
    }

    /**
     * Carries one batch through its HTTP response. The retry count is accepted but not stored.
     */
    private class BatchResponseHandler implements ReYunHttp.IReYunHttpListener {

        QueryData data;
        boolean wait;
        private boolean sendAll;

        public BatchResponseHandler(QueryData data, boolean wait, int retryCount, boolean sendAll) {
            this.data = data;
            this.wait = wait;
            this.sendAll = sendAll;
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            try {

                CommonUtil.logInfo(TAG,
                        "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\nresponseBody="
                                + response.toString());
                deleteSentEvents(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With sendAll, another full batchAll is queued after this batch is confirmed, and
            // only then are waiters notified, by a later round. Without it, a waiting caller is
            // notified at once.
            if (sendAll) {
                batchAll(wait, false);
            } else if (wait) {
                sdkManager.notifyDataSent();
            }
            removeSentIds(data);
        }

        @Override
        public void onFailure(Throwable throwable, String responseBody) {
            CommonUtil
                    .logError(
                            TAG,
                            "BatchJsonHttpResponseHandler.onFailure\nexception=["
                                    + throwable.getMessage()
                                    + "]"
                                    + "\n responseBody=" + responseBody);
            // Failed rows stay in the database and are sent again by the next batch run.
            markSendFailed(data);
        }
    }

    public void markSendFailed(QueryData data) {
        SharedPreferences.Editor editor = sdkManager.getContext()
                .getSharedPreferences("ds", Context.MODE_PRIVATE).edit();
        for (String id : data.names) {
            editor.putInt(id, 0);

        }
        editor.commit();
    }

    /**
     * Applies the entry whose app_key matches this app. It resets and rebuilds the upload flags
     * (whitelist 1, sdk_upload 2, cc_upload 4, audit 8; all but whitelist default to on) and the
     * policy flags. It also updates disabled events, the device id type and the key, then
     * schedules the batch timer unless in realtime mode.
     */
    private ReYunHttp.IReYunHttpListener policyListener = new ReYunHttp.IReYunHttpListener() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {

            CommonUtil.logInfo(
                    TAG,
                    "@[^_^]@ mPolicyResponseHandler.onSuccess\n["
                            + response.toString() + "]");

            JSONArray data = response.optJSONArray("data");

            try {
                int len = data.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jApp = data.getJSONObject(i);
                    if (jApp.optString("app_key").equals(
                            sdkManager.getAppKey())) {
                        // The cache period is given in days and stored in seconds; the default of
                        // 3 days gives 3 * 24 * 3600 = 259200.
                        int cacheDay = jApp.optInt("cache", 3);
                        sdkManager.setCacheDays(cacheDay * 24 * 3600);
                        // Both flag sets are cleared first so that they reflect only this
                        // response.
                        ReYunSDKManager.clearPolicyFlags();
                        ReYunSDKManager.clearPolicyIntervals();

                        if (jApp.optBoolean("whitelist", false)) {
                            ReYunSDKManager.addUploadFlag(1);
                        }
                        if (jApp.optBoolean("sdk_upload", true)) {
                            ReYunSDKManager.addUploadFlag(2);
                        }
                        if (jApp.optBoolean("cc_upload", true)) {
                            ReYunSDKManager.addUploadFlag(4);
                        }
                        if (jApp.optBoolean("audit", true)) {
                            ReYunSDKManager.addUploadFlag(8);
                        }
                        updateUploadFlag();
                        // The disabled-event list is replaced only when the array is present;
                        // entries with an empty name are skipped.
                        JSONArray jDisableEvents = jApp.optJSONArray("disable_events");
                        if (jDisableEvents != null) {
                            List<String> disableEvents = new ArrayList<String>();
                            for (int j = 0; j < jDisableEvents.length(); j++) {
                                JSONObject jDisableEvent = jDisableEvents.getJSONObject(j);
                                String event = jDisableEvent.optString("name");
                                if (!TextUtils.isEmpty(event))
                                    disableEvents.add(event);
                            }
                            sdkManager.setDisableEvents(disableEvents);
                        }
                        // Each policy key sets one bit; unknown keys are ignored. "batch" also
                        // sets the batch count (default 50), and "interval" sets the interval time
                        // (default 1000 * 90 = 90000).
                        JSONArray jPolicys = jApp.optJSONArray("policys");
                        if (jPolicys != null) {
                            int n = jPolicys.length();
                            for (int j = 0; j < n; j++) {
                                JSONObject jPolicy = jPolicys.getJSONObject(j);
                                String policy = jPolicy.optString("key");
                                if (policy.equals("wifi")) {
                                    ReYunSDKManager.addPolicyFlag(1);
                                } else if (policy.equals("realtime")) {
                                    ReYunSDKManager.addPolicyFlag(2);
                                } else if (policy.equals("batch")) {
                                    ReYunSDKManager.addPolicyFlag(8);
                                    sdkManager.setBatchCount(jPolicy.optInt("count", 50));
                                } else if (policy.equals("startup")) {
                                    ReYunSDKManager.addPolicyFlag(4);
                                } else if (policy.equals("develop")) {
                                    ReYunSDKManager.addPolicyFlag(64);
                                } else if (policy.equals("interval")) {
                                    ReYunSDKManager.addPolicyFlag(16);
                                    int t = jPolicy.optInt("time", 1000 * 90);
                                    sdkManager.setIntervalTime(t);
                                } else if (policy.equals("quit")) {
                                    ReYunSDKManager.addPolicyFlag(32);
                                }
                            }
                        }
                        // fall back to realtime when no sending policy is set
                        if (!ReYunSDKManager.hasPolicyFlag(62)) {
                            ReYunSDKManager.addPolicyFlag(2);
                        }

                        // Defaults to "imei" when the entry has no deviceid, and the device info
                        // is saved right after.
                        String idType = jApp.optString("deviceid", "imei");
                        sdkManager.setDeviceIdType(idType);
                        ReYunSDKManager.saveDeviceInfo(sdkManager.getContext());

                        // When a stored key exists for the given version and its first byte is 0,
                        // that key is removed and the response's pub_key is saved instead.
                        int version = jApp.optInt("version");
                        if (version != 0) {
                            byte[] key = AES.loadKey(version);
                            if (key != null && key.length > 0 && key[0] == 0) {
                                AES.removeKey(version);
                                String pubKey = jApp.optString("pub_key");
                                AES.saveKey(pubKey);
                            }
                        }
                        // Only the first entry matching the app key is applied.
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!sdkManager.isRealtimeMode()) {
                scheduleBatchTimer();
            }
        }

        @Override
        public void onFailure(Throwable throwable, String responseBody) {

            CommonUtil
                    .logError(
                            TAG,
                            "mPolicyResponseHandler.onFailure\nexception=["
                                    + throwable.getMessage()
                                    + "]\nresponseBody=" + responseBody);
            // On failure the timer is scheduled from whatever policy flags are already in place.
            scheduleBatchTimer();
        }
    };

    /**
     * Only stops the periodic timer; cached events are not sent here.
     */
    @Override
    public void flush() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Queues one background post per 500 stored rows, rounding up. For example, 1234 rows gives
     * 1234 / 500 = 2 with remainder 234, so 3 posts; 0 rows queues none. Each post queries the
     * database on its own when it runs.
     */
    private void batchAll(boolean wait, boolean trial) {
        ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(sdkManager.getContext());
        dbUtil.open();
        int count = dbUtil.countEvents();
        dbUtil.close();
        int steps = 500;
        int batchSize = count / steps;
        if (count % steps > 0)
            batchSize++;
        // one background post per group of 500 events
        for (int i = 0; i < batchSize; i++) {
            postBatchInBackground(wait, trial);
        }
    }

    /**
     * The old timer is always cancelled, and a new one is made only under the interval bit. The
     * first run comes after 5 s, then every getIntervalSeconds() * 1000 ms; for example, 90 gives
     * 90000 ms. The same batchTask object is passed on each call.
     */
    private void scheduleBatchTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (ReYunSDKManager.hasPolicyFlag(16)) {
            timer = new Timer();
            try {
                timer.schedule(batchTask, 5000, sdkManager.getIntervalSeconds() * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A state of 1 counts as connected; either Wi-Fi or mobile is enough.
     */
    private boolean isNetworkConnected() {
        if (-1 == cachedWifiState)
            cachedWifiState = CommonUtil.getWifiState(sdkManager.getContext());
        if (-1 == cachedMobileState)
            cachedMobileState = CommonUtil.getMobileState(sdkManager.getContext());
        return cachedWifiState == 1 || cachedMobileState == 1;
    }

    /**
     * Records the last audit upload time in the "ry" preferences for uploadAudit's three-hour
     * check.
     */
    private void saveAuditTime(Context context) {
        if (context == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit();
        editor.putLong("audit_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Records the last full batch query time, which the one-minute check in postBatchInBackground
     * reads.
     */
    private void savePostBatchTime(Context context) {
        if (context == null)
            return;
        SharedPreferences.Editor editor = context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit();
        editor.putLong("post_batch_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Does nothing unless audit upload bit 8 is set. The time is saved before the work starts, so
     * a failure is not retried until the next window. Audits up to the current time are
     * re-recorded through the manager as "audit" events, then deleted by the same timestamp so
     * only rows already read are removed.
     */
    private void uploadAudit() {
        try {
            if (!ReYunSDKManager.hasUploadFlag(8))
                return;
            // at most once every three hours
            if (System.currentTimeMillis() - getAuditTime(sdkManager.getContext()) >= 10800000L) {
                saveAuditTime(sdkManager.getContext());
                ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(sdkManager.getContext());
                dbUtil.open();
                long timestamp = sdkManager.getCurrentTime();
                List<AuditData> datas = dbUtil.queryAudits(timestamp);
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    AuditData auditData = datas.get(i);
                    sdkManager.recordAudit("audit", "audit", "1", auditData.properties, auditData.event);
                }
                dbUtil.deleteAudits(timestamp);
                dbUtil.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 when there is no context or no saved time, so the first check always passes.
     */
    private long getAuditTime(Context context) {
        if (context == null)
            return 0;
        return context.getSharedPreferences("ry", Context.MODE_PRIVATE).getLong("audit_time", 0);
    }

    /**
     * Same default of 0 as getAuditTime, so the first trial post is not held back by the
     * one-minute check.
     */
    private long getPostBatchTime(Context context) {
        if (context == null)
            return 0;
        return context.getSharedPreferences("ry", Context.MODE_PRIVATE).getLong("post_batch_time", 0);
    }

    /**
     * Runs on the batch executor and does nothing until the policy is ready. A trial run asks for
     * at most the batch count; other runs pass -1.
     */
    private void postBatchInBackground(final boolean wait, final boolean trial) {
        sdkManager.getBatchExecutor().execute(new Runnable() {
            public void run() {
                try {
                    if (!sdkManager.isPolicyReady()) {
                        return;
                    }
                    ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(sdkManager.getContext());
                    dbUtil.open();
                    int batchSize = sdkManager.getBatchCount();
                    QueryData data = dbUtil.queryEvents(
                            trial ? batchSize : -1, false);
                    dbUtil.close();
                    if (data == null || data.names == null || data.names.size() == 0) {
                        CommonUtil
                                .logInfo(
                                        TAG,
                                        "there is no more data need to send in batch runnable");
                        return;
                    }
                    // A trial run is skipped when fewer rows than the batch count exist, or when
                    // enough exist but the last full post was under a minute ago. For example,
                    // with a count of 50: 30 rows skips; 60 rows with the last post 20 s ago also
                    // skips.
                    if (trial && data.names.size() < sdkManager.getBatchCount()
                            || (trial && data.names.size() >= sdkManager.getBatchCount() && System.currentTimeMillis() - getPostBatchTime(sdkManager.getContext()) < 1000 * 60)) {
                        CommonUtil.logInfo(
                                TAG,
                                "data.idList.size()=" + data.names.size()
                                        + "   mSdk.getPostBatchCount()="
                                        + sdkManager.getBatchCount());
                        return;
                    }
                    // The Wi-Fi policy bit (1) requires Wi-Fi. sendAll compares the configured
                    // batch count, not the number of rows, with 500.
                    if (!sdkManager.isRealtimeMode()) {
                        if (ReYunSDKManager.hasPolicyFlag(1)
                                && !CommonUtil.isWifi(sdkManager.getContext()))
                            return;

                        if (!CommonUtil.isConnected(sdkManager.getContext()))
                            return;
                        boolean sendAll = !trial && batchSize > 500;
                        // Under the batch policy bit (8), the query is redone to fetch every row,
                        // and the post time is saved for the one-minute check.
                        if (ReYunSDKManager.hasPolicyFlag(8)) {
                            dbUtil.open();
                            data = dbUtil.queryEvents(
                                    -1, false);
                            dbUtil.close();
                            savePostBatchTime(sdkManager.getContext());
                        }

                        postBatch(data, wait, sendAll);
                    } else {
                        sendToAnalytic(data);
                        deleteSentEvents(data);
                        uploadAudit();
                        if (wait) {
                            sdkManager.notifyDataSent();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * All rows of the batch are reported in a single reportData call.
     */
    private void sendToAnalytic(QueryData data) throws JSONException {
        ArrayList<String> events = new ArrayList<String>();
        // data.jsonData holds a JSON array, and each element is forwarded as its own JSON string.
        JSONArray array = new JSONArray(data.jsonData.toString());
        for (int i = 0; i < array.length(); i++) {
            events.add(array.getJSONObject(i).toString());
        }
        NubiaAnalytic.reportData(sdkManager.getContext(), events);
    }

    /**
     * Exceptions are swallowed; if one occurs mid-loop, the later rows stay in the database and
     * can be sent again.
     */
    private void deleteSentEvents(QueryData data) {
        try {
            ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil
                    .getInstance(sdkManager.getContext());
            dbUtil.open();
            int len = data.names.size();
            for (int i = 0; i < len; i++) {
                String id = data.names.get(i);
                dbUtil.deleteEvent(id);
            }
            dbUtil.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends app_info as a one-element JSON array such as [{"app_key":"k"}], with 0 retries. The
     * SDK version is saved as soon as the request is dispatched, not when it succeeds.
     */
    private void fetchPolicy() {
        if (!ReYunSDKManager.getManager().isInitialized()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONArray appArray = new JSONArray();
            JSONObject appObj = new JSONObject();
            appObj.put("app_key", sdkManager.getAppKey());
            CommonUtil.logError(TAG, "fetch policy app_key=" + appObj.optString("app_key"));
            appArray.put(appObj);
            params.put("app_info", appArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ReYunHttp.post(sdkManager.getContext(),
                sdkManager.getApiUrl("fetchpolicy"),
                sdkManager.buildParams(params, null), policyListener,
                0);

        CommonUtil.saveVersion(sdkManager.getContext(), sdkManager.getSdkVersion());

    }

    /**
     * Requests server time with no extra parameters; timeListener stores the result.
     */
    private void fetchTime() {
        if (!ReYunSDKManager.getManager().isInitialized()) {
            return;
        }
        ReYunHttp.post(sdkManager.getContext(),
                sdkManager.getApiUrl("fetchtime"),
                sdkManager.buildParams(null, null), timeListener,
                0);

    }

    /**
     * The three batch types are ignored in realtime mode. "batchwithlimit" runs a trial that
     * respects the batch count, and "batchwhenquit" passes wait so waiters are notified after
     * sending. Every other type is an event.
     */
    @Override
    public void track(String type, final JSONObject data) {

        if (type == "fetchpolicy") {
            fetchPolicy();

        } else if (type == "fetchtime") {
            fetchTime();

        } else if (type == "batch") {
            if (!sdkManager.isRealtimeMode())
                batchAll(false, false);

        } else if (type == "batchwithlimit") {
            if (!sdkManager.isRealtimeMode())
                batchAll(false, true);
        } else if (type == "batchwhenquit") {
            if (!sdkManager.isRealtimeMode())
                batchAll(true, false);
        } else {
            if (sdkManager.isRealtimeMode()) {
                sendEventImmediately(type, data);
            } else {
                cacheEvent(type, data);
                sdkManager.setEventCount(counter.incrementAndGet());
            }
        }
    }

    /**
     * The event is encrypted only when encryption is enabled and the cached network state reads
     * connected. ISO-8859-1 maps each byte to exactly one char, so the cipher bytes keep their
     * values.
     */
    private void sendEventImmediately(String type,
                                      JSONObject data) {
        try {
            boolean onNetwork = isNetworkConnected();
            boolean encryptEnabled = sdkManager.isEncryptEnabled();
            boolean encryptPayload = false;
            if (encryptEnabled) {
                encryptPayload = onNetwork;
            }
            List<String> list = new ArrayList<String>();
            if (encryptPayload) {
                String encryptKey = getEncryptKey();
                byte[] ret = AES.encrypt(data.toString(), encryptKey);
                list.add(new String(ret, "iso-8859-1"));
            } else {
                list.add(data.toString());
            }
            // send the cached events along with the current one
            QueryData cachedQuery = null;
            // Takes up to 100 cached rows and removes them here, before any of them is reported.
            try {
                ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(sdkManager.getContext());
                dbUtil.open();
                cachedQuery = dbUtil.queryEvents(100, true);
                if (cachedQuery != null && cachedQuery.names != null && cachedQuery.names.size() > 0) {
                    int cachedCount = cachedQuery.names.size();
                    for (int i = 0; i < cachedCount; i++) {
                        dbUtil.deleteEvent(cachedQuery.names.get(i));
                    }
                }
                dbUtil.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (cachedQuery != null && cachedQuery.keys != null && cachedQuery.keys.size() > 0) {
                list.addAll(cachedQuery.keys);
            }
            int sendCount = list.size();
            // Each item is reported in its own call. A 2 ms pause follows each report from the
            // second one on, so 3 items give 2 pauses.
            for (int i = 0; i < sendCount; i++) {
                List<String> l = new ArrayList<String>();
                l.add(list.get(i));
                NubiaAnalytic.reportData(sdkManager.getContext(), l);
                if (i > 0) {
                    try {
                        Thread.sleep(2);
                    } catch (Exception ex) {

                    }
                }
            }
            if (!"audit".equals(type)) {
                // audit events themselves are not recorded for auditing
                recordEvent(type);
                uploadAudit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the event bytes as UTF-8 or AES-encrypted, then chooses an upload. Under the Wi-Fi
     * bit nothing is sent off Wi-Fi. Realtime bit 2 runs a full batch (but not for "install"), and
     * batch bit 8 runs a trial batch. Without quit (32) or interval (16), a "startup" event under
     * startup bit 4 triggers a batch; under interval, the timer does the sending.
     */
    private void cacheEvent(String type, JSONObject data) {
        if (!sdkManager.isEncryptEnabled()) {
            try {
                byte[] ret = data.toString().getBytes("utf-8");
                CommonUtil.saveCache(sdkManager.getContext(), type, ret);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else {
            String encryptKey = getEncryptKey();
            byte[] ret = AES.encrypt(data.toString(), encryptKey);
            CommonUtil.saveCache(sdkManager.getContext(), type, ret);
        }
        recordEvent(type);
        if (ReYunSDKManager.hasPolicyFlag(1)) {
            if (!CommonUtil.isWifi(sdkManager.getContext())) {
                return;
            }
        }
        if (ReYunSDKManager.hasPolicyFlag(2)) {
            if (type != "install") {
                track("batch", null);
            }
        } else if (ReYunSDKManager.hasPolicyFlag(8)) {
            track("batchwithlimit", null);
        } else if (!ReYunSDKManager.hasPolicyFlag(32)
                && !ReYunSDKManager.hasPolicyFlag(16)) {
            if (type == "startup") {
                if (ReYunSDKManager.hasPolicyFlag(4)) {
                    track("batch", null);
                }
            }
        }
    }

    /**
     * Upload is denied when SDK upload is off; when whitelist and cc_upload are both off in
     * realtime mode; or when audit and whitelist are both off. For example, whitelist off, audit
     * on, cc_upload off and not realtime allows upload.
     */
    private void updateUploadFlag() {
        boolean policy_uploadEnabled = sdkManager.isUploadEnabled();
        boolean ccuploadEnabled = sdkManager.isCcUploadEnabled();
        boolean whitelist = sdkManager.isWhitelistEnabled();
        boolean auditEnabled = sdkManager.isAuditEnabled();
        boolean realTime = sdkManager.isRealtimeMode();
        if (!policy_uploadEnabled) {
            sdkManager.setUploadAllowed(false);
            return;
        }
        if (!whitelist && !ccuploadEnabled && realTime) {
            sdkManager.setUploadAllowed(false);
            return;
        }
        if (!auditEnabled && !whitelist) {
            sdkManager.setUploadAllowed(false);
            return;
        }
        sdkManager.setUploadAllowed(true);
    }

    /**
     * Saves the type with the device id and a timestamp (the session id for "session") for later
     * audit upload. This requires audit bit 8 and skips "audit" itself.
     */
    private void recordEvent(String type) {
        if (!ReYunSDKManager.hasUploadFlag(8))
            return;
        if (!"audit".equals(type)) {
            ReYunDatabaseUtil dbUtil = ReYunDatabaseUtil.getInstance(sdkManager.getContext());
            dbUtil.open();
            if ("session".equals(type))
                dbUtil.saveEvent(type, sdkManager.getDeviceId(), sdkManager.sessionId);
            else
                dbUtil.saveEvent(type, sdkManager.getDeviceId(), sdkManager.getCurrentTime());
            dbUtil.close();
        }
    }

    /**
     * Generates a key on first use and stores it on the manager, so later events in the same
     * process reuse it.
     */
    private String getEncryptKey() {
        String encryptKey = ReYunSDKManager.getManager().encryptKey;
        if (TextUtils.isEmpty(encryptKey)) {
            encryptKey = AES.generateKey();
            ReYunSDKManager.getManager().encryptKey = encryptKey;
        }
        return encryptKey;
    }

    /**
     * Wipes every "ds" send mark; errors are only printed.
     */
    void clearSentMarks() {
        try {
            SharedPreferences.Editor deliveredEditor = sdkManager.getContext().getSharedPreferences("ds", Context.MODE_PRIVATE).edit();
            deliveredEditor.clear();
            deliveredEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
