/*
 * Fans one sync run's progress, completion and error events out to a primary callback given at
 * construction and to extra callbacks added later. The last event is remembered so a late callback
 * is replayed the current state: progress stays replayable, while a completion or error is
 * replayed once and then forgotten. After bindManager has supplied a module and a
 * StatusListenerManager, a completion or error also unregisters this dispatcher from that manager.
 * A RemoteException from one callback is logged and does not stop delivery to the others.
 */
package cn.dradaria.cloud.sync.framework;

import android.os.RemoteException;

import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.ISyncCallback;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.ArrayList;

class SyncCallbackDispatcher implements SyncListener {
    private final ISyncCallback sourceCallback;
    /**
     * Extra listeners in insertion order; addCallback keeps nulls and duplicates out.
     */
    private ArrayList<ISyncCallback> callbacks;
    private SyncModule syncModule;
    private StatusListenerManager statusManager;

    private int lastState = -1;//-1 none, 1 complete, 2 progress, 3 exception
    /**
     * Status of the last completion or progress event; errors use the two fields below and leave
     * this untouched.
     */
    private SyncStatus lastStatus;
    private int lastErrorCode = -1;
    private String lastErrorMessage = null;

    public SyncCallbackDispatcher(ISyncCallback sourceCallback) {
        this.sourceCallback = sourceCallback;
        this.callbacks = new ArrayList<ISyncCallback>();
    }

    /**
     * Registers a callback once and replays any remembered event straight away. Example: after
     * onProgress(s) a newcomer gets onProgress(s) and the state stays 2, so the next newcomer gets
     * it too; after onComplete the first newcomer gets onComplete and the state drops to -1, so
     * later newcomers get nothing.
     */
    public void addCallback(ISyncCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
            try {
                switch (lastState){
                    case 1:
                        callback.onComplete(lastStatus);
                        lastState = -1;//clear
                        break;
                    case 2:
                        callback.onProgress(lastStatus);
                        break;
                    case 3:
                        callback.onException(lastErrorCode, lastErrorMessage);
                        lastState = -1;//clear
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both values must be non-null for onComplete and onException to unregister; otherwise the
     * dispatcher stays registered.
     */
    public void bindManager(SyncModule syncModule, StatusListenerManager callbackManager) {
        this.syncModule = syncModule;
        statusManager = callbackManager;
    }

    @Override
    public void onComplete(SyncStatus status) {
        // State is recorded before delivery so a callback added afterwards is replayed this
        // completion.
        lastState = 1;
        lastStatus = status;

        try {
            sourceCallback.onComplete(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The size is read once before looping, and each callback has its own try so one failure
        // does not skip the rest.
        for (int i = 0, size = callbacks.size(); i < size; i++) {
            ISyncCallback callback = callbacks.get(i);
            if (callback != null) {
                try {
                    callback.onComplete(status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Completion ends this dispatcher's role, so it removes itself from the manager for this
        // module.
        if (statusManager != null && syncModule != null) {
            statusManager.unregisterSyncListener(syncModule, this);
        }
    }

    @Override
    public void onException(int code, String message) {
        lastState = 3;
        lastErrorCode = code;
        lastErrorMessage = message;

        try {
            sourceCallback.onException(code, message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        for (int i = 0, size = callbacks.size(); i < size; i++) {
            ISyncCallback callback = callbacks.get(i);
            if (callback != null) {
                try {
                    callback.onException(code, message);

                    LogUtil.d("lixin_onException callback i="+i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        if (statusManager != null && syncModule != null) {
            statusManager.unregisterSyncListener(syncModule, this);
        }
    }

    @Override
    public void onProgress(SyncStatus status) {
        // Progress does not unregister, since more events may follow.
        lastState = 2;
        lastStatus = status;

        try {
            sourceCallback.onProgress(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        for (int i = 0, size = callbacks.size(); i < size; i++) {
            ISyncCallback callback = callbacks.get(i);
            if (callback != null) {
                try {
                    callback.onProgress(status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long progressInterval() {
        try {
            return sourceCallback.progressInterval();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
