package cn.dradaria.cloud.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import cn.dradaria.cloud.accounts.SignedIn;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.Module;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudManagerServiceTest {
    private final Application app = SignedIn.signIn("1001", "alice");

    @After
    public void tearDown() {
        SignedIn.release(app);
    }

    private void addSyncAdapter(String pkg, String cls, int type, String token) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = pkg;
        info.serviceInfo.name = cls;
        info.serviceInfo.labelRes = android.R.string.ok;
        info.serviceInfo.metaData = new Bundle();
        info.serviceInfo.metaData.putInt("nubia.cloud.module.Type", type);
        info.serviceInfo.metaData.putString("nubia.cloud.module.Token", token);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SyncAdapter"), info);
    }

    @Test
    public void listsTheDeclaredModulesInPriorityOrder() throws Exception {
        addSyncAdapter("cn.dradaria.notepad.preset", "cn.dradaria.notepad.preset.NoteSyncService", 4, "notes");
        addSyncAdapter("com.android.contacts", "com.android.contacts.ContactsSyncService", 1, "com.android.contacts");
        addSyncAdapter("org.example.other", "org.example.other.SyncService", 3, "other");
        ResolveInfo surface = new ResolveInfo();
        surface.activityInfo = new ActivityInfo();
        surface.activityInfo.packageName = "com.talletia.cloud";
        surface.activityInfo.name = "com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivity";
        surface.activityInfo.labelRes = android.R.string.cancel;
        surface.activityInfo.metaData = new Bundle();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SurfaceAdapter"), surface);

        CloudManagerService service = Robolectric.setupService(CloudManagerService.class);
        Intent bind = new Intent(CloudManager.ACTION).setPackage(CloudManager.AppPackageName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CloudManagerService.class), service.onBind(bind));

        List<String> tokens = SignedIn.offMain(() -> {
            try (CloudManager manager = new CloudManager(app)) {
                List<String> all = new ArrayList<>();
                for (Module module : manager.getAllModules()) {
                    all.add(module.getToken());
                }
                return all;
            }
        });
        // contacts (1) before notes (6) before the backup screen (21) and the app's own later modules;
        // the unlisted package is left out
        assertEquals("com.android.contacts", tokens.get(0));
        assertEquals("notes", tokens.get(1));
        assertEquals("com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivitynubia.cloud.SurfaceAdapter", tokens.get(2));
        assertFalse(tokens.toString(), tokens.contains("other"));
        SyncModule notes = SignedIn.offMain(() -> {
            try (CloudManager manager = new CloudManager(app)) {
                return manager.findSyncModule(SyncType.NOTEPAD);
            }
        });
        assertEquals("cn.dradaria.notepad.preset", notes.getModulePackageName());
        assertNull(SignedIn.offMain(() -> {
            try (CloudManager manager = new CloudManager(app)) {
                return manager.findSyncModule(SyncType.CALENDAR);
            }
        }));
    }
}
