/*
 * Background thread that uploads device info for the logged-in account and then sets the push
 * alias. run first waits when the previous alias set, stored as TimeLag in PushTimeLagFile, was
 * under three seconds ago, and returns if no account exists. getDeviceAlias then reads the alias
 * and the PushAlias flag and lets pushAliasIfNeeded upload while that flag is false. A
 * RequestException from the upload leaves the alias null, so setAlias is skipped and TimeLag keeps
 * its old value.
 */
package com.talletia.cloud.push;

import android.content.Context;

import cn.dradaria.cloud.accounts.DeviceInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class CloudAliasRequestTask extends Thread {

    private Context context;
    /**
     * Shared by every task. Because it is private and never notified, a wait on it lasts its full
     * timeout unless the thread is interrupted.
     */
    private static Object lock = new Object();//同步锁

    public CloudAliasRequestTask(Context context) {
        this.context = context;
    }
    /**
     * Runs only while the "PushAlias" flag is false. The flag and the account's "user_token" that
     * CloudPushUtil.checkPushRegistration compares are set only on an OK reply, so a failed upload
     * is retried on a later check. Nothing is sent when there is no cloud token.
     */
    private void pushAliasIfNeeded(SharedPreferencesCtrl accoutPreferences, boolean isPushAlias) throws RequestException {
        if (!isPushAlias) {
            String cloudToken = NubiaAccountManager.getInstance(context).getCloudToken();
            if (cloudToken != null) {
                DeviceInfo deviceInfo = DeviceInfo.Builder.createLite(context, true);
                CloudAliasPushRequest cloudAliasPushRequest = CloudAliasPushRequest.createRequest(context, cloudToken, deviceInfo.toJsonString());

                CloudAliasPushResponse cloudAliasPushResponse = NBHttpClient.getInstance(context).execute(cloudAliasPushRequest);
                LogUtil.d("ztecloud_push", "pushAlias code=" + cloudAliasPushResponse.getCode());
                if (cloudAliasPushResponse.isOK()) {
                    accoutPreferences.put("PushAlias", true);
                    new SharedPreferencesCtrl(context, "cloud_push").put("user_token", NubiaAccountManager.getInstance(context).getUserToken());
                }
            }
        }
    }
    /**
     * Returns the alias whether or not an upload ran; a RequestException from the upload
     * propagates, so run then sees a null alias.
     */
    private String getDeviceAlias() throws RequestException {

        String alias = DeviceInfo.Builder.getAlias(context);

        SharedPreferencesCtrl accoutPreferences = new SharedPreferencesCtrl(context, "cloud_account");
        boolean isPushAlias = accoutPreferences.getBoolean("PushAlias", false);
        LogUtil.d("ztecloud_push", "getAlias=" + alias + " isPushAlias=" + isPushAlias);

        pushAliasIfNeeded(accoutPreferences, isPushAlias);

        return alias;
    }

    public static void waitBeforeSetAlias() {
        synchronized (lock) {
            //如果距离上次设置时间小于3秒，延迟再设置
            try {
                LogUtil.d_tag("ztecloud_push", "CloudAliasRequestTask_setAlias sleep time = 3000");
                // wait releases the monitor, so several tasks can be waiting at the same time. An
                // interrupt only ends the wait early, and run carries on.
                lock.wait(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil.d_tag("ztecloud_push", "CloudAliasRequestTask_setAlias InterruptedException exit ");
            }
            LogUtil.d_tag("ztecloud_push", "CloudAliasRequestTask_setAlias synchronized end");
        }
    }

    @Override
    public void run() {
        super.run();
        long curTime = java.lang.System.currentTimeMillis();

        SharedPreferencesCtrl timeLagSharedPreferences = new SharedPreferencesCtrl(context, "PushTimeLagFile");
        long lastSetTime = timeLagSharedPreferences.getLong("TimeLag", 0);

        // For example, a set 1000 ms ago gives 1000, which is below 3000, so the task waits a full
        // 3000 ms rather than the remaining 2000. On a first run TimeLag defaults to 0, the
        // difference is huge, and there is no wait.
        long sleepTimeMillis = curTime - lastSetTime;
        LogUtil.d_tag("ztecloud_push", "sleep time is " + sleepTimeMillis/1000);

        if (sleepTimeMillis < 3000L) {
            //如果距离上次设置时间小于3秒，延迟再设置
            waitBeforeSetAlias();
        }
        // Login is checked after the wait, so a logout during the delay stops the task.
        boolean isAccountLogin = NubiaAccountManager.getInstance(context).isAccountExist();
        if (!isAccountLogin) {
            LogUtil.d_tag("ztecloud_push",  "Account logout");
            return;
        }
        String alias = null;
        try {
            alias = getDeviceAlias();
        } catch (RequestException e) {
            e.printStackTrace();
            if (ErrorCode.ACCOUNT_TOKEN_INVALID == e.getErrorCode()) {
            }
        }
        if (alias != null) {
            LogUtil.d_tag("ztecloud_push", "CloudAliasRequestTask_setAlias = " + alias);
            CloudPushUtil.setAlias(context, alias);
            // The timestamp is written only after setAlias, so the throttle measures from the last
            // completed set.
            timeLagSharedPreferences.put("TimeLag", java.lang.System.currentTimeMillis());
        }
    }
}
