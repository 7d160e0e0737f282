/*
 * Builds the request that empties the server recycle bin for one data type. create gathers the
 * session, the data type and, when the account manager has one, the user token, and targets
 * recycle_bin/empty.zte on the configured server. The private constructor then fixes a retry
 * policy.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.CloudSimpleRequest;
import cn.dradaria.cloud.sync.NBCloudResponse;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;

public class ClearRequest extends CloudSimpleRequest {

    private static final int TIMEOUT_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 0;

    private ClearRequest(String url, RequestEntity entity, RecyclebinListener<NBCloudResponse> recyclebinListener) {
        super(url, entity, recyclebinListener);
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, zero retries and a multiplier of 1.0
        // means the empty call is tried once and gives up after five seconds, instead of being
        // sent again.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1.0F));
    }

    public static ClearRequest create(Context context, String cloudSession, SyncType syncType, RecyclebinListener<NBCloudResponse>
            recyclebinListener) {
        StringEntity entity = new StringEntity();
        entity.c("cloud_session", cloudSession);
        // The enum goes out as its integer in decimal text, so the server sees a number such as
        // "3" rather than the enum name.
        entity.c("data_type", String.valueOf(syncType.intValue()));
        String cloudToken = NubiaAccountManager.getInstance(context).getUserToken();
        // When getUserToken returns null, cloud_token is left out of the body rather than sent
        // empty.
        if(cloudToken != null) {
            entity.c("cloud_token", cloudToken);
        }

        // The base address is read from config on every create, so a changed server address
        // applies to the next request built.
        String urlPath = CloudConfigCtrl.getServerAddress(context) + "/recycle_bin/empty.zte";

        return new ClearRequest(urlPath, entity, recyclebinListener);
    }
}
