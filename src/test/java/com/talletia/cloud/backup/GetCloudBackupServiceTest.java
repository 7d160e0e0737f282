package com.talletia.cloud.backup;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import com.talletia.cloud.CloudTestEnv;
import com.talletia.stubs.server.BackupApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetCloudBackupServiceTest {
    @After
    public void settle() throws Exception {
        CloudTestEnv.settle();
    }

    @Test
    public void answersTheUsedBackupSpaceOfTheAccount() throws Exception {
        android.app.Application app = CloudTestEnv.start();
        byte[] config = "{\"time\":1,\"device_name\":\"P\",\"device_brand_name\":\"B\"}".getBytes();
        BackupApi.store(CloudTestEnv.ACCOUNT + "/dev-a/config", config);
        BackupApi.store(CloudTestEnv.ACCOUNT + "/dev-a/systemData/Sms/sms.vmsg", new byte[2000]);
        BackupApi.store(CloudTestEnv.ACCOUNT + "/dev-b/config", config);
        BackupApi.store(CloudTestEnv.ACCOUNT + "/dev-b/picture/sdcard/b.jpg", new byte[60]);
        BackupApi.store("other-account/dev-c/config", new byte[9999]);
        Intent bind = new Intent().setComponent(new ComponentName(app, GetCloudBackupService.class));
        IGetCloudBackupService service = IGetCloudBackupService.Stub.asInterface(
                Robolectric.buildService(GetCloudBackupService.class, bind).create().get().onBind(bind));
        GetCloudBackupService.lastQueryTime = 0;
        long used = CloudTestEnv.offMain(service::getCloudBackupUsedSpace);
        assertEquals(2060 + 2L * config.length, used);
    }
}
