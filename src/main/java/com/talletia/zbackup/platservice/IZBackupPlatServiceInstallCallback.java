package com.talletia.zbackup.platservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Client copy of the platform service's callback interface: the app passes it to the service, which
 * calls back into it; nothing in the app implements a call of its own.
 */
public interface IZBackupPlatServiceInstallCallback extends IInterface {
    abstract class Stub extends Binder implements IZBackupPlatServiceInstallCallback {
        private static final String DESCRIPTOR = "com.talletia.zbackup.platservice.IZBackupPlatServiceInstallCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZBackupPlatServiceInstallCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IZBackupPlatServiceInstallCallback) {
                return (IZBackupPlatServiceInstallCallback) local;
            }
            return () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
