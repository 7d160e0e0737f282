/*
 * Android service that creates one IUserCenterSyncManagerImp in onCreate and returns its binder to
 * every client in onBind. onDestroy asks it to shut down its worker thread.
 */
package cn.dradaria.cloud.usercenter.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.utils.LogUtil;

public class UserCenterSyncManagerService extends Service {
	private IUserCenterSyncManagerImp syncManagerImp;

	@Override
	public void onCreate() {
		super.onCreate();
		syncManagerImp = new IUserCenterSyncManagerImp(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d_tag("nubiaCloudSync", " UserCenterSyncManagerService destroy");
		syncManagerImp.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncManagerImp.asBinder();
	}
}
