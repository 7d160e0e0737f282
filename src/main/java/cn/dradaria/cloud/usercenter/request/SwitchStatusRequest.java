/*
 * Builds a synchronous POST request that asks the server for the status of the given switch types,
 * and parses the reply into a SwitchStatusResponse. createRequest puts the token and the
 * switchType string into the body, attaches a new RequestFuture and targets the status URL under
 * the configured server address. handlerResponse logs the raw reply and converts it, reporting
 * malformed JSON as a ParseError.
 */
package cn.dradaria.cloud.usercenter.request;

import android.content.Context;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;

public class SwitchStatusRequest extends PostSyncRequest<SwitchStatusResponse> {

	public static SwitchStatusRequest createRequest(Context context, String cloudToken, String switchType) {
		StringEntity bodyEntity = new StringEntity();
		bodyEntity.c("cloud_token", cloudToken);
		// switchType is forwarded as given, with no checking or splitting here.
		bodyEntity.c("switch_types", switchType);

		RequestFuture<SwitchStatusResponse> future = RequestFuture.newFuture();
		String url = CloudConfigCtrl.getServerAddress(context) + "/switch/status.zte";
		return new SwitchStatusRequest(url, bodyEntity, future);
	}

	public SwitchStatusRequest(String url, RequestEntity bodyEntity, RequestFuture<SwitchStatusResponse> future) {
		super(url, bodyEntity, future);
	}

	@Override
	protected SwitchStatusResponse handlerResponse(String response) throws ParseError {
		LogUtil.d_tag("nubiaCloudSwitch", " SwitchStatusResponse string is " + response);

		SwitchStatusResponse result = null;
		try {
			result = new SwitchStatusResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseError(e);
		}
		return result;
	}
}
