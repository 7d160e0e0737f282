/*
 * Schedules a single job with id 111 for PowerJobService; rescheduleJob is the forced variant,
 * which always replaces a pending job.
 */
package cn.dradaria.cloud;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import cn.dradaria.cloud.utils.LogUtil;

public class PowerJobUtil {
    private static final int SCHEDULED_JOB_ID = 111;
    private static final ComponentName jobComponent = new ComponentName("com.talletia.cloud", PowerJobService.class.getName());

    /**
     * Without forceSchedule, an existing pending job is kept and nothing changes. Otherwise the
     * old job is cancelled and a new one is built that requires charging and any network. Minimum
     * latency and override deadline both use latencyMillis, so with 3600000 the job becomes due at
     * one hour and runs at that deadline even if its constraints are not met. Any exception, such
     * as a null scheduler, is printed and swallowed.
     */
    public static void scheduleJob(Context context, long latencyMillis,boolean forceSchedule) {
        try {
            JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo pendingJob = jobScheduler.getPendingJob(SCHEDULED_JOB_ID);
            if (pendingJob == null || forceSchedule) {
                jobScheduler.cancel(SCHEDULED_JOB_ID);
                JobInfo.Builder builder = new JobInfo.Builder(SCHEDULED_JOB_ID, jobComponent);
                builder.setRequiresCharging(true);
                // Any connection will do. Charging is also required.
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setMinimumLatency(latencyMillis);
                builder.setOverrideDeadline(latencyMillis);
                if(LogUtil.DEBUG) {
                    LogUtil.d("nubiaCloud_power","SDK_INT="+Build.VERSION.SDK_INT);
                }
                int schedule=jobScheduler.schedule(builder.build());
                LogUtil.d("nubiaCloud_power","schedule success ="+schedule);
            } else {
                if (LogUtil.DEBUG) {
                    LogUtil.d("nubiaCloud_power","have a getPendingJob");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void rescheduleJob(Context context, long latencyMillis) {
        scheduleJob(context, latencyMillis,true);
    }
}
