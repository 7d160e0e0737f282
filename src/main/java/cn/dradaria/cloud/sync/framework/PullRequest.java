/*
 * Builds the POST request that asks the sync server for data of one sync type, and turns the reply
 * text into a PullResponse. create is the only way to build one. It pairs the request with a new
 * RequestFuture that the caller can block on for the parsed result.
 */
package cn.dradaria.cloud.sync.framework;

import android.content.Context;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.service.common.SyncType;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class PullRequest extends PostSyncRequest<PullResponse> {
	
	private PullRequest(String url, RequestEntity entity, RequestFuture<PullResponse> future) {
		super(url, entity, future);
		// Starts with a 5000 ms timeout and allows one retry. Volley adds the timeout times the
		// 1.0 multiplier on retry, so the retry waits 10000 ms.
		setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
	}
	
	public static PullRequest create(Context context, String token, SyncType syncType, long syncVersion, long dataVersion) {
		StringEntity entity = new StringEntity();
		entity.c("cloud_token", token);
		entity.c("data_type", String.valueOf(syncType.intValue()));
		entity.c("sync_version", String.valueOf(syncVersion));
		// The dataVersion argument is sent under the priority key.
		entity.c("priority", String.valueOf(dataVersion));
		RequestFuture<PullResponse> future = RequestFuture.newFuture();
		// The URL is the configured server address followed by a fixed pull path.
		return new PullRequest(CloudConfigCtrl.getServerAddress(context) + "/sync/pull.zte", entity, future);
	}

	@Override
	protected PullResponse handlerResponse(String response) throws ParseError {
		try {
			return new PullResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply that is not valid JSON becomes a PullResponse carrying SERVER_ERROR instead of a
		// ParseError, so callers must check its code.
		return new PullResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
	}

}
