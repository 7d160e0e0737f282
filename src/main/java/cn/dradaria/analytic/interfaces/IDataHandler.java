package cn.dradaria.analytic.interfaces;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Entry points that ComponentAgent forwards app launches and data fetches to.
 */
public interface IDataHandler {
	
	void onAppLaunch(Context context, List<String> list);

	void fetchData(Context context, RemoteDataCallback callback);

	void attach(IDataHandler remoteHandler, Handler handler);
}
