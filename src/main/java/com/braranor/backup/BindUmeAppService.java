/*
 * Binds to a remote IUmeAppService, keeps the binder proxy in a process-wide singleton and reports
 * the outcome on the default EventBus. bind first checks that the service package is a system app,
 * starts the service, then binds it. The connection callback configures the service and passes
 * success or failure through a BindCb to onBindResult. Success posts an Evt6939Suc saying whether
 * the service version is compatible, while failure unbinds and stops the service. The stored proxy
 * doubles as the bound flag, so isBound, getService and getServiceVersion all depend on it.
 */
package com.braranor.backup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.braranor.appservice.IUmeAppService;

import org.greenrobot.eventbus.EventBus;

public class BindUmeAppService {
    private IUmeAppService service;
    private BindCb callback;
    private Context context;
    private boolean useLegacyIntent;
    private static BindUmeAppService instance = new BindUmeAppService();
    /**
     * The do/while(false) lets each failure break straight to the single callback notification at
     * the end.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            boolean isSucc = false;
            do {
                if (binder == null) {
                    isSucc = false;
                    break;
                }
                Log.d("BindUmeAppService", "onServiceConnected service=" + binder.hashCode());
                service = IUmeAppService.Stub.asInterface(binder);
                try {
                    service.setDebugMode(true);
                    service.setRate(2, 3);

                    // isSystemApp asks the service isServiceReady. A false answer is only logged,
                    // and the bind still counts as successful.
                    boolean isSystemApp = isSystemApp();
                    if (!isSystemApp) {
                        Log.e("BindUmeAppService", "ume Appservice not system app");
                    }
                    isSucc = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    isSucc = false;
                    break;
                }
            } while (false);

            if (callback != null) {
                callback.onResult(isSucc);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the proxy so isBound turns false. No callback or event fires here.
            service = null;
        }
    };

    public interface BindCb {
        void onResult(boolean success);
    }

    private Intent buildServiceIntent() {
        Intent its = new Intent();
        its.setClassName("com.braranor.appservice",
                "com.braranor.appservice.UmeAppService");
        its.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return its;
    }

    private Intent buildLegacyIntent() {
        Intent its = new Intent();
        its.setClassName("cuuca.sendfiles.Activity",
                "com.braranor.zte6939.UmeAppService");
        its.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return its;
    }

    public boolean bind(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        boolean isSucc = false;
        // When already bound, binding is skipped and the result event is posted again right away.
        if (isBound()) {
            isSucc = true;
            onBindResult(isSucc);
            return isSucc;
        }
        isSucc = bindService(new BindCb() {
            @Override
            public void onResult(boolean success) {
                onBindResult(success);
            }
        });
        // A synchronous failure never reaches the connection callback, so it is reported here,
        // which triggers unbind.
        if (!isSucc) {
            onBindResult(isSucc);
        }
        return isSucc;
    }


    private void onBindResult(boolean success) {
        if (!success) {
            unbind();
            return;
        }
        int serviceVersion = getServiceVersion();
        Evt6939Suc evt = new Evt6939Suc(isCompatibleVersion(serviceVersion));
        EventBus.getDefault().post(evt);
    }

    private boolean bindService(BindCb cb) {
        // The service is started only if its package is installed as a system app. Otherwise
        // binding fails without storing the callback.
        boolean isSystem = isSystemPackage(context.getPackageManager(), "com.braranor.appservice");
        if (isSystem) {
            callback = cb;
            Intent serviceIntent = buildServiceIntent();
            ComponentName cn = context.startService(serviceIntent);
            if (cn == null) {
                Log.e("BindUmeAppService", "ume start Appservice error com.braranor.appservice 1");
                return false;
            }
            // The service was already started above, so it keeps running past the binding until
            // unbind stops it.
            boolean bound = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                Log.e("BindUmeAppService", "ume bind Appservice error com.braranor.appservice 2");
                return false;
            }
            return true;
        }
        return false;
    }


    private boolean isSystemApp() {
        boolean result_rs = false;
        try {
            result_rs = service.isServiceReady();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result_rs;
    }


    private boolean isSystemPackage(PackageManager pm, String pkgName) {
        if (pm == null || pkgName == null || pkgName.length() == 0) {
            Log.e("BindUmeAppService", "ume packageName is empty");
            return false;
        }

        boolean isSystem = false;
        boolean temp = false;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            if (info != null) {
                // Reads FLAG_SYSTEM on the package. A package that is not installed throws
                // NameNotFoundException and counts as not system.
                temp = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            }
            isSystem = temp;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isSystem;
    }


    public void unbind() {
        if (context == null) {
            return;
        }
        try {
            // unbindService throws if the connection is not bound, as after a failed start, so
            // errors are swallowed and stopService still runs.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        Intent its = buildServiceIntent();
        // useLegacyIntent chooses which component stopService targets.
        if (useLegacyIntent) {
            its = buildLegacyIntent();
        }
        context.stopService(its);
        service = null;
    }


    public static BindUmeAppService getInstance() {
        return instance;
    }

    /**
     * 版本是否兼容
     */
    public static boolean isCompatibleVersion(int version) {
        // Only the low 8 bits count: 0x10A gives 10 and is compatible, while 0x103 gives 3 and is
        // not.
        version = version & 0xFF;
        return version == 1 || version == 2 || version == 10;
    }

    public int getServiceVersion() {
        if (service != null) {
            try {
                return service.getServiceVersionCode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns 0 when unbound or when the call fails, and isCompatibleVersion rejects 0.
        return 0;
    }

    public IUmeAppService getService() {
        return service;
    }

    public boolean isBound() {
        return service != null;
    }
}
