/*
 * Builds the request that sends a list of server ids for one data type to recycle_bin/delete.zte,
 * tagged with the caller's sync version, plus the user token when the account manager has one.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.CloudSimpleRequest;
import cn.dradaria.cloud.sync.NBCloudResponse;

import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;

import org.json.JSONArray;

public class DeleteRequest extends CloudSimpleRequest {

    public static DeleteRequest create(Context context, String cloudSession, SyncType dataType, long version, long[] ids, RecyclebinListener<NBCloudResponse> recyclebinListener) {

        // The ids are serialised as a JSON array string, so {5, 9} becomes "[5,9]" in server_ids
        // and an empty array gives "[]". ids must not be null, or the for-each throws.
        JSONArray serverIds = new JSONArray();
        for (long id : ids) {
            serverIds.put(id);
        }

        StringEntity entity = new StringEntity();
        entity.c("cloud_session", cloudSession);
        entity.c("data_type", String.valueOf(dataType.intValue()));
        entity.c("server_ids", serverIds.toString());
        // Unlike RestoreRequest, sync_version is sent whatever its value, -1 included.
        entity.c("sync_version", String.valueOf(version));
        String cloudToken = NubiaAccountManager.getInstance(context).getUserToken();
        // When getUserToken returns null, cloud_token is left out.
        if (cloudToken != null) {
            entity.c("cloud_token", cloudToken);
        }

        String urlPath = CloudConfigCtrl.getServerAddress(context) + "/recycle_bin/delete.zte";

        return new DeleteRequest(context, dataType, urlPath, entity, recyclebinListener);
    }

    protected DeleteRequest(Context context, SyncType syncType, String urlPath, RequestEntity requestEntity, RecyclebinListener<NBCloudResponse> requestFuture) {
        super(urlPath, requestEntity, requestFuture);
    }
}
