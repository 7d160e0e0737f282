/*
 * Builds the paged recycle bin listing request for one data type against recycle_bin/list.zte. It
 * carries the session, data type, page index and page size, plus the user token when the account
 * manager has one.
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

public class ListRequest extends CloudSimpleRequest {

    public static ListRequest create(Context context, String cloudSession, SyncType dataType, int pageIndex, int pageSize, RecyclebinListener<NBCloudResponse> recyclebinListener) {
        StringEntity stringEntity = new StringEntity();
        stringEntity.c("cloud_session", cloudSession);
        stringEntity.c("data_type", String.valueOf(dataType.intValue()));
        // There is no range check on paging: values go out as given, so index 2 and size 20 become
        // "2" and "20".
        stringEntity.c("page_index", String.valueOf(pageIndex));
        stringEntity.c("page_size", String.valueOf(pageSize));
        String cloudToken = NubiaAccountManager.getInstance(context).getUserToken();
        // When getUserToken returns null, cloud_token is left out of the body.
        if (cloudToken != null) {
            stringEntity.c("cloud_token", cloudToken);
        }

        String urlPath = CloudConfigCtrl.getServerAddress(context) + "/recycle_bin/list.zte";
        return new ListRequest(urlPath, stringEntity, recyclebinListener);
    }

    /**
     * The constructor is private, so requests are built only through create. No retry policy is
     * set here.
     */
    private ListRequest(String urlPath, RequestEntity requestEntity, RecyclebinListener<NBCloudResponse> requestFuture) {
        super(urlPath, requestEntity, requestFuture);
    }
}
