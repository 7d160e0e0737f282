package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;

/**
 * Handler whose operations all do nothing; subclasses override the ones they support.
 */
public class BaseDataHandler implements IDataHandler {
	
	protected IDataHandler dataHandler = null;
	
	protected Handler handler = null;
	
	public BaseDataHandler() {

	}
	
	/**
	 * Only stores both references; ComponentAgent passes the handler itself as dataHandler.
	 */
	@Override
	public void attach(IDataHandler dataHandler, Handler handler) {
		this.dataHandler = dataHandler;
		this.handler = handler;
	}
	
	@Override
	public void onAppLaunch(Context context, List<String> list) {
	}

	@Override
	public void fetchData(Context context, RemoteDataCallback callback) {
	}

}
