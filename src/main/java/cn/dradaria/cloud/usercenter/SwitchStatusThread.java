/*
 * Background worker that fetches the server's per-module sync switch states and applies them to
 * local sync settings. run gets the cloud token, sends a SwitchStatusRequest, and on an OK
 * response walks each SYNC-type module. For each one it saves the switch state and last sync time
 * through the module's controller and records a SyncState under the module token. Subclasses steer
 * it through three hooks: shouldContinue can stop it before the request and before results are
 * applied, onModuleSynced sees each module's state, and onResponse gets the whole response.
 * context, modules and syncStates must be assigned before start, since run uses them without
 * checks.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.ModuleType;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.usercenter.request.SwitchStatusRequest;
import cn.dradaria.cloud.usercenter.request.SwitchStatusResponse;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import java.util.HashMap;
import java.util.List;

public class SwitchStatusThread extends Thread {

    protected String tag;

    protected Context context;

    protected List<SyncModule> modules;

    /**
     * Cleared at the start of each run and refilled keyed by module token, from the worker thread.
     */
    protected HashMap<String, SwitchStatusThread.SyncState> syncStates;
    /**
     * When an object implementing interface <code>Runnable</code> is used to
     * create a thread, starting the thread causes the object's <code>run</code>
     * method to be called in that separately executing thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        super.run();
        syncStates.clear();
        if (!shouldContinue()) {
            return;
        }
        // Any token failure ends the run quietly, whether or not the token was reported invalid,
        // so no hook after shouldContinue is called.
        String cloudToken = "";
        try {
            cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            if (e.getErrorCode() == ErrorCode.ACCOUNT_TOKEN_INVALID) {
                return;
            }
            return;
        }
        LogUtil.d_tag(tag, "SwitchStatusRequest cloudToken obtained");
        SwitchStatusRequest request = SwitchStatusRequest.createRequest(context, cloudToken, "");
        SwitchStatusResponse response = null;
        try {
            // A request failure is only logged and leaves response null, which skips both the
            // module loop and onResponse.
            response = NBHttpClient.getInstance(context).execute(request);
        } catch (RequestException e) {
            LogUtil.d_tag(tag, "RequestException cloudToken is " + e.getMessage());
        }
        if (response != null && response.isOK()) {
            if (shouldContinue()) {
                SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(context, "cloud_account");
                for (Module module : modules) {
                    if (module.getModuleType() == ModuleType.SYNC) {
                        SwitchStatusThread.SyncState state = new SwitchStatusThread.SyncState();
                        int type = ((SyncModule) module).getSyncType().intValue();
                        // Server data is keyed by the sync type number as a string; for example,
                        // type 3 is looked up as "3".
                        boolean syncEnable = response.isSwitchOn(String.valueOf(type));
                        LogUtil.d_tag(tag, "isSyncEnable  is " + syncEnable + " type is " + type);
                        long lastSyncTime = response.getLastSyncTime(String.valueOf(type));
                        // Cached status per module token, or -1 when none is stored. It is read
                        // before the disabled branch below overwrites it with 0, so the SyncState
                        // carries the earlier value.
                        int lastSyncStatus = sharedPreferencesCtrl.getInt(module.getToken(), -1);
                        LogUtil.d_tag(tag, "token  is " + module.getToken() + " status is " + lastSyncStatus);
                        SyncModuleCtrl ctrl = ((SyncModule) module).createModuleCtrl(context, SyncModuleCtrl.HANDLER);
                        if (!syncEnable) {
                            sharedPreferencesCtrl.put(module.getToken(), 0);
                        }
                        ctrl.saveLastSyncTime(lastSyncTime);
                        ctrl.setSyncEnable(syncEnable);

                        state.token = module.getToken();
                        state.lastSyncTime = lastSyncTime;
                        state.status = lastSyncStatus;
                        state.syncEnabled = syncEnable;
                        syncStates.put(module.getToken(), state);
                        // Called on this worker thread, not the UI thread, once per SYNC module
                        // after its state is stored.
                        onModuleSynced(module, state);
                    }
                }
            }
            // Runs for every OK response, even when shouldContinue returned false before the loop.
            onResponse(response);
        }

    }

    protected void onModuleSynced(Module module, SyncState syncState) {

    }

    protected boolean shouldContinue() {
        return true;
    }

    protected void onResponse(Object response) {
    }

    public class SyncState {
        public String token;
        public boolean syncEnabled;
        public int status;
        public long lastSyncTime;
    }
}
