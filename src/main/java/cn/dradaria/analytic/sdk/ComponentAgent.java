package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Handler;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that forwards calls to the handler chosen in init.
 */
public class ComponentAgent {

	private static ComponentAgent instance = new ComponentAgent();

	private IDataHandler handler = null;
	
	private Handler callbackHandler = null;

	private Context context = null;
	
	private ExecutorService executor = null;

	private ComponentAgent() {
	}

	/**
	 * Does nothing before init or when no handler was made, and the callback is then never called.
	 */
	public void fetchData(Context context, RemoteDataCallback callback) {
		if (handler != null) {
			handler.fetchData(context, callback);
		}
	}

	public void reportAppLaunch(Context context, List<String> list) {
		if (handler != null) {
			handler.onAppLaunch(context, list);
		}
	}

	public void init(Context context) {
		
		this.context = context;
		
		// Replaces any earlier handler each time init runs.
		handler = DataHandlerFactory.createHandler(context);

		if (handler != null) {
			
			handler.attach(handler, callbackHandler);

			if (handler instanceof BinderDataHandler) {
				
				// One thread runs reports and queries one at a time, in the order they were
				// submitted.
				executor = Executors.newSingleThreadExecutor();
				((BinderDataHandler) handler).setExecutor(executor);
			}
			
		}
	}

	public static ComponentAgent getInstance() {
		return instance;
	}

}
