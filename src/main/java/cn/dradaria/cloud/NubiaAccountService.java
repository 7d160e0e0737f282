/*
 * Handles account-change requests queued through an IntentService. Each request runs under a
 * temporary foreground notification. Its change extra is copied into a package-scoped intent,
 * which goes to the storage handler and then to the finder receiver. onStartCommand tags each
 * intent with its start id, so the handler can stop the service for exactly that request.
 */
package cn.dradaria.cloud;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.IBinder;

import cn.dradaria.cloud.finder.CloudFinderAccountChangerReceiver;
import cn.dradaria.cloud.storage.ui.utils.AccountChangeReceiver;
import cn.dradaria.cloud.utils.LogUtil;

public class NubiaAccountService extends IntentService {
    /**
     * Extra key under which onStartCommand stores the start id for onHandleIntent.
     */
    private static final String EXTRA_START_ID = "nubiaAccountService.startId";

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_Acc", "nubiaAccountService onCreate");
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        try {
            // Running in the foreground keeps the service up while the handlers run.
            NotificationChannel channel = new NotificationChannel("cn.dradaria.cloud", "account", NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, "cn.dradaria.cloud");
            builder.setAutoCancel(true);
            // Uses notification id 154 at minimum importance. Any failure here, such as on an API
            // level without notification channels, is logged and the account work still runs.
            startForeground(154, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("nubiaCloud", "exception:NubiaAccountService startForeground");
        }
        Intent changeIntent = new Intent("cn.dradaria.cloud.account.change");
        // A missing extra stays null and is forwarded as null.
        String extra = intent.getStringExtra("change");
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_Acc", "extra=" + extra);
        }
        changeIntent.putExtra("change", extra);
        changeIntent.setPackage(getPackageName());
        new AccountChangeReceiver().handleAccountChange(this, changeIntent);
        new CloudFinderAccountChangerReceiver().onReceive(this, changeIntent);
        stopForeground(true);
        // stopSelf with a start id only stops the service if no newer start has arrived; 0 is used
        // when the extra is missing.
        stopSelf(intent.getIntExtra(EXTRA_START_ID, 0));
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (LogUtil.DEBUG) {
            LogUtil.d("nubiaCloud_Acc", "nubiaAccountService onStartCommand");
        }
        intent.putExtra(EXTRA_START_ID, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    public NubiaAccountService() {
        super("nubiaAccountService");
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
