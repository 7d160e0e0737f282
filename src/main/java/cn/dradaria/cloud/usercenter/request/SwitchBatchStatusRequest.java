/*
 * Builds a synchronous POST request that reports one on/off value for a fixed set of cloud switch
 * types in a single call, and parses the server's reply. createBatchRequest builds the body from
 * the token and a JSON array of type/switch_on pairs. It pairs that body with a fresh
 * RequestFuture and the batch-report URL under the configured server address. handlerResponse then
 * turns the raw reply text into a SwitchStatusResponse.
 */
package cn.dradaria.cloud.usercenter.request;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SwitchBatchStatusRequest extends PostSyncRequest<SwitchStatusResponse> {
	
	public static SwitchBatchStatusRequest createBatchRequest(Context context, String cloudToken, int switchOn) {
		StringEntity bodyEntity = new StringEntity();
		List<HashMap<String, Integer>> mlist = new ArrayList<HashMap<String, Integer>>();
		// reports the switch types 1 to 5, 8 and 9
		for (int i = 1; i <= 7; i++) {
			// Seven passes give seven entries, with index 6 remapped to type 8 and index 7 to type
			// 9. Every entry carries the same switchOn, so for switchOn 0 every type is reported
			// as 0.
			HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();
			if(i == 7){
				mHashMap.put("type", 9);
			}else if(i == 6){
				mHashMap.put("type", 8);
			}else{
				mHashMap.put("type", i);
			}
			
			mHashMap.put("switch_on", switchOn);
			mlist.add(mHashMap);
		}
		 Gson gson=new Gson();
		 // Gson turns the list of maps into one JSON array string, for example
		 // [{"type":1,"switch_on":1},...], which is sent as a single switch_list value.
		 String resultJson=gson.toJson(mlist);
		bodyEntity.c("cloud_token", cloudToken);
		if(!TextUtils.isEmpty(resultJson)){
			bodyEntity.c("switch_list", resultJson);
		}
		
		RequestFuture<SwitchStatusResponse> future = RequestFuture.newFuture();
		String url = CloudConfigCtrl.getServerAddress(context) + "/switch/batch_report.zte";
		return new SwitchBatchStatusRequest(url, bodyEntity, future);
	}

	public SwitchBatchStatusRequest(String url, RequestEntity bodyEntity, RequestFuture<SwitchStatusResponse> future) {
		super(url, bodyEntity, future);
	}

	@Override
	protected SwitchStatusResponse handlerResponse(String response) throws ParseError {
		LogUtil.d_tag("nubiaCloudSwitch", " SwitchStatusResponse string is " + response);

		SwitchStatusResponse result = null;
		try {
			// A JSONException from parsing is rethrown as Volley's ParseError, so a bad reply
			// surfaces as a request failure rather than a null result.
			result = new SwitchStatusResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseError(e);
		}
		return result;
	}
}
