/*
 * A user-center row for one sync module. It shows the module's switch and a description line with
 * the last sync time or sync progress, and it reports a switch-off to the server. Tapping the row
 * (enterModule) flips the switch, updates the row, and starts the module with the new state in a
 * bundle. SyncListener callbacks update the text through showDescription, which posts to the main
 * thread only while sync is enabled; text given while disabled is kept in pendingText and replayed
 * later. reportAllowed and lastReportTime throttle reports to one at a time, and to at most one
 * per refreshInterval after a successful switch-off report.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.accounts.SwitchReportRequest;
import cn.dradaria.cloud.accounts.SwitchReportResponse;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncStatus;
import cn.dradaria.cloud.utils.LogUtil;

public class SyncEntry extends CloudEntry implements SyncListener {

    private long lastSyncTime;
    private boolean syncEnabled;
    /**
     * Holds the last text passed to showDescription, even when it could not be shown, so
     * restoreSyncEnabled can replay it once sync is enabled.
     */
    private String pendingText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean firstSyncPending = true;
    private class ReportThread extends Thread {
        @Override
        public void run() {
            super.run();
            SyncEntry.this.reportSwitch();
        }
    }

    /**
     * Status sent by reportSwitch. reportSwitchIfDue sets it to 0, and only a successful report
     * with 0 refreshes lastReportTime.
     */
    private int reportStatus = 0;
    /**
     * Prevents overlapping reports. It is cleared when a report starts or when sync is switched
     * on, and set again when reportSwitch finishes or when a sync completes or fails.
     */
    private boolean reportAllowed = true;

    private long lastReportTime = 0;

    /**
     * Runs on ReportThread. If the token cannot be fetched, it returns before reportAllowed is
     * reset, so reports stay blocked until onComplete or onException sets it again.
     */
    private void reportSwitch() {
        String token = "";
        try {
            token = NubiaAccountManager.getInstance(context).getCloudToken();
        } catch (RequestException e) {
            e.printStackTrace();
            if (e.getErrorCode() == ErrorCode.ACCOUNT_TOKEN_INVALID) {
                return;
            }
            return;
        }
        int type = ((SyncModule) module).getSyncType().intValue();
        SwitchReportRequest request = SwitchReportRequest.create(context, token, String.valueOf(type), reportStatus);
        SwitchReportResponse response = null;
        try {
            response = NBHttpClient.getInstance(context).execute(request);
        } catch (RequestException e) {
            // ignored; the response stays null
        }
        LogUtil.d_tag("nubiaCloudSwitch", " switchReport response is " + response);
        // Only an OK reply for status 0 starts the throttle window; a failed request leaves
        // lastReportTime unchanged, so the next switch-off can report right away.
        if (response != null && response.isOK() &&
                reportStatus == 0) {
            lastReportTime = System.currentTimeMillis();
        }
        reportAllowed = true;
    }

    /**
     * lastSyncTime is in seconds: it is compared with the current time divided by 1000 and
     * multiplied by 1000 for formatting. The gap is absolute, so a future time is treated like a
     * past one. Examples: a 150 s gap gives "2" plus the minutes string, 90 s gives the
     * single-minute string, and 259200 s gives "3" plus the days string. From 30 days on, the date
     * and time are shown instead. The last_sync_time string is prefixed in every case.
     */
    private String formatLastSyncTime(long lastSyncTime) {
        long currentTimeMillis = System.currentTimeMillis();
        long currentSeconds = currentTimeMillis / 1000L;
        long subValue = Math.abs(currentSeconds - lastSyncTime);

        String result;
        if (subValue < 60) {
            if (subValue == 0) {
                result = context.getString(R.string.just_now);
            } else {
                result = subValue + context.getString(R.string.second);
            }
        } else if (subValue < 120) {
            result = context.getString(R.string.minute);
        } else if (subValue < 60 * 60) {
            result = subValue / 60 + context.getString(R.string.minutes);
        } else if (subValue < 2 * 60 * 60) {
            result = context.getString(R.string.hour);
        } else if (subValue < 24 * 3600) {
            result = subValue / 3600 + context.getString(R.string.hours);
        } else if (subValue < 2 * 24 * 3600) {
            result = context.getString(R.string.day);
        } else if (subValue < 30 * 24 * 3600) {
            result = subValue / 3600 / 24 + context.getString(R.string.days);
        } else {
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            String timeText = timeFormat.format(lastSyncTime * 1000);
            String dateText = dateFormat.format(lastSyncTime * 1000);
            result = dateText + " " + timeText;
        }
        return context.getString(R.string.last_sync_time) + result;
    }

    
    public SyncEntry(Context context, SyncModule module) {
       
        super(context, module);
        syncEnabled = module.iSyncEnable();
    }

    private void showDescription(final String text) {
        // Dropping any queued refreshRunnable keeps an older replay from overwriting this newer
        // text.
        handler.removeCallbacks(refreshRunnable);
        pendingText = text;
        if (syncEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SyncEntry.this.setDescription(text);
                }
            });
        }
    }

    public void updateSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
        String description = module.getDescription();
        // Updates the switch, the saved setting and the description visibility together. When
        // enabling, the text already in the view stays until the next showDescription call.
        switchView.setChecked(syncEnabled);
        saveSwitchSetting(module.getName(), syncEnabled);
        if (!syncEnabled) {
            if (TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(module.getDescription());
            }
        } else {
            descriptionView.setVisibility(View.VISIBLE);
        }
        // Row height depends only on whether the module has a description: one-line height when it
        // is empty and two-line height otherwise, whatever the switch state.
        if (TextUtils.isEmpty(description)) {
            itemView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.line_1_item_height));
        } else {
            itemView.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.line_2_item_height));
        }
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        if (lastSyncTime > 0) {
            showDescription(formatLastSyncTime(lastSyncTime));
        } else {
            showDescription(module.getDescription());
        }

    }

    /**
     * Minimum gap, in milliseconds, between a successful switch-off report and the next one.
     */
    private final long refreshInterval = 5000;

    @Override
    public long progressInterval() {
        return 0;
    }

    @Override
    protected void enterModule() {
        // The new state is the opposite of the switch as it is now. Switching on blocks reports
        // until the sync that follows calls onComplete or onException.
        boolean syncEnable = switchView.isChecked();
        syncEnable = !syncEnable;

        if (!syncEnable) {
            reportSwitchIfDue();
        } else {
            reportAllowed = false;
        }
        updateSyncEnabled(syncEnable);

        Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_sync_enable", syncEnable);
        // syncEnabled takes the new state from the bundle before module.start, so showDescription
        // calls made after the start see it.
        restoreSyncEnabled(bundle);
        module.start(context, bundle);
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showDescription(pendingText);
        }
    };

    @Override
    public void onComplete(SyncStatus syncStatus) {
        long syncTime = syncStatus.getLong(SyncStatus.KEY_LAST_SYNC_TIME, 0);
        lastSyncTime = syncTime;
        if (syncTime > 0) {
            showDescription(formatLastSyncTime(syncTime));
        } else {
            // With no sync time in the result, the stored text is shown again instead of clearing
            // the line.
            if (!TextUtils.isEmpty(pendingText)) {
                showDescription(pendingText);
            }
        }

        if (firstSyncPending) {
            firstSyncPending = false;
        }
        reportAllowed = true;
    }

    @Override
    public void onException(int code, String msg) {
        // On failure, the row falls back to the known last sync time, or to the module description
        // when none has been recorded.
        if (lastSyncTime > 0) {
            showDescription(formatLastSyncTime(lastSyncTime));
        } else {
            showDescription(module.getDescription());
        }
        reportAllowed = true;
    }

    @Override
    public void onProgress(SyncStatus syncStatus) {
        if (LogUtil.DEBUG) {
            LogUtil.e("SyncStatus->" + syncStatus.getInt(SyncStatus.KEY_SYNC_PROGRESS_INFO, -1));
        }
        Resources resources = context.getResources();
        if (null != resources) {
            showDescription(resources.getString(R.string.center_tips_syncing));
        }
    }

    protected void reportSwitchIfDue() {
        long reportTime = System.currentTimeMillis() - lastReportTime;
        LogUtil.d("nubiaCloudSwitch", " switchReport time is " + reportTime + " mIsCanReportCloseStatus is " + reportAllowed);
        // Example: lastReportTime starts at 0, so the first check passes the time test. After a
        // successful report at time T, a second switch-off before T plus 5000 ms is skipped.
        if (reportAllowed && reportTime >= refreshInterval && NetCtrl.isNetworkAvailable(context)) {
            reportStatus = 0;
            // Cleared before the thread starts, so a second tap cannot start another report while
            // this one runs.
            reportAllowed = false;
            ReportThread thread = new ReportThread();
            thread.start();
        }
    }

    protected void restoreSyncEnabled(Bundle bundle) {
        syncEnabled = bundle.getBoolean("key_is_sync_enable", false);
        if (!TextUtils.isEmpty(pendingText)) {
            // The replay runs 300 ms later on the main thread; any showDescription call in between
            // cancels it and stores its own text instead.
            handler.postDelayed(refreshRunnable, 300L);
        }
    }
}
