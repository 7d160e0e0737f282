/*
 * Builds the request that fetches the recycle bin summary from recycle_bin/list_summary.zte.
 * Unlike the other recycle bin requests it sends no data type, only the session and, when present,
 * the user token. The given RecyclebinListener is handed to the superclass to receive the outcome.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.sync.CloudSimpleRequest;
import cn.dradaria.cloud.sync.NBCloudResponse;

import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;

public class CollectRequest extends CloudSimpleRequest {

    public static CollectRequest create(Context context, String cloudSession, RecyclebinListener<NBCloudResponse> recyclebinListener) {
        StringEntity entity = new StringEntity();
        entity.c("cloud_session", cloudSession);
        String cloudToken = NubiaAccountManager.getInstance(context).getUserToken();
        // When getUserToken returns null, cloud_token is left out of the body.
        if (cloudToken != null) {
            entity.c("cloud_token", cloudToken);
        }

        String urlPath = CloudConfigCtrl.getServerAddress(context) + "/recycle_bin/list_summary.zte";

        return new CollectRequest(urlPath, entity, recyclebinListener);
    }

    /**
     * The constructor is private, so callers must go through create, which assembles the entity.
     * No retry policy is set here, unlike ClearRequest.
     */
    private CollectRequest(String urlPath, RequestEntity requestEntity, RecyclebinListener<NBCloudResponse> recyclebinListener) {
        super(urlPath, requestEntity, recyclebinListener);
    }
}
