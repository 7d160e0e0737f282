/*
 * Builds and parses the finder unlock request. create hands cloud_token, device and unique_code to
 * a new StringEntity and targets the unlock path under the configured server address.
 * handlerResponse wraps the body in a FinderUnlockResponse. If the JSON fails to parse, it
 * substitutes a SERVER_ERROR response built from the error code, so the future always gets a
 * response object.
 */
package cn.dradaria.cloud.remote.finder;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class FinderUnlockRequset extends PostSyncRequest<FinderUnlockResponse> {
	public static FinderUnlockRequset create(Context context,
											 String cloudToken,String device,String uniqueCode) {


		StringEntity e = new StringEntity();
		e.c("cloud_token", cloudToken);
        e.c("device", device);
        e.c("unique_code", uniqueCode);

		RequestFuture<FinderUnlockResponse> future = RequestFuture.newFuture();
		String url = CloudConfigCtrl.getServerAddress(context)
				+ "/finder/unlock.zte";
		return new FinderUnlockRequset(url, e, future);
	}

	@Override
	protected FinderUnlockResponse handlerResponse(String response)
			throws ParseError {

		try {
			return new FinderUnlockResponse(response);

		} catch (JSONException e) {
			e.printStackTrace();
			ErrorCode code = ErrorCode.SERVER_ERROR;
			// The code and message come from SERVER_ERROR, not from the server body, which could
			// not be parsed.
			return new FinderUnlockResponse(code.getCode(), code.getMessage(null));
		}
	}

	/**
	 * Public, unlike some sibling requests, so a caller can pass its own URL, entity and future.
	 */
	public FinderUnlockRequset(String apiUrl, RequestEntity entity,
							 RequestFuture<FinderUnlockResponse> future) {

		super(apiUrl, entity, future);
	}

}
