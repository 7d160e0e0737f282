/*
 * Schedules a recurring job that runs a full cloud sync only while charging, on an unmetered
 * network, and with extra vendor constraints set through reflection. When the system starts the
 * job, the sync is posted to a private handler thread, and the job stays active until the sync
 * callback fires. Completion, stop and timeout each schedule the next run. An AtomicBoolean lets
 * only the first of completion or stop finish the job and reschedule.
 */
package cn.dradaria.cloud.mode.power;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import cn.dradaria.cloud.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyJobService extends JobService {
	private static final String TAG = "MyJobService";
	/**
	 * A fixed job id, so each schedule call replaces the pending job instead of adding another.
	 */
	private static final int ID = 110;
	private static final ComponentName COMPONENT = new ComponentName("com.talletia.cloud",
			MyJobService.class.getName());
	/**
	 * 30 minutes in milliseconds (30 × 60 × 1000), used as the run time limit.
	 */
	private static final long HALF_HOUR = 1800000L;
	private Handler mHandler;
	private HandlerThread mHandlerThread;
	/**
	 * True while a started job is still owed a finish; cleared by whichever comes first, the
	 * completion callback or onStopJob.
	 */
	private AtomicBoolean mIsRun = new AtomicBoolean(true);
	private JobParameters mJobParameters = null;
	private Runnable mJobRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtil.d("zhangsan:mJobRunnable:PowerNative.getDefault().startSync");
			IPowerJob.CallBack callBack = new IPowerJob.CallBack() {
				@Override
				public void onComplete() {
					LogUtil.d("zhangsan:mJobRunnable:PowerNative.getDefault():callBack:complete");
					// compareAndSet makes completion a no-op if onStopJob already ended the job;
					// needsReschedule is false because the next job is scheduled by hand.
					if (mIsRun.compareAndSet(true, false)) {
						jobFinished(mJobParameters, false);
						setNextJob();
					}
				}
			};
			PowerNative.getDefault().startSync(callBack);
		}
	};

	// Treats the job as timed out if the stop reason cannot be read
	private static boolean isTimeOut(JobParameters p) {
		boolean flag = true;

		try {
			// The getter and the constant are found by reflection, so neither has to exist at
			// compile time; flag becomes false only when both resolve and the reason differs from
			// REASON_TIMEOUT.
			Method methodReason = p.getClass().getMethod("getStopReason");
			int reason = (int) methodReason.invoke(p);
			Field timoutField = JobParameters.class.getField("REASON_TIMEOUT");
			int timoutreason = (int) timoutField.get(null);
			flag = (reason == timoutreason);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	static public void startMyJob(Context context) {
		LogUtil.d("zhangsan:startMyJob");
		// Without the vendor builder methods, no job is scheduled at all, so the sync never runs
		// through this path.
		if (!hasNubiaJobExtra()) {
			LogUtil.d("zhangsan:startMyJob failed no setNubiaOrder method");
			return;
		}
		LogUtil.d("zhangsan:startMyJob:cloud sync job schedule");
		try {
			JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			JobInfo.Builder builder = new JobInfo.Builder(ID, COMPONENT);
			builder.setRequiresCharging(true);//要求充电状态
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);// 要求不计流量网络
			// Each vendor setter swallows its own failure, so a missing one leaves that constraint
			// unset while scheduling still goes ahead.
			setRequiresNubiaDeviceNotUse(builder, true);//要求设备未被使用
			setNubiaOrder(builder, "ORDER_TYPE_DATA_SYNC");//任务优先级
			setNubiaRunTimeLimit(builder, HALF_HOUR);//设置任务运行时长
			scheduler.schedule(builder.build());
		} catch (Exception e) {
			LogUtil.d("zhangsan:startMyJob:cloud sync failed："+"e.getMessage();"+e.getMessage());
		}
	}

	private void setNextJob() {
		LogUtil.d("zhangsan:setNextJob");
		// Reschedules with this service as the context; reached from the completion, stop and
		// timeout paths.
		startMyJob(MyJobService.this);
	}

	private static void setNubiaOrder(JobInfo.Builder builder, String orderType) {
		try {
			Method method = builder.getClass().getMethod("setNubiaOrder", int.class);
			Class<?> jobInfoClass = JobInfo.class;
			// orderType names a static int constant on JobInfo; its value is read and passed to
			// the vendor order setter.
			Field field = jobInfoClass.getField(orderType);
			int fieldVal = (int) field.get(null);
			method.invoke(builder, fieldVal);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("zhangsan:setNubiaOrder:onException");
		}
	}

	private static void setNubiaRunTimeLimit(JobInfo.Builder builder,long timeMillis) {
		try {
			Method method = builder.getClass().getMethod("setNubiaRunTimeLimit", long.class);
			method.invoke(builder, timeMillis);
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.d("zhangsan:setNubiaRunTimeLimit:onException");
		}
	}

	private static void setRequiresNubiaDeviceNotUse(JobInfo.Builder builder, boolean onlyNotUse) {
		try {
			Method method = builder.getClass().getMethod("setRequiresNubiaDeviceNotUse", boolean.class);
			method.invoke(builder, onlyNotUse);
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.d("zhangsan:setRequiresNubiaDeviceNotUse:onException");
		}
	}

	// The Nubia job extensions only exist on the vendor's framework
	private static boolean hasNubiaJobExtra() {
		boolean result = false;
		try {
			// Only the order setter is probed; the other two vendor setters can still fail on
			// their own without stopping the schedule.
			JobInfo.Builder.class.getMethod("setNubiaOrder", int.class);
			result = true;
		} catch (NoSuchMethodException e) {
			LogUtil.d("zhangsan:hasNubiaJobExtra:not exit");
		}
		return result;
	}

	@Override
	public void onCreate() {
		LogUtil.d("zhangsan:MyJobService:onCreate");
		// The sync runnable is posted to this thread's looper, so onStartJob returns without
		// running the sync itself.
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	@Override
	public void onDestroy() {
		// quitSafely lets messages that are already due run before the looper stops.
		mHandlerThread.quitSafely();
		mHandler = null;
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		LogUtil.d("zhangsan:MyJobService:onStartJob");
		boolean flag = false;
		// A timed-out start does no sync: it returns false to end the job and only schedules the
		// next one.
		if (isTimeOut(params)) {
			flag = false;
			LogUtil.d("zhangsan:MyJobService:onStartJob:isTimeOut");
			setNextJob();
		} else {
			flag = true;
			// Kept so the completion callback can pass it to jobFinished; mIsRun is re-armed for
			// this run.
			mJobParameters = params;
			mIsRun.set(true);
			mHandler.post(mJobRunnable);
		}

		return flag;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		LogUtil.d("zhangsan:MyJobService:onStopJob");
		if (mJobRunnable != null && mHandler != null) {
			// Drops the runnable if it has not started yet; a sync already under way is stopped
			// through stopSync below.
			mHandler.removeCallbacks(mJobRunnable);
		}
		if (mIsRun.compareAndSet(true, false)) {
			PowerNative.getDefault().stopSync();
			setNextJob();
		}

		// false asks for no system reschedule, because setNextJob has already scheduled one.
		return false;
	}

}
