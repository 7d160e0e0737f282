/*
 * Defines the callbacks through which a backup controller reports progress and the end of a backup
 * or restore back to the client. The sender holds a Proxy2 from Stub.asInterface, and each call
 * packs its arguments into a parcel and blocks on transact. The receiving Stub.onTransact reads
 * them back in the same order and calls the method a subclass supplies, such as
 * ClientBackupStatusListener. Default ignores every event.
 */
package com.talletia.settings.backup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackupStatusListener extends IInterface {
  public static abstract class Stub extends Binder implements IBackupStatusListener {
    /**
     * Used by the reporting side. Every method writes the token and arguments, sends a two-way
     * transact with flags 0, rethrows remote exceptions with readException, and recycles both
     * parcels in finally, so each callback waits for the receiver to return.
     */
    private static class Proxy2 implements IBackupStatusListener {
      private IBinder mRemote;

      Proxy2(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void onProgressChanged(int optType, int step, int totalStep, String file) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(optType);
          data.writeInt(step);
          data.writeInt(totalStep);
          // Written as three ints and then one string, and onTransact reads _arg0 to _arg3 in this
          // order. For example, (optType, 3, 10, file) arrives as step 3 of totalStep 10.
          data.writeString(file);
          mRemote.transact(Stub.TRANSACTION_onProgressChanged, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onBackupCompleted(int optType, String errorCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(optType);
          // writeString accepts null, so a null errorCode reaches the receiver as null.
          data.writeString(errorCode);
          mRemote.transact(Stub.TRANSACTION_onBackupCompleted, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onBackupFailed(int optType, String errorCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(optType);
          data.writeString(errorCode);
          mRemote.transact(Stub.TRANSACTION_onBackupFailed, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onRestoreCompleted(int optType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(optType);
          // The restore-completed callback carries only the operation type, while the failure
          // callback also sends an error code.
          mRemote.transact(Stub.TRANSACTION_onRestoreCompleted, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onRestoreFailed(int optType, String errorCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(optType);
          data.writeString(errorCode);
          mRemote.transact(Stub.TRANSACTION_onRestoreFailed, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

    }
    /**
     * Must be the same on both sides: proxies send it as the interface token, and onTransact
     * rejects any call code whose token differs.
     */
    private static final java.lang.String DESCRIPTOR = "com.talletia.settings.backup.IBackupStatusListener";
    /**
     * Matched by value in onTransact, so sender and receiver must agree on each number and none
     * may repeat.
     */
    private static final int TRANSACTION_onBackupCompleted = 2;
    private static final int TRANSACTION_onBackupFailed = 3;
    private static final int TRANSACTION_onProgressChanged = 1;
    private static final int TRANSACTION_onRestoreCompleted = 4;
    private static final int TRANSACTION_onRestoreFailed = 5;
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }
    /**
     * Returns null for a null binder and the local listener itself when it lives in this process,
     * so callbacks become direct calls. Any other binder is wrapped in a Proxy2.
     */
    public static IBackupStatusListener asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IBackupStatusListener) {
        return (IBackupStatusListener)iin;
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
      // The token check applies only to application call codes, since system transactions arrive
      // without a token.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
       }
      // Callback codes are dispatched across two switches; a code matching neither reaches
      // Binder.onTransact below.
      switch (code) {
        case TRANSACTION_onProgressChanged: {
          int _arg0 = data.readInt();
          int _arg1 = data.readInt();
          int _arg2 = data.readInt();
          String _arg3 = data.readString();
          onProgressChanged(_arg0, _arg1, _arg2, _arg3);
          // Writing the no-exception header lets the proxy's readException return normally. If the
          // callback throws, the exception propagates out of onTransact instead.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBackupCompleted: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          onBackupCompleted(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onBackupFailed: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          onBackupFailed(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      switch (code) {
        case TRANSACTION_onRestoreCompleted: {
          int _arg0 = data.readInt();
          onRestoreCompleted(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRestoreFailed: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          onRestoreFailed(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
       }
      // Falls through to Binder.onTransact for system codes and any unknown code.
      return super.onTransact(code, data, reply, flags);
    }
  }

  void onProgressChanged(int optType, int step, int totalStep, String file) throws RemoteException;

  void onBackupCompleted(int optType, String errorCode) throws RemoteException;

  void onBackupFailed(int optType, String errorCode) throws RemoteException;

  void onRestoreCompleted(int optType) throws RemoteException;

  void onRestoreFailed(int optType, String errorCode) throws RemoteException;
  /**
   * No-op listener: every event is ignored and asBinder returns null.
   */
  public static class Default implements IBackupStatusListener {
    @Override

    public void onProgressChanged(int optType, int step, int totalStep, String file) throws RemoteException {
    }

    @Override

    public void onBackupCompleted(int optType, String errorCode) throws RemoteException {
    }

    @Override

    public void onBackupFailed(int optType, String errorCode) throws RemoteException {
    }

    @Override

    public void onRestoreCompleted(int optType) throws RemoteException {
    }

    @Override

    public void onRestoreFailed(int optType, String errorCode) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
