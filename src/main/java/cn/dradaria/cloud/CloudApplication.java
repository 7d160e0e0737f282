/*
 * Sets up process-wide state at startup and chooses per-process work by the running process name.
 * Every process initialises shared helpers, the account manager and push state, starts InitThread,
 * and configures the OkGo HTTP client. The main process also registers the game-mode and logout
 * receivers and schedules the charging job. InitThread loads settings in the background and, in
 * the storage process only, notifies initLock so that onCreate can stop waiting. Other classes
 * read the static instance and the gameRunning flag, for example PowerJobWork.
 */
package cn.dradaria.cloud;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.ali.CloudALiApplication;
import cn.dradaria.cloud.ali.NativeClientInitializer;
import cn.dradaria.cloud.ali.util.UserPreferences;
import cn.dradaria.cloud.common.AppObjContainer;
import cn.dradaria.cloud.common.statistic.NBStatistics;
import cn.dradaria.cloud.common.statistic.ZteTrackManager;
import cn.dradaria.cloud.mode.game.GameReceiver;
import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.storage.CloudStorageApplication;
import cn.dradaria.cloud.utils.Helper;
import cn.dradaria.cloud.utils.LogUtil;

import com.lzy.okgo.OkGo;
import com.braranor.util.ActivityManagerHelper;
import com.braranor.util.ApplicationHelper;
import com.talletia.cloud.push.CloudPushApplication;
import com.talletia.cloud.push.CloudPushUtil;
import com.talletia.zbackup.BindPlatService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class CloudApplication extends Application {
    /**
     * Set at the start of onCreate and null until then.
     */
    private static CloudApplication instance;
    /**
     * PowerJobWork reads this flag and skips sync and backup while it is true.
     */
    private boolean gameRunning = false;
    /**
     * Monitor shared by onCreate and InitThread for the storage-process handoff.
     */
    private Object initLock = new Object();
    /**
     * Empty until onCreate resolves it; initSettings compares against it.
     */
    private String processName = "";

    @Override // android.app.Application
    public void onTerminate() {
        super.onTerminate();
        NubiaAccountManager.getInstance(this).release();
        CloudAccountChangeReceiver.getInstance().unregisterLogoutReceiver(this);
        CloudALiApplication.getApplication().close();
    }

    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run before any class from a secondary dex is loaded, which is why it comes
        // right after the base context is attached.
        MultiDex.install(this);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtil.i("nubiaCloudALi", "application=" + this);
        ApplicationHelper.init(this);
        ActivityManagerHelper.getInstance().init(this);
        NubiaAccountManager.getInstance(this);
        CloudStorageApplication.getInstance().reset();
        CloudALiApplication.getApplication().onCreate();
        CloudALiApplication.getApplication().setApplication(instance);
        CloudPushApplication.getInstance().setApplication(instance);
        new InitThread().start();
        this.processName = Helper.getCurProcessName(this);
        LogUtil.i("nubiaCloudALi", "currentProcessName=" + this.processName);
        CloudPushUtil.fetchSecretKey(getApplicationContext());
        if (TextUtils.equals(this.processName, "com.talletia.cloud")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.dradaria.action.GAME_MODE");
            registerReceiver(new GameReceiver(), intentFilter);
            // Not forced, so a charging job that is already pending keeps its original timing.
            PowerJobUtil.scheduleJob(this, 3600000L, false);
            CloudAccountChangeReceiver.getInstance().registerLogoutReceiver(this);
            int sdkInt = Build.VERSION.SDK_INT;
            LogUtil.d("nubiaCloudALi", "jkp init PlatService at application");
            BindPlatService.getInstance().initService(this);
            if (sdkInt >= 31) {
                ZteTrackManager.getInstance().init(this);
            }
        }
        if (TextUtils.equals(this.processName, "com.talletia.cloud:storage")) {
            // wait briefly for InitThread to load the storage settings
            try {
                synchronized (this.initLock) {
                    // Blocks for at most 200 ms. If InitThread notifies before this wait starts,
                    // or never notifies, onCreate continues after the timeout, so the storage
                    // settings may not be loaded yet.
                    this.initLock.wait(200L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkGo.getInstance();
        OkGo.init(this);
        // Delegates every hostname check to the platform default verifier used by
        // HttpsURLConnection.
        OkGo.getInstance().setHostnameVerifier(new HostnameVerifier() {
            @Override // javax.net.ssl.HostnameVerifier
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
    }

    private class InitThread extends Thread {
        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            super.run();
            // Settings load first. The push registration check follows after a fixed two-second
            // pause, which only an interruption cuts short.
            CloudApplication.this.initSettings();
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
            }
            CloudPushUtil.checkPushRegistration(CloudApplication.this.getApplicationContext());
        }

        public InitThread() {
        }
    }

    private void initSettings() {
        ContentResolver cr = getContentResolver();
        boolean isTestNbTactics = CloudSettings.App.getBoolean(cr, "nubia_cloud_reyun_style", false);
        // Stored encrypted and defaults to true. A value of false means the user already agreed,
        // which turns on statistics.
        boolean isPolicyShow = PreferenceUtils.getEncryptedBoolean(this, "show_policy", true);
        if (!isPolicyShow) {
            NubiaAccountManager.getInstance(this).setAgreedPolicy(true);
            NBStatistics.initReYun(this, isTestNbTactics);
        } else {
            NubiaAccountManager.getInstance(this).setAgreedPolicy(false);
        }
        AppObjContainer.init(this);
        // getDir prefixes the name with app_, so the assets end up under a private
        // app_files/config directory, not under getFilesDir.
        String rootFileDir = getDir("files", 0).getAbsolutePath();
        NativeClientInitializer.copyAssetFolder(this, "config", rootFileDir + "/config");
        if (TextUtils.equals(this.processName, "com.talletia.cloud:storage")) {
            boolean isLog = CloudSettings.App.getBoolean(cr, "nubia_cloud_log_open", false);
            String usrEnv = UserPreferences.getInstance(this).getEnvStr();
            boolean isDailyMode = CloudSettings.App.getBoolean(cr, "nubia_cloud_ali_check_style", false);
            // These three values are set before the notify, so an onCreate that wakes up sees
            // them.
            CloudStorageApplication.getInstance().setLogEnabled(isLog);
            CloudStorageApplication.getInstance().setEnv(usrEnv);
            CloudStorageApplication.getInstance().setDailyMode(isDailyMode);
            LogUtil.i("nubiaCloudALi", "各种环境获取完成=" + System.currentTimeMillis() + ",isLog:" + isLog);
            try {
                synchronized (this.initLock) {
                    // notify wakes at most one waiter, and only onCreate waits on this lock.
                    this.initLock.notify();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static CloudApplication getInstance() {
        return instance;
    }

    public boolean isGameRunning() {
        return this.gameRunning;
    }

    public void setGameRunning(boolean gameRunning) {
        this.gameRunning = gameRunning;
    }
}
