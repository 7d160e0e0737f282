package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.binder.ServiceRequestHandler;
import cn.dradaria.trafficcontrol.service.CommonInfoAsyncRequest;
import cn.dradaria.trafficcontrol.service.NoCommonInfoSyncRequest;
import cn.dradaria.trafficcontrol.service.ServiceRequest;

/**
 * One instance per process, the single path to the service request handler.
 */
public class ClientSdk {

	private static ClientSdk instance = null;

	private ServiceRequestHandler requestHandler = null;

	private Context context = null;
	
	private final static String TAG = "ClientSdk";

	private ClientSdk(Context context) {
		// Keeps the application context, so the singleton does not hold on to the first caller's
		// Activity.
		this.context = context.getApplicationContext();
		this.requestHandler = new ServiceRequestHandler(this.context);
	}

	/**
	 * Once the instance exists, the context from later calls is ignored.
	 */
	public static ClientSdk getInstance(Context context) {
		if (instance == null) {
			synchronized (ClientSdk.class) {
				if (instance == null) {
					instance = new ClientSdk(context);
				}
			}
		}

		return instance;
	}

	public void send(Bundle param, RemoteDataCallback callback) {

		boolean isDie = false;

		// A null bundle is dropped, and the callback gets no event.
		if (param == null)
			return;

		String type = param.getString("type");
		NeoLog.log(TAG, "send data type:" + type);
		ServiceRequest serviceRequest = null;
		// These four types go as NoCommonInfoSyncRequest; every other type, null included, goes as
		// CommonInfoAsyncRequest.
		if ("appInfoData".equals(type) || "fetchReportStrategy".equals(type) || "fetchSystemTime".equals(type)
				|| "fetchWhiteSheet".equals(type)) {
			serviceRequest = new NoCommonInfoSyncRequest(param, callback);
		} else {
			serviceRequest = new CommonInfoAsyncRequest(param, callback);
		}
		isDie = requestHandler.sendRequest(serviceRequest);

		// A true return is taken as a dead service and reported as error -1.
		if (isDie && callback != null) {
			callback.onError(-1);
			NeoLog.logResult(TAG, "isServiceDie:" + isDie + ",callback:" + callback);
		}
	}

	public void setUseUserBind(boolean useUserBind) {
		requestHandler.setUseUserBind(useUserBind);
	}

}
