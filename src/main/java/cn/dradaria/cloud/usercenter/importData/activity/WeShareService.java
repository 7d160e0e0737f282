/*
 * Service that keeps backup and restore progress notifications and writes relayed text messages
 * into the SMS provider. onCreate creates a WeShareEngine and a BackupRestoreEngine, which bound
 * clients reach through MyBinder.getService. onStartCommand handles two actions: notification
 * control, where show and update both post a notification and remove stops the service, and an SMS
 * action that inserts one message. Below 100 percent, posting keeps the service in the foreground
 * under id 10; at 100 it leaves the foreground and posts a dismissible completion notice.
 * onDestroy releases the share engine and the SDK singletons and cancels all notifications.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.usercenter.importData.engine.BackupRestoreEngine;
import cn.dradaria.cloud.utils.LogUtil;

import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.share.sdk.provide.ASpicProvider;
import com.braranor.share.sdk.provide.ASvideoProvider;
import com.braranor.weshare.WeShareEngine;
import com.braranor.weshare.activity.cp.service.DefaultSmsUtil;

public class WeShareService extends Service {
    private WeShareEngine shareEngine = null;
    private BackupRestoreEngine restoreEngine = null;
    protected NotificationManager notificationManager;
    /**
     * Set true by every postNotification call and cleared by removeNotification and onDestroy.
     */
    public boolean isForeground = false;
    /**
     * Holds the last recognised type passed to resolveServiceClass, 0 or 7; other values leave it
     * unchanged.
     */
    public int serviceClassType = 0;
    public int progressPercent = 0;
    IBinder binder = null;

    /**
     * Static so callers without a binding can check it: true from onCreate until onDestroy.
     */
    private static boolean sIsRunning = false;
    /**
     * One ContentValues is reused for every insert and cleared each time, so no column from an
     * earlier message carries over.
     */
    private ContentValues smsValues;

    /**
     * Returns false when the launcher package is not installed. Otherwise compares versionCode
     * with 40083, so 40083 gives true and 40082 gives false.
     */
    private boolean isLauncherVersionSupported(Context context) {
        boolean isVersionsCupport = false;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            LogUtil.d("WeShareService", "isMifavorLauncher packageInfo == null");
            return false;
        } else {
            int versionCode = info.versionCode;
            if (versionCode >= 40083) {
                isVersionsCupport = true;
            }
        }
        return isVersionsCupport;
    }

    /**
     * Lets in-process clients get the service instance and call its engine getters.
     */
    public class MyBinder extends Binder {
        public WeShareService getService() {
            return WeShareService.this;
        }
    }

    /**
     * 显示通知栏信息
     */
    private void postNotification(int percent, int processType, Class<?> activityClass) {
        CharSequence from = null;
        isForeground = true;
        CharSequence title = getString(R.string.zas_background_tip);
        // A tap opens activityClass; CLEAR_TOP brings an existing instance forward instead of
        // stacking a new one. FLAG_UPDATE_CURRENT refreshes the single PendingIntent that uses
        // request code 0.
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Only exactly 100 counts as done; processType 0 selects the backup text and any other
        // value the restore text.
        if (percent == 100) {
            from = getCompleteText(processType);
        } else {
            from = getString(R.string.backup_runing);
        }

        // The channel with id "10" is created on every post; the system keeps one channel per id,
        // so repeats do not add channels.
        NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(10),
            WeShareService.class.getName(), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        Notification notification = new NotificationCompat.Builder(this)
            .setContentTitle(title)
            .setContentText(from)
            .setSmallIcon(R.drawable.zas_ic_status)
            .setContentIntent(pIntent)
            .setChannelId(String.valueOf(10))
            .build();

        // On completion the ongoing notification is removed and an auto-cancel one is posted under
        // R.mipmap.ic_launcher + 5, the id removeNotification cancels.
        if (percent == 100) {
            stopForeground(true);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(R.mipmap.ic_launcher + 5, notification);
        } else {
            // All three branches keep NO_CLEAR and ONGOING_EVENT and use id 10, so each update
            // replaces the same ongoing notification; only the extra high bit differs. A
            // SecurityException is printed and the notification is not shown.
            try {
                // 高位为非公开的系统标志位
                if (ASlocalInfo.getModel() != null && ASlocalInfo.getModel().equals("ZTE C2017")) {
                    notification.flags = 0x80000000 | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    startForeground(10, notification);
                } else if (isLauncherVersionSupported(this)) {
                    notification.flags = 0x10000000 | Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_ONGOING_EVENT;
                    startForeground(10, notification);
                } else {
                    notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    startForeground(10, notification);
                }
            } catch (SecurityException exception) {
                exception.printStackTrace();
            }
        }
    }

    private void insertSms(String content, String person, long time) {
        if (smsValues == null) {
            smsValues = new ContentValues();
        }
        smsValues.clear();
        smsValues.put(Telephony.TextBasedSmsColumns.ADDRESS, person);
        smsValues.put(Telephony.TextBasedSmsColumns.BODY, content);
        smsValues.put(Telephony.TextBasedSmsColumns.DATE, time);
        smsValues.put(Telephony.TextBasedSmsColumns.READ, 0);
        smsValues.put(Telephony.TextBasedSmsColumns.LOCKED, false);

        ContentResolver resolver = getContentResolver();
        Uri uri = Uri.parse("content://sms/");
        resolver.insert(uri, smsValues);
    }

    /**
     * 0 selects Process.class and 7 selects LocalBackupRestoreProcessActivity; any other value
     * returns null and leaves the field as it was.
     */
    private Class<?> resolveServiceClass(int serviceClassType) {
        Class<?> activityClass = null;
        switch (serviceClassType) {
            case 0:
                activityClass = Process.class;
                this.serviceClassType = 0;
                break;
            case 7:
                activityClass = LocalBackupRestoreProcessActivity.class;
                this.serviceClassType = 7;
                break;
        }
        return activityClass;
    }

    private String getCompleteText(int processType) {
        String tickerText = null;
        if (processType == 0) {
            tickerText = getString(R.string.Background_backup_complete);
        } else {
            tickerText = getString(R.string.Background_restore_complete);
        }
        return tickerText;
    }

    /**
     * Calls startService; onCreate runs only if the service is not already running, otherwise just
     * onStartCommand.
     */
    public static void start(Context context) {
        LogUtil.e("WeShareService", "startService");
        Intent intent = new Intent(context, WeShareService.class);
        context.startService(intent);
    }

    public void cancelAllNotifications() {
        stopForeground(true);
        notificationManager.cancelAll();
    }

    /**
     * Also calls stopSelf, so a started service with no bound clients is then destroyed.
     */
    public void removeNotification() {
        stopForeground(true);
        isForeground = false;
        notificationManager.cancel(R.mipmap.ic_launcher + 5);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Created on first bind and reused for later binds until onDestroy clears it.
        if (binder == null) {
            binder = new MyBinder();
        }
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here, before any command calls postNotification or a cancel method.
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        shareEngine = new WeShareEngine(this);
        restoreEngine = new BackupRestoreEngine(this);
        sIsRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (shareEngine != null) {
            shareEngine.release();
            shareEngine = null;
        }

        if (restoreEngine != null) {
            // The restore engine is only dereferenced; no release call is made on it.
            restoreEngine = null;
        }
        cancelAllNotifications();
        binder = null;
        ASlinkNodeInfo.resetInstance();
        ASpicProvider.releaseInstance();
        ASvideoProvider.releaseInstance();
        isForeground = false;
        sIsRunning = false;
        LogUtil.e("WeShareService", "onDestroy " + new Exception().getMessage());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent brings no command; not sticky means the system will not restart the
        // service just to redeliver it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();
        if ("action_notification_control".equals(action)) {
            String cmdStr = intent.getStringExtra("cmd_key");
            // The extra keys are read exactly as spelled, with 0 as the default for each number.
            int pencent = intent.getIntExtra("pencent", 0);
            int processType = intent.getIntExtra("processType", 0);
            int startServiceClassType = intent.getIntExtra("start_service_class", 0);
            // Runs before the command check, so even an unknown command can update
            // serviceClassType.
            Class<?> serviceClass = resolveServiceClass(startServiceClassType);
            if ("show_notification".equals(cmdStr)) {
                showProgressNotification(pencent, processType, serviceClass);
            } else if ("update_notification".equals(cmdStr)) {
                updateProgressNotification(pencent, processType, serviceClass);
            } else if ("remove_notification".equals(cmdStr)) {
                removeNotification();
            }
        } else if ("android.provider.Telephony.SMS_DELIVER_INERN".equals(action)) {
            String content = intent.getStringExtra("mms_send_content");
            String person = intent.getStringExtra("mms_send_person");
            long time = intent.getLongExtra("mms_send_time", 0);
            insertSms(content, person, time);
            // When the share engine is missing or not ready, DefaultSmsUtil.restoreSmsComponents
            // runs after the insert.
            if (shareEngine == null || !shareEngine.isReady()) {
                DefaultSmsUtil.restoreSmsComponents(this);
            }
        }

        // Every path returns START_NOT_STICKY, whatever the action.
        return Service.START_NOT_STICKY;
    }

    public static boolean isRunning() {
        return sIsRunning;
    }

    private void showProgressNotification(int pencent, int processType, Class<?> serviceClass) {
        postNotification(pencent, processType, serviceClass);
    }

    private void updateProgressNotification(int pencent, int processType, Class<?> serviceClass) {
        postNotification(pencent, processType, serviceClass);
    }

    public BackupRestoreEngine getRestoreEngine() {
        return restoreEngine;
    }

    public WeShareEngine getShareEngine() {
        return shareEngine;
    }
}
