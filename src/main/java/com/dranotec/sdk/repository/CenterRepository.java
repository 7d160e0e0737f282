/*
 * Static entry points that connect the SDK to the shared cloud context. initSdk hands the Android
 * context to the cloud provider, onCreate builds the API configuration and starts the factory, and
 * onDestroy tears that factory down.
 */
package com.dranotec.sdk.repository;

import android.content.Context;
import android.text.TextUtils;

import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.repository.context.CloudContextWrapper;
import com.dranotec.sdk.repository.provider.CloudProvider;

public class CenterRepository {
	public static void initSdk(Context context){
		CloudProvider.INSTANCE.initialize(context);
	}

	/**
	 * Empty or null ids and keys are skipped, which leaves ApiConfig's own defaults in place,
	 * while the access token is copied even when it is empty.
	 */
	public static void onCreate(String pAccessToken, String pDomainId, String pAccessKeyId, String pAccessKeySecrect, String driverId) throws Exception {
		ApiConfig apiConfig = new ApiConfig();
		if (!TextUtils.isEmpty(driverId)) {
			apiConfig.driverId = driverId;
		}
		if (!TextUtils.isEmpty(pDomainId)) {
			apiConfig.domainId = pDomainId;
		}
		if (!TextUtils.isEmpty(pAccessKeyId)) {
			apiConfig.accessKeyId = pAccessKeyId;
		}
		if (!TextUtils.isEmpty(pAccessKeySecrect)) {
			apiConfig.accessKeySecret = pAccessKeySecrect;
		}
		// access token and secret are kept out of the log
		NuLog.dDebug("CenterRepository","pDomainId="+pDomainId+" pAccessKeyId="+pAccessKeyId+
				" pDriverId="+driverId);
		apiConfig.accessToken = pAccessToken;
		// Both calls reach the same lazily created factory, so init always receives this config
		// before start runs.
		CloudContextWrapper.getContext().getFactory().init(apiConfig);
		CloudContextWrapper.getContext().getFactory().start();
	}

	public static void onDestroy(){
		CloudContextWrapper.getContext().getFactory().destory();
	}

}
