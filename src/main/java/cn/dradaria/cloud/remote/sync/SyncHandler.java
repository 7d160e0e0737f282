/*
 * Handles a sync push message. It reads the module number from the JSON payload and, if that sync
 * type is enabled, asks the cloud app's sync service to run with a config-change condition.
 */
package cn.dradaria.cloud.remote.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHandler {
    public static void handleSyncMessage(String pushMessageContent, Context context) {

        try {
            JSONObject notificationMessageJson = new JSONObject(pushMessageContent);
            // Malformed JSON, or a missing or non-integer sync_module, throws JSONException; the
            // catch below drops the message.
            int syncModule = notificationMessageJson.getInt("sync_module");

            LogUtil.d("remoteSync", "syncModule = " + syncModule);

            startSyncIfEnabled(context, syncModule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void startSyncIfEnabled(Context context, int syncType) {
        CloudCheckSync syncmodule = new CloudCheckSync(context);
        if (!syncmodule.canSync(syncType)) {
            LogUtil.d("remoteSync", "can not sync,button closed.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(SyncManager.KEY_SYNC_CONDITION, SyncManager.SYNC_CONFIG_CHANGE);
        bundle.putInt("key_sync_type_value", syncType);
        // This is always true here, because the enable check has already passed.
        bundle.putBoolean("key_is_sync_enable", true);

        Intent intent = new Intent("nubia.cloud.sync.SyncManager");
        // The explicit package makes the intent target only that app, as Android requires for
        // service intents.
        intent.setPackage("com.talletia.cloud");
        intent.putExtras(bundle);

        try {
            LogUtil.d("remoteSync", "remoteSync_startSyncService");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("remoteSync", "remoteSync_startSyncService error");
        }
    }
}
