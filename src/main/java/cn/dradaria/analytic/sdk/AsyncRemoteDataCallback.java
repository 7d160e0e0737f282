package cn.dradaria.analytic.sdk;

import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;

/**
 * Callback that does nothing; override only the events you need.
 */
public class AsyncRemoteDataCallback implements RemoteDataCallback {
	
	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(Bundle bundle) {
	}

	@Override
	public void onError(int errorCode) {
	}

}
