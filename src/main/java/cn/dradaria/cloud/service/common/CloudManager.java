/*
 * Client-side entry point to the module service. Each query method calls getService, inherited
 * from IPCClient, which is given a CloudServiceHandler. Every query catches RemoteException,
 * passes it to onRemoteExceptionOccurred and returns a neutral value, so callers never handle
 * binder failures: null for single lookups and an immutable empty list for list queries. A
 * separate static check reports whether a fixed account package is installed.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ipcclient.IPCClient;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class CloudManager extends IPCClient<ICloudManager> {
    public static final String KEY_UNIQUE_CODE  = "unique_code";
    public static final String KEY_CLOUD_SESSION = "cloud_session";
    public static final String ACTION = "nubia.cloud.CloudManager";
    public static final String AppPackageName = "com.talletia.cloud";
    private static final String ZTE_ACCOUNT_PKG_NAME = "org.zx.AuthComp";

    /**
     * Returns true only when getPackageInfo resolves the package; NameNotFoundException gives
     * false.
     */
    public static boolean isInZteRom(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(ZTE_ACCOUNT_PKG_NAME, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {}

        return false;
    }

    public CloudManager(Context context) {
        super(context, new CloudServiceHandler(context));
    }

    public Module findModule(String moduleToken) {
        try {
            // A null token throws NullPointerException here, before any binder call, and that
            // exception is not caught.
            return getService().findModule(Objects.requireNonNull(moduleToken));
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return null;
        }
    }

    public SyncModule findSyncModule(SyncType syncType) {
        try {
            // Sends the enum's int form, which the service turns back into a SyncType with
            // SyncType.valueOf.
            return getService().findSyncModule(syncType.intValue());
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return null;
        }
    }

    public List<Module> getAllModules() {
        try {
            return getService().getAllModules();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            // The empty list is immutable, so callers must not add to a result they got on
            // failure.
            return Collections.emptyList();
        }
    }

    public List<SurfaceModule> getSurfaceModules() {
        try {
            return getService().getSurfaceModules();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return Collections.emptyList();
        }
    }

    public List<SyncModule> getSyncModules() {
        try {
            return getService().getSyncModules();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            return Collections.emptyList();
        }
    }
}
