package com.talletia.settings.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreBackedUpAndRestoredThroughTheSettingsApp() throws Exception {
        ComponentName component = new ComponentName(DataBackupService.PACKAGE, DataBackupService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("cn.dradaria.settings.action.DATABACKUP").setComponent(component), component,
                DataBackupService.getBinder(app));
        SettingsBackupService service = SettingsBackupService.getInstance();
        service.connect(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isConnected());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        final String[] dataDir = new String[1];
        assertTrue(service.startBackup(0, "settings", new ClientBackupStatusListener() {
            @Override
            public void onBackupCompleted(int optType, String dir) {
                dataDir[0] = dir;
            }
        }));
        assertTrue(new File(dataDir[0], "settings.xml").exists());

        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        final boolean[] restored = new boolean[1];
        assertTrue(service.startRestore(0, "settings", dataDir[0], new ClientBackupStatusListener() {
            @Override
            public void onRestoreCompleted(int optType) {
                restored[0] = true;
            }
        }));
        assertTrue(restored[0]);
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        service.disconnect();
    }

    @Test
    public void disconnectBeforeTheConnectionArrivesUnbinds() {
        SettingsBackupService service = SettingsBackupService.getInstance();
        service.connect(app);
        service.disconnect();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
