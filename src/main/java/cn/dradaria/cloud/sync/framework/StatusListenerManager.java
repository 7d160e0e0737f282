/*
 * Tracks which sync modules are running and relays their lifecycle to per-module listeners and to
 * a single StatusListener. A module stays in statusMap from onStart or markModuleWorking until
 * onComplete, onException or cancellation removes it, and onStart and onProgress also signal
 * onBusy. Every removal restarts a 10-second timer on the main looper, and if no module is in
 * statusMap when it fires, onIdle is called. Callbacks iterate a copy of each listener list, so a
 * listener may unregister from inside its own callback.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.sync.task.StatusListener;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatusListenerManager implements TaskListener<SyncModule, SyncStatus, SyncStatus> {
    private final Context context;
    private StatusListener statusListener;
    /**
     * Latest status per running module; isModuleWorking and the idle check both test only whether
     * an entry is present.
     */
    private Map<SyncModule, SyncStatus> statusMap;
    /**
     * The per-module lists are plain ArrayLists and are changed only inside this object's
     * synchronized methods.
     */
    private Map<SyncModule, List<SyncListener>> listenerMap;
    private final Handler handler;
    /**
     * Kept as a single instance so removeCallbacks can cancel the pending check before a new one
     * is posted.
     */
    private final Runnable idleCheckTask;

    public StatusListenerManager(Context context, StatusListener statusListener) {
        this.context = context;
        this.statusListener = statusListener;
        this.statusMap = new ConcurrentHashMap<SyncModule, SyncStatus>();
        this.listenerMap = new ConcurrentHashMap<SyncModule, List<SyncListener>>();
        handler = new Handler(Looper.getMainLooper());
        idleCheckTask = new IdleCheckTask();
        // Starts the first idle check, so onIdle fires about 10 s after construction if nothing
        // has started by then.
        scheduleIdleCheck();
    }

    /**
     * Returns true for a listener that is already registered without adding it a second time, so
     * repeated registration never duplicates callbacks.
     */
    private synchronized boolean addListener(SyncModule module, SyncListener listener) {
        List<SyncListener> listeners = listenerMap.get(module);
        if (listeners == null) {
            listeners = new ArrayList<SyncListener>();
            listenerMap.put(module, listeners);
        }
        if (listeners.contains(listener)) {
            return true;
        }
        return listeners.add(listener);
    }

    /**
     * Debounces the idle check: each call drops any pending check and posts a fresh one, so onIdle
     * comes 10 s after the latest call.
     */
    public void scheduleIdleCheck() {
        handler.removeCallbacks(idleCheckTask);
        handler.postDelayed(idleCheckTask, 10000);

    }

    private class IdleCheckTask implements Runnable {

        @Override
        public synchronized void run() {
            // Runs on the main thread; the map is empty only if every module has completed, failed
            // or been cancelled.
            if (statusMap.isEmpty()) {
                statusListener.onIdle();
            }
        }
    }

    @Override
    public synchronized void onComplete(SyncStatus result, SyncModule module) {
        LogUtil.d("jdoe_onComplete:SyncStatus=" + (result != null ? result.toString() : null));
        List<SyncListener> listeners = listenerMap.get(module);
        if (listeners != null) {
            List<SyncListener> copyOfListeners = new ArrayList<>(listeners);
            for (SyncListener listener : copyOfListeners) {
                LogUtil.d("jdoe_onComplete:listener=" + listener.toString());
                listener.onComplete(result);
            }
        }
        statusMap.remove(module);
        scheduleIdleCheck();
    }

    @Override
    public synchronized void onException(int errorCode, String message, SyncModule module) {
        LogUtil.d("jdoe_onException:errorCode=" + errorCode + "message=" + message);
        List<SyncListener> listeners = listenerMap.get(module);
        if (listeners != null) {
            List<SyncListener> copyOfListeners = new ArrayList<>(listeners);
            for (SyncListener listener : copyOfListeners) {
                LogUtil.d("jdoe_onException:listener=" + listener.toString());
                listener.onException(errorCode, message);
            }
        }
        statusMap.remove(module);
        scheduleIdleCheck();
    }

    @Override
    public synchronized void onProgress(SyncStatus result, SyncModule module) {
        statusMap.put(module, result);
        notifyStatusListener();
        List<SyncListener> listeners = listenerMap.get(module);
        if (listeners != null) {
            List<SyncListener> copyOfListeners = new ArrayList<>(listeners);
            for (SyncListener listener : copyOfListeners) {
                listener.onProgress(result);
            }
        }
    }

    @Override
    public synchronized void onStart(SyncModule task) {
        SyncStatus status = new SyncStatus();
        statusMap.put(task, status);
        notifyStatusListener();
        List<SyncListener> listeners = listenerMap.get(task);
        if (listeners != null) {
            List<SyncListener> copyOfListeners = new ArrayList<>(listeners);
            for (SyncListener listener : copyOfListeners) {
                listener.onProgress(status);
            }
        }
    }

    /**
     * State is replayed before the listener is added. A running module gives its last status
     * through onProgress. An idle one gives onComplete with a new SyncStatus holding the module's
     * last sync time and isLastSyncTime set to 1.
     */
    public synchronized boolean registerSyncListener(SyncModule module, SyncListener listener) {
        if (LogUtil.DEBUG)
            LogUtil.d("regeditSyncListener--");
        SyncStatus statusBean = statusMap.get(module);
        if (statusBean != null) {
            listener.onProgress(statusBean);
        } else {
            SyncModuleCtrl ctrl = module.createModuleCtrl(context, SyncModuleCtrl.HANDLER);
            final SyncStatus status = new SyncStatus();
            status.putLong(SyncStatus.KEY_LAST_SYNC_TIME, ctrl.getLastSyncTime());
            status.putInt("isLastSyncTime", 1);
            listener.onComplete(status);
        }
        return addListener(module, listener);
    }

    /**
     * Each running module is failed with SYNC_CANCEL through onException, which also removes it,
     * and the final clear drops any module added meanwhile. An exception from a listener is
     * printed and swallowed, and in that case the clear is skipped.
     */
    public void cancelAllWorkingModules() {
        LogUtil.d("jdoe_removeAllWorkingModule");
        try {
            cancelEachWorkingModule();
            if (statusMap != null) {
                statusMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelEachWorkingModule() {
        if (statusMap != null) {
            // statusMap is a ConcurrentHashMap, so its iterator does not throw when onException
            // removes the current entry during the loop.
            for (Map.Entry<SyncModule, SyncStatus> entry : statusMap.entrySet()) {
                SyncModule module = entry.getKey();
                LogUtil.d("jdoe_removeAllWorkingModuleOnException cancel=:" + module.getToken());
                onException(ErrorCode.SYNC_CANCEL.getCode(), ErrorCode.SYNC_CANCEL.getMessage(context), module);
            }
        }
    }

    public void clearListeners() {
        if (listenerMap != null) {
            listenerMap.clear();
        }
    }

    /**
     * A null module removes the listener from every module's list; the result is true even when
     * the listener was not registered.
     */
    public synchronized boolean unregisterSyncListener(SyncModule module, SyncListener listener) {
        if (LogUtil.DEBUG)
            LogUtil.d("unregeditSyncListener--");
        if (module == null) {
            Set<Entry<SyncModule, List<SyncListener>>> entrySet = listenerMap.entrySet();
            for (Entry<SyncModule, List<SyncListener>> entry : entrySet) {
                List<SyncListener> list = entry.getValue();
                list.remove(listener);
            }
        } else {
            List<SyncListener> list = listenerMap.get(module);
            if (list != null) {
                list.remove(listener);
            }
        }
        return true;
    }

    public boolean isModuleWorking(SyncModule module) {
        return statusMap.containsKey(module);
    }

    public void notifyStatusListener() {
        statusListener.onBusy();
    }

    /**
     * Marks a module busy without calling onBusy or any listener, which keeps the idle check from
     * calling onIdle until onComplete or onException removes it.
     */
    public void markModuleWorking(SyncModule module) {
        statusMap.put(module, new SyncStatus());
    }

}
