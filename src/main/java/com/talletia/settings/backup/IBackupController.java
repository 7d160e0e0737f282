/*
 * Defines the binder contract through which a client asks a remote backup controller for a
 * settings entry, starts backups and restores with a status listener, and toggles, cancels,
 * deletes or prepares backups. Callers get an implementation from Stub.asInterface: the local Stub
 * itself in the same process, otherwise a Proxy2 that packs arguments into a Parcel and sends them
 * with transact. On the receiving side Stub.onTransact unpacks them in the same order and calls
 * the abstract methods a service implements. Default gives inert answers, and _Parcel writes the
 * presence-flag-then-object form that getSettingsEntry reads.
 */
package com.talletia.settings.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBackupController extends IInterface {
  public static abstract class Stub extends Binder implements IBackupController {
    private static class Proxy2 implements IBackupController {
      private IBinder mRemote;

      Proxy2(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public SettingsEntry getSettingsEntry() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes this a blocking two-way call, so the reply parcel is filled before
          // transact returns.
          mRemote.transact(Stub.TRANSACTION_getSettingsEntry, data, reply, 0);
          reply.readException();
          // Pairs with _Parcel.writeParcelable on the service side: a leading 0 means the service
          // returned null, and any other value means a SettingsEntry follows. For example, reply
          // [1, 2.5] gives an entry holding 2.5.
          if (reply.readInt() != 0) {
            return SettingsEntry.CREATOR.createFromParcel(reply);
          }
          return null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean startBackup(int backupType, String backupPath, IBackupStatusListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(backupType);
          data.writeString(backupPath);
          // Write order must match the reads in onTransact (int, string, binder); swapping two
          // writes would shift every later read. The listener travels as a binder so the service
          // can call back into this process.
          data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_startBackup, data, reply, 0);
          reply.readException();
          return (reply.readInt() != 0);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
      @Override
      public boolean startRestore(int restoreType, String backupPath, String platVersion, IBackupStatusListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(restoreType);
          data.writeString(backupPath);
          // platVersion follows backupPath, and the service reads the two strings by position, so
          // their order cannot change.
          data.writeString(platVersion);
          data.writeStrongInterface(listener);
          mRemote.transact(Stub.TRANSACTION_startRestore, data, reply, 0);
          reply.readException();
          return (reply.readInt() != 0);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void deleteBackup(String backupPath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(backupPath);
          mRemote.transact(Stub.TRANSACTION_deleteBackup, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setBackupEnabled(boolean isEnabled, String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Encoded as 1 or 0 because the reading side decodes it with readInt() != 0.
          data.writeInt(isEnabled ? 1 : 0);
          data.writeString(appId);
          mRemote.transact(Stub.TRANSACTION_setBackupEnabled, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void cancelBackup(String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(appId);
          mRemote.transact(Stub.TRANSACTION_cancelBackup, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setRestoreEnabled(boolean isEnabled, String appId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(isEnabled ? 1 : 0);
          data.writeString(appId);
          mRemote.transact(Stub.TRANSACTION_setRestoreEnabled, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void prepareRestore(String backupPath) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(backupPath);
          mRemote.transact(Stub.TRANSACTION_prepareRestore, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
    /**
     * Every proxy writes this as the interface token and onTransact checks it with
     * enforceInterface, so both sides must carry the same string. The Stub also registers itself
     * under it for queryLocalInterface.
     */
    private static final java.lang.String DESCRIPTOR = "com.talletia.settings.backup.IBackupController";
    /**
     * Codes are matched by value in onTransact, so each must stay unique and identical on client
     * and service; the declaration order here does not matter.
     */
    private static final int TRANSACTION_cancelBackup = 6;
    private static final int TRANSACTION_deleteBackup = 3;
    private static final int TRANSACTION_getSettingsEntry = 1;
    private static final int TRANSACTION_prepareRestore = 8;
    private static final int TRANSACTION_setBackupEnabled = 4;
    private static final int TRANSACTION_setRestoreEnabled = 7;
    private static final int TRANSACTION_startBackup = 2;
    private static final int TRANSACTION_startRestore = 5;
    /**
     * Registering with attachInterface is what lets asInterface return this object directly when
     * caller and service share a process.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }
    /**
     * A null binder yields null. A binder whose local interface is a controller is returned as is,
     * which avoids parceling. Any other binder is wrapped in a Proxy2.
     */
    public static IBackupController asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IBackupController) {
        return (IBackupController)iin;
      }
      return new Proxy2(obj);
    }
    @Override
    public IBinder asBinder() {
      return this;
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      // Only application call codes carry an interface token; system codes such as
      // INTERFACE_TRANSACTION lie outside this range and are not checked. enforceInterface throws
      // when the token differs from DESCRIPTOR.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
       }
      switch (code) {
        case TRANSACTION_getSettingsEntry: {
          SettingsEntry _result = getSettingsEntry();
          reply.writeNoException();
          // Written as a presence int followed by the entry, matching the readInt check in the
          // proxy.
          _Parcel.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_startBackup: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          // A null binder becomes a null listener through asInterface, so implementations of
          // startBackup may receive null.
          IBackupStatusListener _arg2 = IBackupStatusListener.Stub.asInterface(data.readStrongBinder());
          boolean result = startBackup(_arg0, _arg1, _arg2);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_startRestore: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          String _arg2 = data.readString();
          IBackupStatusListener _arg3 = IBackupStatusListener.Stub.asInterface(data.readStrongBinder());
          // The result goes back as 1 or 0 after writeNoException, matching the proxy's read
          // order: exception header first, then the int.
          boolean result = startRestore(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          return true;
        }
        case TRANSACTION_deleteBackup: {
          String _arg0 = data.readString();
          deleteBackup(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      switch (code) {
        case TRANSACTION_setBackupEnabled: {
          boolean _arg0;
          _arg0 = data.readInt() != 0;
          String _arg1 = data.readString();
          setBackupEnabled(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_cancelBackup: {
          String _arg0 = data.readString();
          cancelBackup(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setRestoreEnabled: {
          boolean _arg0;
          _arg0 = data.readInt() != 0;
          String _arg1 = data.readString();
          setRestoreEnabled(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_prepareRestore: {
          String _arg0 = data.readString();
          prepareRestore(_arg0);
          reply.writeNoException();
          return true;
        }
       }
      // Codes not handled above, including unknown ones, go to Binder.onTransact, which handles
      // the remaining system transactions or returns false.
      return super.onTransact(code, data, reply, flags);
    }
  }
  SettingsEntry getSettingsEntry() throws RemoteException;

  boolean startBackup(int backupType, String backupPath, IBackupStatusListener listener) throws RemoteException;

  boolean startRestore(int restoreType, String backupPath, String platVersion, IBackupStatusListener listener) throws RemoteException;

  void deleteBackup(String backupPath) throws RemoteException;

  void setBackupEnabled(boolean isEnabled, String appId) throws RemoteException;

  void cancelBackup(String appId) throws RemoteException;

  void setRestoreEnabled(boolean isEnabled, String appId) throws RemoteException;

  void prepareRestore(String backupPath) throws RemoteException;
  /**
   * No-op implementation: queries return null or false, commands do nothing, and asBinder is null,
   * so it has no binder to pass across processes.
   */
  public static class Default implements IBackupController {
    @Override

    public SettingsEntry getSettingsEntry() throws RemoteException {
      return null;
    }

    @Override
    public boolean startBackup(int backupType, String backupPath, IBackupStatusListener listener) throws RemoteException {
      return false;
    }

    @Override
    public boolean startRestore(int restoreType, String backupPath, String platVersion, IBackupStatusListener listener) throws RemoteException {
      return false;
    }

    @Override

    public void deleteBackup(String backupPath) throws RemoteException {
    }

    @Override

    public void setBackupEnabled(boolean isEnabled, String appId) throws RemoteException {
    }

    @Override

    public void cancelBackup(String appId) throws RemoteException {
    }

    @Override

    public void setRestoreEnabled(boolean isEnabled, String appId) throws RemoteException {
    }

    @Override

    public void prepareRestore(String backupPath) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
  /**
   * Helper used by onTransact to write a nullable Parcelable preceded by a presence int.
   */
  public class _Parcel {

    /**
     * Writes 1 followed by the object's fields, or only 0 for null. For example, an entry holding
     * 2.5 becomes [1, 2.5] and null becomes [0].
     */
    private static <T extends Parcelable> void writeParcelable(Parcel out, T v, int parcelableFlags) {
      if (v != null) {
        out.writeInt(1);
        v.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

  }
}
