package cn.dradaria.analytic.sdk;

import android.content.Context;

import cn.dradaria.analytic.interfaces.IDataHandler;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.NeoLog;

public class DataHandlerFactory {

	private static final String TAG = "DataHandlerFactory";

	/**
	 * Returns a BinderDataHandler when the binder type is non-zero, otherwise null, so callers
	 * must check for null.
	 */
	public static IDataHandler createHandler(Context context) {

		long sTime = System.currentTimeMillis();

		boolean isBinder = AppUtil.getBinderType(context) != 0 ? true : false;
		if (isBinder) {
			return new BinderDataHandler();
		}

		// Only the null path logs its cost.
		long eTime = System.currentTimeMillis();
		NeoLog.logCost(TAG, "Use SdkDataHandler COST time:" + (eTime - sTime));

		return null;
	}

}
