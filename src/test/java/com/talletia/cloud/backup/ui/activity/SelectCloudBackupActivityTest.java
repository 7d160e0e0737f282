package com.talletia.cloud.backup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import com.braranor.share.sdk.platform.ASlocalInfo;
import android.view.View;
import android.widget.TextView;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.FakeMediaProvider;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.CloudBackupService;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupType;
import com.talletia.cloud.utils.LocalDataCache;
import com.talletia.stubs.server.BackupApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectCloudBackupActivityTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    private File picture;

    /** From the main screen ("Back up now") to the selection screen, with one picture on the phone. */
    private SelectCloudBackupActivity openSelect(int freeGb, long pictureSize) throws Exception {
        Application app = CloudTestEnv.start();
        BackupApi.setFreeSize(CloudTestEnv.TOKEN, freeGb);
        shadowOf(app).grantPermissions(CloudBackupConst.ALL_PERMISSIONS_33);
        CloudTestEnv.backupService(app);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        picture = new File(ASlocalInfo.getExternalPath(), "DCIM/Camera/p1.jpg");
        picture.getParentFile().mkdirs();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(picture, "rw")) {
            file.setLength(pictureSize);
        }
        FakeMediaProvider.IMAGES.clear();
        FakeMediaProvider.IMAGES.add(picture);
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");

        CloudBackUpMainActivity main = CloudTestEnv.open(CloudBackUpMainActivity.class,
                new Intent("com.talletia.cloud.backup.MAIN"));
        TextView summary = main.findViewById(R.id.cloud_backup_summary);
        CloudTestEnv.await(() -> !summary.getText().toString().contains("-"));
        main.findViewById(R.id.cloud_backup_start).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        SelectCloudBackupActivity activity = CloudTestEnv.open(SelectCloudBackupActivity.class, select);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View loading = activity.findViewById(R.id.loading_local_data);
        CloudTestEnv.await(() -> loading.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void backsUpTheSelectedPictureWithConfigAndConfirm() throws Exception {
        SelectCloudBackupActivity activity = openSelect(5, 4096);
        View start = activity.findViewById(R.id.start_backup);
        CloudTestEnv.await(start::isEnabled);
        start.performClick();
        String prefix = CloudTestEnv.ACCOUNT + "/" + CloudTestEnv.DEVICE + "/";
        CloudTestEnv.await(() -> BackupApi.keys(prefix).contains(prefix + "config_confirm"));
        List<String> keys = BackupApi.keys(prefix);
        assertTrue(keys.toString(), keys.contains(prefix + "config"));
        assertTrue(keys.toString(), keys.contains(prefix + CloudBackupType.PICTURE + picture.getAbsolutePath()));
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudBackupTransActivity.class.getName(), progress.getComponent().getClassName());
        CloudBackupTransActivity trans = CloudTestEnv.open(CloudBackupTransActivity.class, progress);
        TextView title = trans.findViewById(R.id.part_title);
        CloudTestEnv.await(() -> trans.getString(R.string.cloud_backup_finish).equals(title.getText().toString()));
    }

    @Test
    public void refusesABackupThatDoesNotFitTheCloudSpace() throws Exception {
        SelectCloudBackupActivity activity = openSelect(1, 1536L * 1024 * 1024);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exceed_remain_size).getVisibility());
        assertFalse(activity.findViewById(R.id.start_backup).isEnabled());
        activity.findViewById(R.id.start_backup).performClick();
        assertFalse(CloudBackupService.isRunning());
        assertTrue(BackupApi.keys(CloudTestEnv.ACCOUNT + "/").isEmpty());
    }

    @Test
    public void closesWhenTheUserComesBackFromSettingsWithoutThePermissions() throws Exception {
        CloudTestEnv.backupService(CloudTestEnv.start());
        SelectCloudBackupActivity activity = CloudTestEnv.open(SelectCloudBackupActivity.class, new Intent());
        // the user has denied the permissions for good, so the screen offers the app's settings page
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        // and comes back from it without granting them
        Intent settings = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenClosedDuringItsCloudFetchStartsNoCollection() throws Exception {
        Application app = CloudTestEnv.start();
        shadowOf(app).grantPermissions(CloudBackupConst.ALL_PERMISSIONS_33);
        CloudTestEnv.backupService(app);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the history fetch waits until the screen is gone
        ActivityController<SelectCloudBackupActivity> screen = Robolectric.buildActivity(SelectCloudBackupActivity.class,
                new Intent().putExtra("accountId", CloudTestEnv.ACCOUNT).putExtra("deviceId", CloudTestEnv.DEVICE)
                        .putExtra("token", CloudTestEnv.TOKEN)).setup();
        boolean[] fetched = {false};
        GetDataFromCloud.OnGetDataCompleteListener probe = (ok, list, used) -> fetched[0] = true;
        GetDataFromCloud.getInstance().addOnGetDataCompleteListener(probe);
        screen.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        CloudTestEnv.await(() -> fetched[0]);
        GetDataFromCloud.getInstance().removeOnGetDataCompleteListener(probe);
        assertFalse(LocalDataCache.getInstance().isCollecting());
    }
}
