package cn.dradaria.analytic.sdk;

import android.content.Context;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Moves handler calls off the caller's thread onto the given executor.
 */
public class BinderDataBusiness {

	private ExecutorService executor = null;

	private BinderDataHandler handler;

	public BinderDataBusiness() {

	}

	/**
	 * Must run before fetchData or sendData, since both tasks use the executor and handler set
	 * here.
	 */
	public void setup(ExecutorService exe, BinderDataHandler handler) {
		this.executor = exe;
		this.handler = handler;
	}

	public void fetchData(final Context context, final RemoteDataCallback callback) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// An exception is swallowed here, so the callback may get no event at all.
				try {
					handler.queryData(context, callback);
				} catch (Exception e) {

				}
			}

		};

		this.executor.execute(runnable);
	}

	public void sendData(final Context context, final long launchtime, final List<String> list) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					handler.sendData(context, list);
				} catch (Exception e) {

				}
			}

		};
		this.executor.execute(runnable);
	}

}
