/*
 * Per-module sync state for the sync host app. The enable flag, wait flag, last sync time and last
 * version are kept in a SharedPreferencesCtrl scoped by the module's token. A lazily created IPC
 * client reaches the module's own storage service through the module's intent. Instances come from
 * HANDLER or the constructor, and both refuse to run outside the host package.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.service.common.ModuleCtrlHandler;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

/**
 * 同步数据模块控制类
 */
public class SyncModuleCtrl {
    private final static String KEY_LAST_SYNC_TIME = "last_sync_time";
    private final static String KEY_SYNC_LAST_VERSION = "sync_last_version";
    private final static String KEY_IS_WAIT_SYNC = "key_is_wait_sync";
    private final static String KEY_IS_SYNC_ENABLE = "key_is_sync_enable";

    private final cn.dradaria.cloud.service.common.Module mModule;
    private final Context mContext;
    private SharedPreferencesCtrl mSpsCtrl;
    private SyncModuleIPCClient mIPCClient;
    public static final ModuleCtrlHandler<SyncModuleCtrl> HANDLER = new ModuleCtrlHandler<SyncModuleCtrl>() {

        @Override
        public SyncModuleCtrl handlerModuleCtrl(Context context,
                cn.dradaria.cloud.service.common.Module module) {
            return new SyncModuleCtrl(context, module);
        }

    };

    public SyncModuleCtrl(Context context, cn.dradaria.cloud.service.common.Module module) {
        // Runs before any field is set. Outside the com.talletia.cloud app, construction throws
        // UnsupportedOperationException.
        checkAppPackageName(context);
        mContext = context;
        mModule = module;
        mSpsCtrl = new SharedPreferencesCtrl(mContext, mModule.getToken());
    }

    private void checkAppPackageName(Context context) {
        if (!"com.talletia.cloud".equals(context.getApplicationContext().getPackageName())) {
            throw new UnsupportedOperationException("this class only use in cn.dradaria.cloud application");
        }
    }

    /**
     * Created on the first call and cached. The same instance is returned even after
     * hasDataChanged has closed it.
     */
    public SyncModuleIPCClient getIPCClient() {
        if (mIPCClient == null) {
            SyncModuleServiceHandler serviceHandler = new SyncModuleServiceHandler(
                    mModule.getIntent());
            mIPCClient = new SyncModuleIPCClient(mContext, serviceHandler);
        }
        return mIPCClient;
    }

    /**
     * True only when the storage service returns an enumeration with at least one item. A
     * RemoteException counts as no change. The finally block closes the enumeration, ignoring
     * close errors, and then the IPC client.
     */
    public boolean hasDataChanged() {
        ClosableEnumeration changes = null;
        try {
            changes = getIPCClient().getService().getDirtyData();
            if (changes != null && changes.hasNext()) {
                return true;
            } else {
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (changes != null) {
                try {
                    changes.close();
                } catch (RemoteException e) {
                    // ingore
                }
            }
            getIPCClient().close();
        }
    }

    /**
     * A hidden module counts as enabled whatever the stored flag says. A visible one needs the
     * flag, which defaults to false.
     */
    public boolean isSyncEnable() {
        return iSyncEnable() || !isVisible();
    }

    /**
     * 0 when never saved, as for the version below.
     */
    public long getLastSyncTime() {
        return mSpsCtrl.getLong(KEY_LAST_SYNC_TIME, 0);
    }

    public long getLastSyncVersion() {
        return mSpsCtrl.getLong(KEY_SYNC_LAST_VERSION, 0);
    }

    public boolean iSyncEnable() {
        return mSpsCtrl.getBoolean(KEY_IS_SYNC_ENABLE, false);
    }

    public boolean isVisible() {
        return mModule.isVisible();
    }

    /**
     * Defaults to true, so a module with no stored value is treated as waiting.
     */
    public boolean isWaitSync() {
        return mSpsCtrl.getBoolean(KEY_IS_WAIT_SYNC, true);
    }

    public void saveLastSyncTime(long time) {
        mSpsCtrl.put(KEY_LAST_SYNC_TIME, time);
    }

    public void saveLastSyncVersion(long version) {
        mSpsCtrl.put(KEY_SYNC_LAST_VERSION, version);
    }

    public void setIsWaitSync(boolean wait) {
        mSpsCtrl.put(KEY_IS_WAIT_SYNC, wait);
    }

    public void setSyncEnable(boolean enable) {
        mSpsCtrl.put(KEY_IS_SYNC_ENABLE, enable);
    }
}
