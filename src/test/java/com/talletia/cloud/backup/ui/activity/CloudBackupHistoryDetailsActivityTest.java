package com.talletia.cloud.backup.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.cloud.backup.R;
import com.talletia.cloud.backup.module.aliOss.utils.OssConfig;
import com.talletia.cloud.backup.presenter.DataPreparerForRestore;
import com.talletia.cloud.backup.presenter.GetDataFromCloud;
import com.talletia.cloud.backup.ui.entity.CloudBackupHistoryItem;
import com.talletia.cloud.backup.ui.entity.CloudSelectType;
import com.talletia.cloud.utils.BackupHistoryHelper;
import com.talletia.cloud.utils.CloudBackupConst;
import com.talletia.cloud.utils.CloudBackupStatusHelper;
import com.talletia.stubs.server.BackupApi;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZBackupAPI;
import com.talletia.zcloud.sdk.backup.entity.BackupConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupHistoryDetailsActivityTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    private static final String PREFIX = CloudTestEnv.ACCOUNT + "/dev-old/";

    /** A backup of another phone with one picture, loaded into the history as the list screen does. */
    private CloudBackupHistoryDetailsActivity openDetails(String picturePath, byte[] picture) throws Exception {
        Application app = CloudTestEnv.start();
        shadowOf(app).grantPermissions(CloudBackupConst.ALL_PERMISSIONS_33);
        CloudTestEnv.backupService(app);
        byte[] config = "{\"time\":1,\"device_name\":\"Old\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(PREFIX + "config", config);
        BackupApi.store(PREFIX + "picture" + picturePath, picture);
        BackupApi.store(PREFIX + "config_confirm", config);
        BackupHistoryHelper.clearAll();
        ZBackupAPI.getInstance().getConfig(app, CloudTestEnv.TOKEN, new IGeneralListener<BackupConfig>() {
            public void onSuccess(BackupConfig c) {
                OssConfig.setBackupConfig(c);
                GetDataFromCloud.getInstance().initConfig(app, CloudTestEnv.ACCOUNT, CloudTestEnv.TOKEN);
                GetDataFromCloud.getInstance().initServer(true);
            }

            public void onError(int code, String message) {
            }
        });
        CloudTestEnv.await(() -> BackupHistoryHelper.getAllCloudBackupHistoryList() != null
                && BackupHistoryHelper.getAllCloudBackupHistoryList().size() == 1);

        Intent intent = new Intent(app, CloudBackupHistoryDetailsActivity.class).putExtra("choose_history_item", "dev-old")
                .putExtra("zte_account_id", CloudTestEnv.ACCOUNT).putExtra("token", CloudTestEnv.TOKEN);
        CloudBackupHistoryDetailsActivity activity = CloudTestEnv.open(CloudBackupHistoryDetailsActivity.class, intent);
        CloudTestEnv.await(activity.findViewById(R.id.start_delete)::isEnabled);
        return activity;
    }

    @Test
    public void deletesTheSelectedBackupFromTheObjectStore() throws Exception {
        CloudBackupHistoryDetailsActivity activity = openDetails("/storage/emulated/0/DCIM/a.jpg", new byte[700]);
        activity.findViewById(R.id.start_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        CloudTestEnv.await(() -> BackupApi.keys(PREFIX + "picture/").isEmpty());
        assertTrue(BackupApi.keys(PREFIX + "picture/").isEmpty());
    }

    @Test
    public void aRefusedDeleteKeepsTheBackupInTheHistory() throws Exception {
        CloudBackupHistoryDetailsActivity activity = openDetails("/storage/emulated/0/DCIM/b.jpg", new byte[700]);
        BackupApi.revoke(CloudTestEnv.TOKEN); // the token expires: the object store refuses the delete
        activity.findViewById(R.id.start_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        CloudTestEnv.await(activity::isFinishing);
        com.talletia.cloud.backup.ui.entity.CloudBackupHistoryList history = BackupHistoryHelper.mInstanceMap.get("dev-old");
        assertEquals(1, history == null ? 0 : history.getTypeitemList("picture").size());
    }

    @Test
    public void restoresTheBackedUpPictureOnUnmeteredWifi() throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "DCIM/restored.jpg");
        byte[] picture = "picture bytes".getBytes();
        CloudBackupHistoryDetailsActivity activity = openDetails(target.getAbsolutePath(), picture);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        activity.findViewById(R.id.start_restore).performClick();
        CloudTestEnv.await(() -> target.length() == picture.length);
        assertEquals(new String(picture), new String(java.nio.file.Files.readAllBytes(target.toPath())));
    }

    @Test
    public void theSpaceARestoreNeedsCountsThePicturesBesideTheApps() throws Exception {
        Application app = CloudTestEnv.start();
        shadowOf(app).grantPermissions(CloudBackupConst.ALL_PERMISSIONS_33);
        CloudBackupHistoryItem picture = new CloudBackupHistoryItem(PREFIX + "picture/storage/emulated/0/DCIM/c.jpg", new Date());
        picture.setType("picture");
        picture.setSize(1L << 30);
        CloudBackupHistoryItem apk = new CloudBackupHistoryItem(PREFIX + "app/Notes#com.example.notes", new Date());
        apk.setType("app");
        apk.setSize(10L << 20);
        Map<String, ArrayList<CloudBackupHistoryItem>> onServer = new HashMap<>();
        onServer.put("picture", new ArrayList<>(Arrays.asList(picture)));
        onServer.put("app", new ArrayList<>(Arrays.asList(apk)));
        ArrayList<CloudSelectType> types = new ArrayList<>(Arrays.asList(
                new CloudSelectType("picture", null), new CloudSelectType("app", null)));
        DataPreparerForRestore preparer = new DataPreparerForRestore(app, onServer, types, CloudTestEnv.TOKEN);
        long[] need = {-1};
        preparer.setCallback((list, count, size) -> need[0] = size);
        preparer.startPrepare();
        CloudTestEnv.await(() -> need[0] >= 0);
        // the picture and the app, plus four times the largest app and the larger of it and 400 MB
        assertEquals((1L << 30) + (10L << 20) + 4 * (10L << 20) + (400L << 20), need[0]);
    }

    private static long blockedTasks() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.BLOCKED).count();
    }

    @Test
    public void aSecondFinishedCollectionWhileTheListIsBuiltListsEachItemOnce() throws Exception {
        Application app = CloudTestEnv.start();
        CloudBackupHistoryItem sms = new CloudBackupHistoryItem(PREFIX + "systemData/Sms/sms.vmsg", new Date());
        sms.setType("systemData");
        sms.setSize(400);
        Map<String, ArrayList<CloudBackupHistoryItem>> onServer = new HashMap<>();
        onServer.put("systemData", new ArrayList<>(Arrays.asList(sms)));
        ArrayList<CloudSelectType> types = new ArrayList<>(Arrays.asList(new CloudSelectType("systemData", Arrays.asList("20"))));
        DataPreparerForRestore preparer = new DataPreparerForRestore(app, onServer, types, CloudTestEnv.TOKEN);
        ArrayList<?>[] delivered = {null};
        preparer.setCallback((list, count, size) -> delivered[0] = list);
        synchronized (CloudBackupStatusHelper.class) { // the list is being built: a task waits for the selected types
            preparer.startPrepare();
            CloudTestEnv.await(() -> blockedTasks() >= 1);
            preparer.startPrepare(); // the collection reports finished again
            CloudTestEnv.await(() -> blockedTasks() >= 2);
        }
        CloudTestEnv.await(() -> delivered[0] != null);
        assertEquals(1, delivered[0].size());
    }

    @Test
    public void preparingARestoreWithNothingOnTheServerReportsAnEmptyList() throws Exception {
        Application app = CloudTestEnv.start();
        DataPreparerForRestore preparer = new DataPreparerForRestore(app, new HashMap<>(), new ArrayList<>(), CloudTestEnv.TOKEN);
        int[] count = {-1};
        preparer.setCallback((list, n, size) -> count[0] = list.size() + n);
        preparer.startPrepare();
        CloudTestEnv.await(() -> count[0] >= 0);
        assertEquals(0, count[0]);
    }

    @Test
    public void cancellingAPreparationWithNothingOnTheServerBeforeItStarts() throws Exception {
        new DataPreparerForRestore(CloudTestEnv.start(), new HashMap<>(), new ArrayList<>(), CloudTestEnv.TOKEN).cancel();
    }
}
