package cn.dradaria.analytic.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.interfaces.RemoteDataCallback;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.analytic.util.BundleFactory;
import cn.dradaria.analytic.util.CommonInfoFactory;
import cn.dradaria.analytic.util.NeoLog;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Sends reports and queries to the service through ClientSdk, off the calling thread via
 * BinderDataBusiness.
 */
public class BinderDataHandler extends BaseDataHandler {

	private ExecutorService executor = null;

	private BinderDataBusiness business = null;
	
	protected long launchTime = 0L;

	public BinderDataHandler() {
	}

	public void onAppLaunch(Context context, List<String> list) {

		long sTime = System.currentTimeMillis();
		// Kept for the log written when a report send succeeds.
		launchTime = AppUtil.getLaunchTime(sTime);

		if (business == null) {
			business = new BinderDataBusiness();
		}
		// Re-run on each call, so the business always uses the executor last set by setExecutor.
		business.setup(this.executor, this);
		// Returns once the task is queued, so the logged cost leaves out the send itself.
		business.sendData(context, launchTime, list);

		long eTime = System.currentTimeMillis();
		NeoLog.log("BinderDataHandler", "BinderDataHandler onAppLaunch COST time:" + (eTime - sTime));
	}

	@Override
	public void fetchData(final Context context, final RemoteDataCallback callback) {

		if (business == null) {
			business = new BinderDataBusiness();
		}
		
		business.setup(this.executor, this);
		business.fetchData(context, callback);
	}

	/**
	 * Synchronized so queries and report sends on one handler never run at the same time.
	 */
	public synchronized void queryData(Context context, RemoteDataCallback callback) {
		Bundle reqBundle = BundleFactory.createQueryBundle();
		ClientSdk.getInstance(context).send(reqBundle, callback);
	}

	public synchronized long sendData(Context context, List<String> list) {
		// Reports are split into groups, and each group becomes one bundle and one request.
		ArrayList<ArrayList<ReportInfoBean>> infoBeans = CommonInfoFactory.createReportInfoGroups(context, list);
		RemoteDataCallback callback = null;
		for (int i = 0; i < infoBeans.size(); i++) {
			ArrayList<ReportInfoBean> reportEntrys = infoBeans.get(i);
			Bundle bundle = BundleFactory.createReportBundle(context, reportEntrys);

			// A new callback for each group; errors are ignored and success only logs.
			callback = new RemoteDataCallback() {

				@Override
				public void onError(int errorCode) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Bundle bundle) {
					NeoLog.logResult("BinderDataHandler",
							"send AppInfoBean to trafficcontrol success, sServerTimeOffset:" + NubiaConfig.serverTimeOffset);
					if (business != null) {
						NeoLog.log("BinderDataHandler", "now I will deal session event crash,this is the first time to send session,event,crash to trafficcontrol:" + launchTime);
					}
				}

			};

			ClientSdk.getInstance(context).send(bundle, callback);
		}

		// Always 0, whatever the sends return.
		return 0L;
	}

	public void setExecutor(ExecutorService es) {
		this.executor = es;
	}

}
