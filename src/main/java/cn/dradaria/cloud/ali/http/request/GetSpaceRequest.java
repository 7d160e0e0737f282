/*
 * Queries the account's storage quota, reports total and used space as a QuotaRes, and stores them
 * in preferences. newRequest wraps an instance in a TobRequest, which passes the SDK response to
 * onResponse. An error number of 0 builds the QuotaRes, calls onComplete, then calls saveSp. Any
 * other number goes to onException and nothing is stored.
 */
package cn.dradaria.cloud.ali.http.request;

import android.content.Context;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.ali.CloudALiApplication;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.common.TobResponse;
import com.dranotec.sdk.photoods.response.TobGetPhotoOdsSpaceResponse;

import org.json.JSONObject;

public class GetSpaceRequest extends BaseRequest<QuotaRes>
        implements TobResponse<TobGetPhotoOdsSpaceResponse> {

    private static final String TAG = "nubiaCloud_ALi_GetSpaceRequest";

    private GetSpaceRequest(IFileOper<QuotaRes> fileOper) {
        super(fileOper);
    }

    public static TobRequest<TobGetPhotoOdsSpaceResponse> newRequest(IFileOper<QuotaRes>
                                                                             fileOper) {
        GetSpaceRequest request = new GetSpaceRequest(fileOper);

        return new TobRequest<TobGetPhotoOdsSpaceResponse>(request);
    }

    /**
     * Writes JSON with "total_space" and "used_space" into the "space_sp" preferences, keyed by
     * user token. Each account keeps its own last known quota. Any exception is only
     * printed.
     */
    private void saveSp(long total, long used) {
        try {
            Context context = CloudALiApplication.getApplication().getContextApplication()
                    .getApplicationContext();
            SharedPreferencesCtrl sp = new SharedPreferencesCtrl(context, "space_sp");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("total_space", total);
            jsonObject.put("used_space", used);
            sp.put(NubiaAccountManager.getInstance(context).getUserToken(),
                    jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(TobGetPhotoOdsSpaceResponse tobGetPhotoOdsSpaceResponse) {
        // Only an error number of exactly 0 counts as success.
        int errNo = tobGetPhotoOdsSpaceResponse.getErrorNo();

        LogUtil.d(TAG, " getQuota errorNo() is " + errNo);
        if (errNo == 0) {
            long total = tobGetPhotoOdsSpaceResponse.getTotalSpace();
            long used = tobGetPhotoOdsSpaceResponse.getUsedSpace();

            QuotaRes quotaRes = new QuotaRes();
            quotaRes.setTotal(total);
            quotaRes.setUsed(used);
            LogUtil.d(TAG, " QuotaRes is " + quotaRes.toString());
            onComplete(quotaRes);
            // Saving runs after the listener is notified, and saveSp catches its own exceptions,
            // so a failed write never changes the reported result.
            saveSp(total, used);
        } else {
            // The SDK error number is passed on with an empty message.
            onException(errNo, "");
        }
    }
}
