/*
 * Entry point for the charging job. Each start runs PowerJobWork and reports the job finished at
 * once, and each destroy reschedules the job one hour out.
 */
package cn.dradaria.cloud;

import android.app.job.JobParameters;
import android.app.job.JobService;

import cn.dradaria.cloud.utils.LogUtil;

public class PowerJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.d("nubiaCloud_power","powerJobServiceonStartJob");
        // Prefers the application context and uses the service itself only if that is null.
        new PowerJobWork().runPowerJobWork(CloudApplication.getInstance().getApplicationContext()!=null?CloudApplication.getInstance().getApplicationContext():this);
        return false;//返回false表示任务已处理完成，无需继续运行
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_power","powerJobServiceononStopJob");
        }
        return false;//返回false表示无需重新安排job
    }

    @Override
    public void onCreate() {
        if(LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_power","powerJobServiceCreate");
        }
    }

    @Override
    public void onDestroy() {
        if(LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_power","powerJobServiceDestroy");
        }
        // Forced reschedule: 60*60*1000 = 3,600,000 ms, replacing any pending job with the same
        // id.
        PowerJobUtil.rescheduleJob(this,60*60*1000L);
    }
}
