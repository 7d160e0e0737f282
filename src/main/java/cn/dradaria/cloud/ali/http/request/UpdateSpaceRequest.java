/*
 * Handles the SDK's answer to a space query. On success it reports the total and used space as a
 * QuotaRes and then caches both values in shared preferences for the current account. On failure
 * it reports the SDK error number with an empty message.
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

public class UpdateSpaceRequest extends BaseRequest<QuotaRes> implements TobResponse<TobGetPhotoOdsSpaceResponse> {
 	private static final String TAG = "nubiaCloud_ALi_GetSpaceRequest";


    private UpdateSpaceRequest(IFileOper<QuotaRes> operFileClient) {
		super(operFileClient);
	}
    
    /**
     * The constructor is private, so the request is only created wrapped in a TobRequest for the
     * SDK, which then calls onResponse.
     */
    public static TobRequest<TobGetPhotoOdsSpaceResponse> newRequest(IFileOper<QuotaRes> operFileClient) {
		UpdateSpaceRequest request = new UpdateSpaceRequest(operFileClient);
		return new TobRequest<TobGetPhotoOdsSpaceResponse>(request);
	}

	/**
	 * Stored as JSON with keys total_space and used_space under the current user token. Any
	 * failure is only printed, so the cached value may stay stale.
	 */
	private void saveSp(long total, long used){
		try {
			// The request holds no Context of its own, so the application context is used.
			Context context = CloudALiApplication.getApplication().getContextApplication().getApplicationContext();
			SharedPreferencesCtrl mLocalSp = new SharedPreferencesCtrl(context, "space_sp");
			JSONObject obj = new JSONObject();
			obj.put("total_space", total);
			obj.put("used_space", used);
			mLocalSp.put(NubiaAccountManager.getInstance(context).getUserToken(), obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onResponse(TobGetPhotoOdsSpaceResponse getPhotoOdsSpaceResponse) {
		int errorNo = getPhotoOdsSpaceResponse.getErrorNo();
		LogUtil.d(TAG, " getQuota errorNo() is "+getPhotoOdsSpaceResponse.getErrorNo());
		if (errorNo == 0) {  
			long total = getPhotoOdsSpaceResponse.getTotalSpace();
			long used = getPhotoOdsSpaceResponse.getUsedSpace();
			QuotaRes res = new QuotaRes();
			res.setTotal(total);
			res.setUsed(used);
	    	LogUtil.d(TAG, " QuotaRes is "+res.toString());
			// The result is delivered before the cache write, so a failure inside saveSp cannot
			// hold it back.
			onComplete(res);
			saveSp(total, used);
		} else {
			onException(errorNo, "");
		}
    }

}
