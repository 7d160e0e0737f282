package cn.dradaria.analytic.interfaces;

import android.os.Bundle;

/**
 * Result of one service request; ClientSdk calls onError(-1) when the service counts as dead.
 */
public interface RemoteDataCallback {

	void onStart();
	
	void onSuccess(Bundle bundle);
	
	void onError(int errorCode);
	
}
