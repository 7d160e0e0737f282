package com.braranor.zte6939;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.braranor.appservice.IApkInstallCb;
import com.braranor.appservice.IUmeAppService;
import com.braranor.util.ApplicationHelper;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client of the vendor's privileged app service (com.braranor.appservice/.UmeAppService). Each call
 * answers false, null or 0 while the service is not bound.
 */
public class Zte6939Client {
    private static final Zte6939Client INSTANCE = new Zte6939Client();
    private volatile IUmeAppService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IUmeAppService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static Zte6939Client getInstance() {
        return INSTANCE;
    }

    public boolean bindAppService() {
        if (service != null) {
            return true;
        }
        Context context = ApplicationHelper.getContext();
        Intent intent = new Intent().setComponent(
                new ComponentName("com.braranor.appservice", "com.braranor.appservice.UmeAppService"));
        try {
            return context.getPackageManager().resolveService(intent, 0) != null
                    && context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    /** The root kind the service grants, 0 when unknown. */
    public int getProgress() {
        try {
            return service == null ? 0 : service.getServiceState();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Installs through the service and waits for its result text. */
    public String installApk(String path) {
        if (service == null) {
            return "Failure: app service not connected";
        }
        final String[] result = {null};
        final CountDownLatch done = new CountDownLatch(1);
        try {
            boolean started = service.installApk(path, new IApkInstallCb.Stub() {
                @Override
                public void onInstallResult(String packageName, String text) {
                    result[0] = text;
                    done.countDown();
                }
            });
            if (!started) {
                return "Failure: install refused";
            }
            done.await(120, TimeUnit.SECONDS);
            return result[0];
        } catch (Exception e) {
            return "Failure: " + e;
        }
    }

    /** Stops the app's process; the service can only report whether it is still running. */
    public boolean verifyApk(String packageName) {
        try {
            return service != null && !service.isAppRunning(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    public OutputStream openWriteStream(String fileName) {
        return openWriteStreamWithSize(fileName, 0, 0);
    }

    public OutputStream openWriteStreamWithSize(String fileName, int mode, long size) {
        try {
            ParcelFileDescriptor fd = service == null ? null : service.openWriteStream(fileName, "", size, mode);
            return fd == null ? null : new ParcelFileDescriptor.AutoCloseOutputStream(fd);
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the directory through a descriptor the service opens on it. */
    public boolean clearPackage(String dir) {
        return openDir(dir, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_ONLY);
    }

    public boolean removePackage(String dir) {
        return openDir(dir, ParcelFileDescriptor.MODE_TRUNCATE);
    }

    private boolean openDir(String dir, int flag) {
        try {
            ParcelFileDescriptor fd = service == null ? null : service.openFileDescriptor(dir, flag);
            if (fd != null) {
                fd.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
