/*
 * Defines a Binder interface for querying sync info, reading sync status, registering a callback
 * for a package and exchanging Bundles across processes. Stub turns incoming transactions into
 * calls on the implementation. It checks the interface token for call codes, reads the arguments
 * in the order they were written, calls the method and writes a no-exception marker before any
 * result. Default returns null or does nothing. _Parcel writes a nullable Parcelable as a flag of
 * 1 or 0, followed by the value when the flag is 1, and readNullable reads that same layout back.
 * Both sides must use the same transaction numbering.
 */
package cn.dradaria.cloud.usercenter.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IUserCenterSyncService extends android.os.IInterface
{
  /**
   * The boolean travels as an int, and onTransact treats any nonzero value as true.
   */
  public String querySyncInfo(String packageName, boolean isSyncEnable) throws android.os.RemoteException;
  public String getSyncStatus() throws android.os.RemoteException;
  public void registerCallback(String packageName, cn.dradaria.usercenter.aidl.ISyncCallback syncCallback) throws android.os.RemoteException;
  /**
   * status is an output parameter: Stub passes in a new empty Bundle and sends whatever the
   * implementation puts into it back in the reply.
   */
  public void exchangeBundle(Bundle info, Bundle status) throws RemoteException;

/** Default implementation that does nothing. */
public static class Default implements cn.dradaria.cloud.usercenter.aidl.IUserCenterSyncService
{
  /**
   * The Default class answers queries with null, ignores calls that return nothing, and its
   * asBinder returns null.
   */
  @Override public java.lang.String querySyncInfo(java.lang.String packageName, boolean isSyncEnable) throws android.os.RemoteException
  {
    return null;
  }
  @Override public java.lang.String getSyncStatus() throws android.os.RemoteException
  {
    return null;
  }
  @Override public void registerCallback(java.lang.String packageName, cn.dradaria.usercenter.aidl.ISyncCallback syncCallback) throws android.os.RemoteException
  {
  }
  @Override public void exchangeBundle(Bundle info, Bundle status) throws RemoteException
  {
  }
  @Override public android.os.IBinder asBinder()
  {
    return null;
  }
}
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements cn.dradaria.cloud.usercenter.aidl.IUserCenterSyncService
{
  /**
   * Interface token. enforceInterface rejects call transactions that carry a different token, and
   * INTERFACE_TRANSACTION replies with it.
   */
  private static final java.lang.String DESCRIPTOR = "cn.dradaria.cloud.usercenter.aidl.IUserCenterSyncService";
  /** Construct the stub at attach it to the interface. */
  public Stub()
  {
    // Registers this object with the descriptor so that a lookup in the same process gets the
    // object itself instead of going through a parcel.
    this.attachInterface(this, DESCRIPTOR);
  }
  @Override public android.os.IBinder asBinder()
  {
    return this;
  }
  @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
  {
    java.lang.String descriptor = DESCRIPTOR;
    // Only codes in the user call range are checked, so system codes such as INTERFACE_TRANSACTION
    // pass without a token.
    if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface(descriptor);
    }
    switch (code)
    {
      case INTERFACE_TRANSACTION:
      {
        reply.writeString(descriptor);
        return true;
      }
    }
    switch (code)
    {
      case TRANSACTION_exchangeBundle: {
        // A leading flag of 0 yields a null info Bundle.
        Bundle info = _Parcel.readNullable(data, Bundle.CREATOR);
        Bundle status = new Bundle();
        this.exchangeBundle(info, status);
        reply.writeNoException();
        // status is never null here, so flag 1 is written and then the Bundle, with parcelable
        // flags 1 (PARCELABLE_WRITE_RETURN_VALUE).
        _Parcel.writeNullable(reply, status, 1);
        break;
      }
      case TRANSACTION_querySyncInfo:
      {
        java.lang.String _arg0;
        _arg0 = data.readString();
        boolean isSyncEnable = data.readInt() != 0;
        java.lang.String _result = this.querySyncInfo(_arg0, isSyncEnable);
        reply.writeNoException();
        reply.writeString(_result);
        break;
      }
      case TRANSACTION_getSyncStatus:
      {
        java.lang.String _result = this.getSyncStatus();
        reply.writeNoException();
        reply.writeString(_result);
        break;
      }
      case TRANSACTION_registerCallback:
      {
        java.lang.String _arg0;
        _arg0 = data.readString();
        cn.dradaria.usercenter.aidl.ISyncCallback _arg1;
        // The callback arrives as a strong binder and is turned back into the callback interface
        // before registration.
        _arg1 = cn.dradaria.usercenter.aidl.ISyncCallback.Stub.asInterface(data.readStrongBinder());
        this.registerCallback(_arg0, _arg1);
        reply.writeNoException();
        break;
      }
      default:
      {
        // Unknown codes go to Binder's default handling, which decides the return value.
        return super.onTransact(code, data, reply, flags);
      }
    }
    return true;
  }
  /**
   * Codes run from FIRST_CALL_TRANSACTION upward in this order, and callers have to send the same
   * numbers.
   */
  static final int TRANSACTION_getSyncStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  static final int TRANSACTION_querySyncInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  static final int TRANSACTION_exchangeBundle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
}
/**
     * Helpers for reading and writing nullable Parcelable values.
     */
  class _Parcel {

    /**
     * Reads the int flag first. Only a nonzero flag lets the creator read a value from the parcel
     * that follows.
     */
    private static <T> T readNullable(Parcel in, Parcelable.Creator<T> c) {
      return in.readInt() != 0 ? c.createFromParcel(in) : null;
    }

    private static <T extends Parcelable> void writeNullable(
        Parcel out, T value, int parcelableFlags) {
      // A null value writes only the 0 flag, so the reader must not try to read a value after it.
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

  }
}
