package cn.dradaria.cloud.remote.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void syncAdapter(String pkg, int type, String token, boolean enabled) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = pkg;
        info.serviceInfo.name = pkg + ".SyncService";
        info.serviceInfo.metaData = new Bundle();
        info.serviceInfo.metaData.putInt("nubia.cloud.module.Type", type);
        info.serviceInfo.metaData.putString("nubia.cloud.module.Token", token);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SyncAdapter"), info);
        app.getSharedPreferences(token, Context.MODE_PRIVATE).edit().putBoolean("key_is_sync_enable", enabled).commit();
    }

    @Test
    public void pushedChangeStartsTheSyncOfAnEnabledModuleOnly() {
        syncAdapter("cn.dradaria.notepad.preset", 4, "notes", true);
        syncAdapter("com.android.calendar", 3, "calendar", false);

        SyncHandler.handleSyncMessage("{\"sync_module\":3}", app);
        assertNull(shadowOf(app).getNextStartedService());

        SyncHandler.handleSyncMessage("{\"sync_module\":4}", app);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("nubia.cloud.sync.SyncManager", sync.getAction());
        assertEquals("com.talletia.cloud", sync.getPackage());
        assertEquals(1, sync.getIntExtra("key_sync_condition", 0));
        assertEquals(4, sync.getIntExtra("key_sync_type_value", 0));
    }
}
