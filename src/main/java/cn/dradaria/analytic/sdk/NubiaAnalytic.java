package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.interfaces.WhiteSheetCallback;

import java.util.List;

public class NubiaAnalytic {
	
	private static boolean initialized = false;
	
	private static void fetchWhiteSheet(Context context,final String key, final WhiteSheetCallback callback) {
		//根据包名判断当前sdk是否在白名单中，结果通过回调返回
		NeoLog.log("NubiaAnalytic","fetchWhiteSheet");
		// The result reaches callback only if a handler exists; without one, fetchData does
		// nothing.
		ComponentAgent.getInstance().fetchData(context, new RemoteDataCallback() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(Bundle bundle) {
				NeoLog.log("NubiaAnalytic","fetchWhiteSheet onSuccess");
				
				// A null bundle reports true with an empty UUID.
				if (null == bundle) {
					callback.onWhiteSheetChanged(true, "");
					return;
				}
				List<String> list = bundle.getStringArrayList("responseFetchWhiteSheet");	
				String trafficuuid = bundle.getString("responseTrafficUUID");
				NeoLog.log("NubiaAnalytic","trafficUUID :" +trafficuuid);
				// An absent or empty list reports true with the returned UUID.
				if(list == null || list.size() <= 0){
					NeoLog.log("NubiaAnalytic","whiteSheet null");
					callback.onWhiteSheetChanged(true, trafficuuid);
					return;
				}
				
				for (int i = 0; i < list.size(); i++) {
					NeoLog.log("NubiaAnalytic","whiteSheet :" + i +":key:" + list.get(i));
					// Only an exact match with key reports false; no match reports true.
					if(key.equals(list.get(i))){
						callback.onWhiteSheetChanged(false, trafficuuid);
						return;
					}
				}
				callback.onWhiteSheetChanged(true, trafficuuid);
			}
			@Override
			public void onError(int errorCode) {
				// Any error reports true with an empty UUID.
				callback.onWhiteSheetChanged(true, "");
				NeoLog.log("NubiaAnalytic","whitesheet error");

			}
		});
	}

	/**
	 * Throws on a null context or an empty appId, appKey or channel. Config is overwritten on
	 * every call, but the agent is set up only on the first.
	 */
	public static void initialize(Context context, String appId, String appKey,
			String channel, WhiteSheetCallback callback,boolean useUserBind) {

		if (context == null) {
			throw new IllegalArgumentException("initialize() context is null!");
		}

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)) {
			throw new IllegalArgumentException("appID,appKey or channel is empty.");
		}

		// The application context keeps static config and singletons from holding an Activity.
		context = context.getApplicationContext();

		NubiaConfig.packageName = context.getPackageName();
		
		NubiaConfig.appId = appId;
		NubiaConfig.appKey = appKey;
		NubiaConfig.channel = channel;
		
		if (!initialized) {
			ComponentAgent.getInstance().init(context);
		}

		initialized = true;
		
		// Runs on every call, so each call gets its own callback result.
		checkAndFetchWhiteSheet(context, NubiaConfig.packageName, callback, useUserBind);

	}

	private static void checkAndFetchWhiteSheet(Context context, final String alias, final WhiteSheetCallback callback, boolean useUserBind) {
		// Same binder check as DataHandlerFactory; without binder support the callback gets false
		// and an empty UUID right away.
		boolean isBinder = AppUtil.getBinderType(context) != 0 ? true : false;
		if (isBinder) {

			// Set before the fetch, so the first request already uses this bind setting.
			ClientSdk.getInstance(context).setUseUserBind(useUserBind);
			
			fetchWhiteSheet(context, alias, callback);
		} else {
			callback.onWhiteSheetChanged(false, "");
		}

	}

	/**
	 * 上报统计数据
	 * 
	 */
	public static void reportData(Context context, List<String> list) {
		// Null or empty lists stop here and never reach the agent.
		if (list == null || list.size() == 0) {
			return;
		}
		ComponentAgent.getInstance().reportAppLaunch(context, list);
	}

}
