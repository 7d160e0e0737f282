/*
 * Entry point to the sync service. The static startSyncService sends an explicit intent either at
 * once or through a repeating alarm. Instance methods call the bound ISyncManager through
 * IPCClient's getService. Every remote call that fails reports its RemoteException to
 * onRemoteExceptionOccurred and then rethrows it. One-off sync calls wrap the listener in a new
 * ISyncCallbackIml each time.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Client for the sync service in com.talletia.cloud, bound through SyncServiceHandler. Registered
 * callback wrappers are kept per listener id so the same binder can be handed back on unregister.
 */
public class SyncManager extends IPCClient<ISyncManager> {

    /**
     * Together these name the service both for the start intent and for binding in
     * SyncServiceHandler. Setting the package makes the intent explicit.
     */
    public static final String ACTION = "nubia.cloud.sync.SyncManager";
    public static final String AppPackageName = "com.talletia.cloud";
    /**
     * Bundle keys. startSyncService itself writes only KEY_MODULE_TOKEN and KEY_SYNC_CONDITION.
     */
    public final static String KEY_SYNC_TYPE_VALUE = "key_sync_type_value";
    public final static String KEY_SYNC_MODULE = "key_sync_module";
    public final static String KEY_SYNC_CONDITION = "key_sync_condition";
    public static final String KEY_MODULE_TOKEN = "key_module_token";
    public static final String KEY_IS_SYNC_ENABLE = "key_is_sync_enable";
    public static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    public static final String KEY_SYNC_LAST_VERSION = "sync_last_version";
    public static final String KEY_IS_WAIT_SYNC = "key_is_wait_sync";

    /**
     * 取消所有任务
     */
    public static final int SYNC_CANCEL_ALL_WORKING = -1;
    /**
     * 配置项改变 同步条件之一
     */
    public static final int SYNC_CONFIG_CHANGE = 1;
    /**
     * 网络重连 同步条件之一
     */
    public static final int SYNC_NETWORK_CONNECTED = 2;
    /**
     * 定时器 同步条件之一
     */
    public static final int SYNC_ON_TIMER = 3;
    /**
     * 账号改变 同步条件之一
     */
    public static final int SYNC_ACCOUNT_CHANGED = 4;
    /**
     * 直接启动同步服务时使用的同步条件
     */
    public static final int SYNC_ADAPTER_PERFORMED = 5;
    /**
     * 由闹钟定时触发的同步条件
     */
    public static final int SYNC_ADAPTER_PERFORMED_ALARM = 6;
    /**
     * 绑定服务时的同步条件
     */
    public static final int SYNC_FOR_BIND_SERVICE = 7;
    /**
     * JobService 使用的同步条件
     */
    public static final int SYNC_ALL_ENABLE_FOR_JOBSERVICE = 8;

    /**
     * 所有模块配置改变
     */
    public static final int SYNC_ALL_CONFIG_CHANAGE = 9;
    /**
     * Holds only stubs the service accepted. An entry is removed only when the service confirms
     * unregistration.
     */
    private final Map<Long, ISyncCallbackIml> mISyncCallbackImls = new HashMap<>();

    public SyncManager(Context context) {
        super(context, new SyncServiceHandler(context));
    }

