/*
 * Routes remote messages, each a JSON string, to SyncHandler when its remote_type is sync. A null
 * list does nothing, and null entries, unparsable JSON, a missing remote_type or other types are
 * logged and skipped without stopping the loop.
 */
package com.talletia.cloud.push;

import android.content.Context;

import cn.dradaria.cloud.remote.sync.SyncHandler;
import cn.dradaria.cloud.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {

    public static void dispatchRemoteMessages(Context context, List<String> remoteMessages) {
        LogUtil.d_tag("ztecloud_push", "remoteMessage = " + remoteMessages);
        if(remoteMessages == null){
            LogUtil.d("ztecloud_push", "remoteMessage is null");
            return;
        }
        for (int i = 0; i < remoteMessages.size(); i++) {
            String remoteMessage = remoteMessages.get(i);
            if (remoteMessage != null) {
                String remoteType = null;
                try {
                    JSONObject jsonObject = new JSONObject(remoteMessage);
                    // A JSONException here leaves remoteType null, so the message falls to the
                    // invalid branch.
                    remoteType = jsonObject.getString("remote_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d_tag("ztecloud_push", "remoteType = " + remoteType);
                if(remoteType!=null && remoteType.equals("sync")){
                    LogUtil.d_tag("ztecloud_push", "remote sync");
                    // The whole raw JSON string is passed on, not the parsed object.
                    SyncHandler.handleSyncMessage(remoteMessage, context);
                } else {
                    LogUtil.d_tag("ztecloud_push", "remoteType invalid");
                }
            }
        }
    }
}
