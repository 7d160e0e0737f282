/*
 * Posts one transfer-status notification for the app through a process-wide singleton, and clears
 * it when asked. The constructor creates the "CloudStorage" channel at minimum importance, and
 * showNotification posts on that channel under id 1, so each call replaces the previous
 * notification. Tapping it opens TransferListActivity with a FinishTransport extra. Both
 * cancelOnStatus and a missing account clear every notification of the app.
 */
package cn.dradaria.cloud.storage.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.storage.R;
import cn.dradaria.cloud.storage.ui.TransferListActivity;

public class NotificationHandler {
    private NotificationManager      notificationManager;
    /**
     * Holds the single instance; it keeps the Context passed on the first getInstance call for as
     * long as the process lives.
     */
    private static NotificationHandler instance = null;
    private Context                  context;

    private NotificationHandler(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("CloudStorage",
                this.context.getString(R.string.cloud_browse_yun_file), NotificationManager.IMPORTANCE_MIN);
        this.notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * The class lock stops two threads from both building an instance; any Context passed after
     * the first call is ignored.
     */
    public static NotificationHandler getInstance(Context context) {
        synchronized (NotificationHandler.class) {
            if (null == instance) {
                instance = new NotificationHandler(context);
            }
        }
        return instance;
    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the newest
     * extras, so FinishTransport always matches the latest status.
     */
    private PendingIntent buildContentIntent(int FinishTransport) {
        Intent notificationIntent = new Intent(this.context, TransferListActivity.class);
        notificationIntent.putExtra("FinishTransport", FinishTransport);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this.context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels all notifications when the status is 6.
     */
    public void cancelOnStatus(int itemSize, int size) {
        // Only a size of exactly 6 clears notifications.
        if (6 == size && this.notificationManager != null) {
            this.notificationManager.cancelAll();
        }
    }

    /**
     * Shows the transfer notification; status 0 means the transfer has finished.
     * Cancels all notifications when no account is present.
     */
    public void showNotification(int status) {
        if (!NubiaAccountManager.getInstance(this.context).isAccountExist()) {
            notificationManager.cancelAll();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("nubiaSort", "Transmitting");
        // The channel id must match the one created in the constructor, or the notification has no
        // channel to post to.
        Notification.Builder builder = new Notification.Builder(this.context, "CloudStorage");
        builder.setContentTitle(this.context
                .getString(status == 0 ? R.string.storage_notifi_task_finish : R.string.storage_notifi_task_running))
                .setSmallIcon(R.drawable.ic_notification)
                .setExtras(bundle)
                .setSortKey("10");
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // Status 0 passes 5 as FinishTransport; any other status passes 0.
        notification.contentIntent = buildContentIntent(status == 0 ? 5 : 0);
        this.notificationManager.notify(1, notification);
    }

}
