/*
 * Runs a backup or restore job and shows its progress on screen. parseBundleData reads the intent
 * to decide between backup (mOperator 0) and restore (1), the data folders and the selected apps.
 * onCreate sets the flags and the toolbar, then waits for the first layout before asking for
 * runtime permissions. When they are granted, checkFilePermission makes sure the shared folder
 * exists, using the all-files settings screen on request 2020 if needed, and then binds the backup
 * service. onServiceBound either configures and starts the engine or, if a job is already running,
 * rebuilds the screen from it. Progress is copied into a service notification, and into the
 * toolbar title while the app bar is collapsed.
 */
package cn.dradaria.cloud.usercenter.importData.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.dradaria.cloud.usercenter.R;
import cn.dradaria.cloud.utils.LogUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.braranor.backup.application.BackupAppInfo;
import com.braranor.backup.common.CommonFunctions;
import com.braranor.backup.composer.DataType;
import com.braranor.backup.data.DataTypeList;
import com.braranor.backup.ui.data.EvtRefreshRestoreDataList;
import com.braranor.backup.ui.presenter.ControlEventActivity;
import com.braranor.backup.utils.VersionInfo;
import com.braranor.backup.utils.VersionInfo3G;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.weshare.per.PermissionsCallbacks;
import com.braranor.weshare.per.ZPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalBackupRestoreProcessActivity extends ProcessActivity implements ControlEventActivity {

    private String logTag = "LocalBackupRestoreProcessActivity";

    /**
     * Total progress span for a data-only run; initFlags splits it into maxProgress and maxCount.
     */
    final int maxProgress2 = 100;

    /**
     * Apps chosen for restore, read from "restoreAppList". When it is non-empty, mStorageType
     * becomes 1 and initEngine adds the APPS data type.
     */
    private List<BackupAppInfo> appInfoList; // apps path for appName
    /**
     * When true, initEngine on a restore reads the data types from the backup folder instead of
     * the intent extras.
     */
    private boolean useFileData = false;

    private Toolbar toolbar;
    /**
     * Created with the activity on the UI thread and used to post permissionCheckTask.
     */
    private Handler handler = new Handler();
    private LinearLayout progressLayout;
    private AppBarLayout appBarLayout;
    /**
     * Starts at 1, which an app bar offset (zero or negative) never equals, so the first offset
     * change is always handled.
     */
    private int lastOffset = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        initFlags();
        initViews2();

        // Posting to the decor view delays the permission request until the window is attached and
        // laid out.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(permissionCheckTask);
                getWindow().getDecorView().removeCallbacks(this);
            }
        });
    }

    /**
     * Called from onServiceBound. An idle engine receives this activity's paths, rows, types and
     * apps and is started. A busy engine is left unchanged, and only the screen is synced to it.
     */
    private void startBackupRestoreProcess() {
        LogUtil.d(logTag, "backupAndRestoreProcess isRunning=" + getEngine().isRunning());
        if (!getEngine().isRunning()) {
            getEngine().setBackupPath(fullDataPath);
            getEngine().setWorkPath(currentPath);
            getEngine().setItemList(mDataMapList);
            getEngine().setDataTypes(dataTypes);
            // Phase comes from initFlags: 1 when any app is in the job, 0 when only data is
            // handled.
            getEngine().setPhase(mStorageType);
            getEngine().setDataCount(currentCount);
            getEngine().setSelectedAppInfos(backupApps);
            // This return comes before any division by mDataMapList.size(), so an empty list never
            // divides by zero. The engine keeps the fields set above but is not started.
            if (mDataMapList == null || mDataMapList.isEmpty()) {
                return;
            }

            // Multiplying before dividing keeps integer division from collapsing to 0. Example:
            // maxProgress 60, maxCount 40, 10 rows of which currentCount 4: limit = 60*6/10 = 36,
            // scale = 40*4/10 = 16.
            getEngine().setProgressLimit(maxProgress * (mDataMapList.size() - currentCount) / mDataMapList.size());
            getEngine().setProgressScale(maxCount * currentCount / mDataMapList.size());
            // In a data-only run initFlags sets appCount to maxProgress, so the second progress
            // segment starts where the first one ends, for example at 60.
            getEngine().setProgressOffset(appCount);

            getEngine().setOperationType(mOperator);
            if (appInfoList != null) {
                getEngine().setAppList(appInfoList);
            }

            // The counters are reset before start2 so that totals from an earlier run in the same
            // engine do not carry into this one.
            getEngine().setRunning(true);
            getEngine().setProgress(0);
            getEngine().setFinished(false);
            getEngine().setFinishedTaskDataCount(0);
            getEngine().setCurrentTask(-1);
            getEngine().setExtraPath(backupPath);
            getEngine().setSuccessCount(0);
            getEngine().start2();
        } else {
            if (getEngine().isRunning()) {
                // Operation type 0 is backup and 1 is restore. Any other value leaves waitText as
                // it is, while the title falls back to Restore.
                if (getEngine().getOperationType() == 0) {
                    waitText.setText(R.string.ProcessBack);
                } else if (getEngine().getOperationType() == 1) {
                    waitText.setText(R.string.ProcessRestore);
                }
                if (getEngine().getOperationType() == 0) {
                    toolbar.setTitle(getString(R.string.App_Backup));
                } else {
                    toolbar.setTitle(getString(R.string.App_Restore));
                }
                // A finished job shows 100 no matter what progress value the engine stored.
                if (getEngine().isFinished()) {
                    setProgressPercent(100);
                    showFinishState();
                } else {
                    setProgressPercent(getEngine().getProgress());
                }
                // The adapter is pointed at the engine's own item list, so the rows match the
                // running job rather than this activity's copy.
                dataAdapter.setItems(getEngine().getItemList());
                dataAdapter.notifyDataSetChanged();
            }
        }
    }

    private void notifyChangePhoneFinish() {
        // Only logs, and only for a backup that has a new file name and intent extras.
        if (mOperator == 0 && newFile != null && hasExtras) {
            LogUtil.d("CHANGEPHONE: changePhome_backupFinish del:" + newFile);
        }
    }

    private String note;

    /**
     * Only the "changephone_type" values "BACKUP" (mOperator 0) and "RESTORE" (1) are acted
     * on. A missing type leaves every field at its default.
     */
    private void parseBundleData(Bundle bundle) {
        String changePhoneType = bundle.getString("changephone_type");
        if (changePhoneType == null) {
            return;
        }

        if (changePhoneType.equals("BACKUP")) {
            mOperator = 0;
            newFile = bundle.getString("new_file");
            note = bundle.getString("Note");
            backupPath = bundle.getString("BACKUPPATH");
            backupApps = bundle.getParcelableArrayList("backupAppInfoList");
            startActivityName = bundle.getString("startActiity");
            // Both paths are the same folder. For example, backupPath "/sdcard" and newFile "b1"
            // give "/sdcard/WeShare/backup/Data/b1/".
            fullDataPath = backupPath + "/WeShare/backup/Data/" + newFile + "/";
            currentPath = backupPath + "/WeShare/backup/Data/" +  newFile + "/";
            // The shared version info is cleared before the remark from "Note" is set, so no
            // remark from an earlier backup carries over.
            VersionInfo3G.getInstance().resetData();
            VersionInfo3G.getInstance().setRemark(note);
            LogUtil.d(logTag, "ONEKEY resotre fullDataPath:" + fullDataPath + "fullAppsPath" + currentPath);
        } else if (changePhoneType.equals("RESTORE")) {
            mOperator = 1;
            oldFile = bundle.getString("old_file");
            // No separator is added, so "RESTOREPATH" must end with one. For example,
            // "/sdcard/bk/" plus "b1" gives "/sdcard/bk/b1/".
            fullDataPath = bundle.getString("RESTOREPATH") + oldFile + "/";
            currentPath = bundle.getString("RESTOREPATH") + oldFile + "/";
            appInfoList = bundle.getParcelableArrayList("restoreAppList");
            startActivityName = bundle.getString("startActiity");
        }
    }

    /**
     * Loads the version info from the backup folder and adds the ordinal of each available data
     * type that has saved data there. APPS is then added whatever the folder holds.
     */
    private void collectDataTypesFromFile() {

        VersionInfo.getInstance().load(fullDataPath);
        String tempPath = fullDataPath + "/";
        VersionInfo3G.getInstance().load(tempPath);
        List<DataType> types = DataTypeList.getAvailableTypes();
        for (int i = 0; i < types.size(); i++) {
            if (CommonFunctions.hasBackupData(types.get(i), tempPath)) {
                dataTypeIndexes.add(types.get(i).ordinal());
            }
        }

        dataTypeIndexes.add(DataType.APPS.ordinal());
    }

    /**
     * For a backup, APPS comes first, followed by the type ordinals passed in "DATA_TYPE".
     */
    private void collectDataTypesFromBackup() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        dataTypeIndexes.add(DataType.APPS.ordinal());
        dataTypeIndexes.addAll(bundle.getIntegerArrayList("DATA_TYPE"));
    }

    /**
     * For a restore, APPS is added only when apps were chosen, followed by the ordinals in
     * "restoreDataList".
     */
    private void collectDataTypesFromRestore() {

        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        if (appInfoList != null && appInfoList.size() > 0) {
            dataTypeIndexes.add(DataType.APPS.ordinal());
        }
        dataTypeIndexes.addAll(bundle.getIntegerArrayList("restoreDataList"));
    }

    /**
     * mStorageType is 1 when any app is selected for backup or restore, and 0 when only data is
     * handled.
     */
    private void initFlags() {
        // Without intent extras, mStorageType, maxProgress, maxCount and appCount keep their
        // defaults.
        if (!hasExtras) {
            return;
        }

        if ((appInfoList != null && appInfoList.size() > 0)
                || (backupApps != null && backupApps.size() > 0)) {
            mStorageType = 1;
        } else {
            mStorageType = 0;
            if (currentCount != 0) {
                // data only: split the progress 60/40
                float tempProgress = maxProgress2;
                // Worked numbers: (int)(0.6*100) = 60 for maxProgress, (int)(0.4*100) = 40 for
                // maxCount, and appCount = 60.
                maxProgress = (int) (0.6 * tempProgress);
                maxCount = (int) (0.4 * tempProgress);
                appCount = maxProgress;
            }
        }
    }

    private void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    /**
     * Last progress as a whole number, truncated, sent with each notification command.
     */
    private int percent;

    /**
     * Set by showNotification and cleared by removeNotification. While false, progress changes
     * send no update command.
     */
    private boolean notificationShowing = false;

    private void removeNotification() {
        notificationShowing = false;
        sendNotificationCommand("remove_notification");
    }

    /**
     * Every notification command goes to WeShareService as a started-service intent carrying the
     * current percent and operation type.
     */
    private void sendNotificationCommand(String notifyCommand) {
        Intent startIntent = new Intent(this, WeShareService.class);
        startIntent.setAction("action_notification_control");
        startIntent.putExtra("cmd_key", notifyCommand);
        startIntent.putExtra("pencent", percent);
        startIntent.putExtra("processType", mOperator);
        startIntent.putExtra("start_service_class", 7);
        startService(startIntent);
    }

    private void showNotification() {
        notificationShowing = true;
        sendNotificationCommand("show_notification");
    }

    /**
     * The title depends on mOperator, so mOperator must already hold the parsed intent value when
     * this runs.
     */
    private void initViews2() {
        progressLayout = findViewById(R.id.b_progress);
        appBarLayout = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar_collapsing_backup);
        setAppBarListener();
        if (mOperator == 0) {
            toolbar.setTitle(getString(R.string.App_Backup));
        } else {
            toolbar.setTitle(getString(R.string.App_Restore));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(
            v -> onNavigationClick(v)
        );
    }

    /**
     * Adds one row per app selected for backup and increases currentCount for each, so these rows
     * count toward the progress split in startBackupRestoreProcess.
     */
    @Override
    protected void onAppsStart() {
        if (backupApps == null) {
            return;
        }
        for (int i = 0; i < backupApps.size(); i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("ISAPP_NOTROOT", false);
            m.put("DATA_NAME", backupApps.get(i).getAppName());
            m.put("PERCENT", null);
            m.put("STATUS", null);
            m.put("animationDrawable", false);
            m.put("drawn", false);
            m.put("RESULT", 8193);
            mDataMapList.add(m);
            currentCount++;
        }
    }

    /**
     * Adds one row per app to restore and increases currentCount for each. Returns true only when
     * at least one row was added.
     */
    @Override
    protected boolean checkAppsRestore() {
        if (appInfoList != null && appInfoList.size() > 0) {
            // add each app to restore to the data list
            for (int i = 0; i < appInfoList.size(); i++) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("DATA_NAME", appInfoList.get(i).getAppName());
                m.put("APP_PATH", appInfoList.get(i).getApkPath());
                // Layout type 0 marks each app row as ISAPP_NOTROOT true; any other layout marks
                // it false.
                if (getLayoutType() == 0) {
                    m.put("ISAPP_NOTROOT", true);
                } else {
                    m.put("ISAPP_NOTROOT", false);
                }
                m.put("versionCode", appInfoList.get(i).getVersionCode());
                m.put("apkPackage", appInfoList.get(i).getPackageName());
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(appInfoList.get(i).getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A package lookup that throws NameNotFoundException leaves packageInfo null, so
                // the app is recorded as not installed.
                if (packageInfo == null) {
                    m.put("MAP_IS_INSTALL", false);
                } else {
                    m.put("MAP_IS_INSTALL", true);
                }

                m.put("PERCENT", null);
                m.put("animationDrawable", false);
                m.put("STATUS", null);
                m.put("drawn", false);
                m.put("MAP_APPDOWNLOAD_SUCCESS", false);

                mDataMapList.add(m);
                currentCount++;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void showBackupPath() {
        super.showBackupPath();
        waitText.setText(R.string.BackupFinishTitle);
        waitText.setVisibility(View.GONE);
        showFinishButton();
    }

    /**
     * If the shared folder can be created, the service is bound right away. On API 30 and later a
     * failure opens the all-files access screen for this package, and its result returns to
     * onActivityResult as 2020. Below API 30 the service is bound even when the folder check
     * fails.
     */
    @TargetApi(30)
    public void checkFilePermission() {
        LogUtil.d(logTag, "requestManageAllFilePermission");
        boolean result = ASlocalInfo.ensureWeShareDir();
        if (!result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LogUtil.e(logTag, "has no file permission");
            Toast.makeText(this, R.string.must_allow_all_file_permission, Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    2020);
        } else {
            bindBackupService();
        }
    }

    /**
     * The notification is removed only when the engine is stopped, so a job that is still running
     * keeps its notification after this screen closes. The refresh event is posted before
     * finish().
     */
    @Override
    protected void finishAndExit() {
        if (notificationShowing && this.getEngine() != null && !this.getEngine().isRunning()) {
            LogUtil.d("isNotificationShowing and removeBackgroundNotification");
            this.removeNotification();
        }

        notifyChangePhoneFinish();
        EventBus.getDefault().post(new EvtRefreshRestoreDataList());

        if (this.getEngine() != null) {
            this.getEngine().setStopped(false);
        }
        this.finish();
    }

    /**
     * Chooses where data type ordinals come from, based on mOperator. Any value other than 0 or 1
     * adds none.
     */
    @Override
    protected void initEngine() {
        if (mOperator == 0) {
            collectDataTypesFromBackup();
        } else if (mOperator == 1) {
            if (useFileData) {
                collectDataTypesFromFile();
            } else {
                collectDataTypesFromRestore();
            }
        }
    }


    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            LogUtil.d("CHANGEPHONE getDataFromActivity");
            this.parseBundleData(bundle);
        }
    }

    /**
     * While true, key, touch, trackball and accessibility events are all consumed and never reach
     * the views.
     */
    private boolean blockTouch = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (blockTouch) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (blockTouch) {
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (blockTouch) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if (blockTouch) {
            return true;
        }
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    protected void exitToHome() {
        goHome();
    }

    @Override
    protected void showRestoreFinish() {
        super.showRestoreFinish();
    }

    /**
     * Called when the app bar collapses past half the progress area, so the percentage stays
     * visible in the title.
     */
    @Override
    protected void refreshProgressState() {
        if (mOperator == 0) {
            toolbar.setTitle(getString(R.string.App_Backup) + " " + formatPercent(progressPercent) + "%");
        } else {
            toolbar.setTitle(getString(R.string.App_Restore) + " " + formatPercent(progressPercent) + "%");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 2020 comes back from the all-files access screen. Success binds the service;
        // failure shows a toast and closes the activity.
        if (requestCode == 2020) {
            boolean success = ASlocalInfo.ensureWeShareDir();
            if (success) {
                bindBackupService();
                return;
            } else {
                LogUtil.e(logTag, "onActivityResult has no file permission");
                Toast.makeText(this, R.string.create_weshare_dir_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        boolean handled = false;
        // Any exception from ZPermissions is logged and ends the method, so super is not called
        // for that result.
        try {
            handled = ZPermissions.onActivityResult(requestCode, resultCode, data, this);
        } catch (Exception e) {
            LogUtil.e(logTag, e.getMessage());
            return;
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape backup controls show only when the platform is supported and the screen is
        // in landscape.
        backupLayout.setVisibility(isPlatformSupported() && isLandscape() ? View.VISIBLE : View.GONE);
        backupButtonLand.setVisibility(isPlatformSupported() && isLandscape() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The engine is marked not stopped before teardown. An exception from EventBus unregister
        // is printed so that super.onDestroy still runs.
        LogUtil.d(logTag, "---------------------------------onDestroy");
        if (this.getEngine() != null) {
            this.getEngine().setStopped(false);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 666 is handled here: an empty result does nothing, a granted first permission
        // goes on to checkFilePermission, and anything else closes the activity. All other codes
        // go to super and to ZPermissions.
        if (requestCode != 666) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ZPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } else {
            if (grantResults == null || grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkFilePermission();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
    }

    @Override
    protected void setProgressPercent(float progressPercent) {
        super.setProgressPercent(progressPercent);
        // The percent is truncated, so 42.7 becomes 42 in the notification.
        percent = (int) progressPercent;
        if (notificationShowing) {
            sendNotificationCommand("update_notification");
        }
    }

    @Override
    protected void onServiceBound() {
        LogUtil.d(logTag, "onBindShareService");
        // In the running-engine branch, setProgressPercent runs before showNotification, so the
        // show command already carries the current percent.
        startBackupRestoreProcess();
        showNotification();

    }

    /**
     * The check runs on the app bar's next message, and a repeated offset is ignored. With a
     * progress area 200 high the limit is -100: an offset of -120 stops auto-update and puts the
     * percent in the title, while -80 turns auto-update back on and shows the plain title.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (lastOffset == offset) return;
                lastOffset = offset;
                if (offset <= -progressLayout.getHeight() / 2) {
                    autoUpdate = false;
                    refreshProgressState();
                } else if (offset > -progressLayout.getHeight() / 2) {
                    autoUpdate = true;
                    if (mOperator == 0) {
                        toolbar.setTitle(getString(R.string.App_Backup));
                    } else {
                        toolbar.setTitle(getString(R.string.App_Restore));
                    }

                }
            }
        });

    }

    private void onNavigationClick(View view) {
        onBackClick();
    }

    private void setAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener)
                        (appBarLayout, offset) -> onAppBarOffsetChanged(appBarLayout, offset)
        );
    }

    /**
     * Requests the runtime permissions, then checks the all-files access.
     */
    private Runnable permissionCheckTask = new Runnable() {
        @Override
        public void run() {

            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_SMS,
            };
            ZPermissions.create(LocalBackupRestoreProcessActivity.this)
                    .setPermissions(permissions)
                    .setCallbacks(new PermissionsCallbacks() {
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> perms) {
                            LogUtil.d(logTag, "onPermissionsGranted");
                            checkFilePermission();
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> perms) {
                            LogUtil.d(logTag, "onPermissionsDenied");
                            LocalBackupRestoreProcessActivity.this.finish();
                        }
                    })
                    .doRequest();
        }
    };

}
