/*
 * Contract for a background sync job that is started with a completion callback or stopped.
 */
package cn.dradaria.cloud.mode.power;

public interface IPowerJob {

	void startSync(CallBack callBack);

	void stopSync();

	static interface CallBack {
		void onComplete();
	}

}
