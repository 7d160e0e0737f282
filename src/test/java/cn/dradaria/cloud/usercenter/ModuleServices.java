package cn.dradaria.cloud.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import cn.dradaria.cloud.service.CloudManagerService;
import cn.dradaria.cloud.service.ICloudManagerIml;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.service.IntentSyncService;
import cn.dradaria.notepad.preset.NotePadSyncStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/**
 * The app's module lookup and sync services bound as the app binds them, and the notepad app's
 * sync module, for the main screen's cards.
 */
final class ModuleServices {
    static final String NOTE_PKG = "cn.dradaria.notepad.preset";
    static final String NOTE_CLS = "cn.dradaria.notepad.preset.NotePadSyncService";

    /** Binds the services; the returned sync service is destroyed by the caller. */
    static ServiceController<IntentSyncService> bind(UserCenterEnv env) {
        bind(env, new Intent(CloudManager.ACTION).setPackage(CloudManager.AppPackageName), CloudManagerService.class,
                new ICloudManagerIml(env.app).asBinder());
        ServiceInfo info = new ServiceInfo();
        info.packageName = NOTE_PKG;
        info.name = NOTE_CLS;
        info.nonLocalizedLabel = "Notes";
        info.labelRes = android.R.string.untitled;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTE_PKG;
        info.metaData = new Bundle();
        info.metaData.putInt("nubia.cloud.module.Type", SyncType.NOTEPAD.intValue());
        info.metaData.putString("nubia.cloud.module.Token", NotePadSyncStorage.TOKEN);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = info;
        shadowOf(env.app.getPackageManager()).addResolveInfoForIntent(new Intent("nubia.cloud.SyncAdapter"), resolveInfo);
        shadowOf(env.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("nubia.cloud.SyncAdapter").setClassName(NOTE_PKG, NOTE_CLS),
                new ComponentName(NOTE_PKG, NOTE_CLS), new NotePadSyncStorage(new File(env.app.getFilesDir(), "notepad")));
        Intent syncIntent = new Intent(SyncManager.ACTION).setPackage(SyncManager.AppPackageName);
        ServiceController<IntentSyncService> sync = Robolectric.buildService(IntentSyncService.class, syncIntent).create();
        bind(env, syncIntent, IntentSyncService.class, sync.get().onBind(new Intent(syncIntent)));
        shadowOf(env.app).clearStartedServices();
        return sync;
    }

    private static void bind(UserCenterEnv env, Intent intent, Class<?> service, IBinder binder) {
        shadowOf(env.app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(env.app, service), binder);
    }
}