    /**
     * 启动同步服务。设定了间隔且间隔不小于一分钟时，使用闹钟重复触发同步；
     * 否则立即启动同步服务
     * 
     * @param moduleToken 模块token
     * @param time 间隔
     * @param timeUnit 间隔单位
     */
    public static void startSyncService(Context ctx, String moduleToken, int time,
            TimeUnit timeUnit, boolean hasIntervalSetted) {
        // An empty token or negative time does nothing. For example, 30 SECONDS gives 30000 ms,
        // below 60000, so the service starts now even with hasIntervalSetted. 2 MINUTES gives
        // 120000 ms and sets a repeating alarm.
        if (TextUtils.isEmpty(moduleToken) || time < 0)
            return;
        Intent intent = new Intent(ACTION);
        intent.setPackage(AppPackageName);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MODULE_TOKEN, moduleToken);
        final long millis = timeUnit.toMillis(time);
        if (hasIntervalSetted && millis >= 60000L) {
            bundle.putInt(KEY_SYNC_CONDITION, SYNC_ADAPTER_PERFORMED_ALARM);
            intent.putExtras(bundle);
            SyncCommonAlarmManager.setSyncRepeatAlarmForService(ctx, millis, intent);
        } else {
            bundle.putInt(KEY_SYNC_CONDITION, SYNC_ADAPTER_PERFORMED);
            intent.putExtras(bundle);
            // Any exception from startService is printed and swallowed, so callers get no sign
            // that the start failed.
            try {
                ctx.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getLastSyncTime(String moduleToken) throws RemoteException {
        try {
            return getService().getLastSyncTime(moduleToken);
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * 注册监听,需要主动释放
     * 
     * @param moduleToken
     */
    public boolean regeditSyncListener(String moduleToken, final SyncListener listener)
            throws RemoteException {
        try {
            // 使用module_token和listener的hashcode组合成listenerID防止重复注册
            long listenerId = moduleToken.hashCode() + listener.hashCode();
            // The same token and listener give the same id, so a repeat call returns true without
            // contacting the service.
            if (mISyncCallbackImls.containsKey(listenerId))
                return true;
            ISyncCallbackIml iml = new ISyncCallbackIml(listener);
            // The stub is cached only on acceptance. A false reply leaves nothing stored, so a
            // later call tries again.
            if (getService().regeditSyncListener(moduleToken, iml)) {
                mISyncCallbackImls.put(listenerId, iml);
                return true;
            } else {
                return false;
            }
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * Sends the type's int value. This stub is not kept, so the listener cannot be unregistered
     * through it.
     */
    public void sync(SyncType syncType, SyncListener listener) throws RemoteException {
        try {
            getService().syncByType(syncType.intValue(), new ISyncCallbackIml(listener));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * Recomputes the registration id. An unknown pair returns false with no remote call. If the
     * service refuses, the cached stub is kept so the call can be repeated.
     */
    public boolean unregeditSyncListener(String moduleToken, SyncListener listener)
            throws RemoteException {
        try {
            long listenerId = moduleToken.hashCode() + listener.hashCode();
            ISyncCallbackIml iml = mISyncCallbackImls.get(listenerId);
            if (iml == null) {
                return false;
            }
            if (getService().unregeditSyncListener(moduleToken, iml)) {
                mISyncCallbackImls.remove(listenerId);
                return true;
            } else {
                return false;
            }
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * 通知同步服务
     * 
     * @param syncModule
     */
    public void sync(SyncModule syncModule, SyncListener listener) throws RemoteException {
        try {
            getService().sync(syncModule, new ISyncCallbackIml(listener));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * Like the other sync overloads, but the service picks the module by its token.
     */
    public void sync(String moduleToken, SyncListener listener) throws RemoteException {
        try {
            getService().syncByModuleToken(moduleToken, new ISyncCallbackIml(listener));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * Forwards binder callbacks to the listener. The three event methods are synchronized on the
     * stub, so they reach the listener one at a time. A null listener turns every callback into a
     * no-op.
     */
    private static class ISyncCallbackIml extends ISyncCallback.Stub {

        private final SyncListener mSyncListener;

        public ISyncCallbackIml(SyncListener listener) {
            mSyncListener = listener;
        }

        @Override
        public synchronized void onComplete(SyncStatus status) {
            if (mSyncListener != null)
                mSyncListener.onComplete(status);
        }

        @Override
        public synchronized void onException(int errorCode, String message) {
            if (mSyncListener != null)
                mSyncListener.onException(errorCode, message);
        }

        @Override
        public synchronized void onProgress(SyncStatus status) {
            if (mSyncListener != null)
                mSyncListener.onProgress(status);
        }

        /**
         * Not synchronized. Reports 0 when there is no listener.
         */
        @Override
        public long progressInterval() {
            if (mSyncListener == null)
                return 0l;
            else
                return mSyncListener.progressInterval();
        }
    }

}
