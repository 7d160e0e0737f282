package com.talletia.zbackup.platservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Client copy of the platform service's callback interface: the app passes it to the service, which
 * calls back into it; nothing in the app implements a call of its own.
 */
public interface IZBackupPlatServiceListener extends IInterface {
    abstract class Stub extends Binder implements IZBackupPlatServiceListener {
        private static final String DESCRIPTOR = "com.talletia.zbackup.platservice.IZBackupPlatServiceListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZBackupPlatServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IZBackupPlatServiceListener) {
                return (IZBackupPlatServiceListener) local;
            }
            return () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
