package cn.dradaria.usercenter.aidl;

/**
 * Callback of the user-center app: the cloud app reports a module's sync status changes to it.
 */
public interface ISyncCallback extends android.os.IInterface
{
  public void onSyncStatusChanged(String packageName, int style, String message, String error) throws android.os.RemoteException;

/** Default implementation that does nothing. */
public static class Default implements cn.dradaria.usercenter.aidl.ISyncCallback
{
  @Override public void onSyncStatusChanged(String packageName, int style, String message, String error) throws android.os.RemoteException
  {
  }
  @Override public android.os.IBinder asBinder()
  {
    return null;
  }
}
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements cn.dradaria.usercenter.aidl.ISyncCallback
{
  private static final java.lang.String DESCRIPTOR = "cn.dradaria.usercenter.aidl.ISyncCallback";
  static final int TRANSACTION_onSyncStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  /** Construct the stub at attach it to the interface. */
  public Stub()
  {
    this.attachInterface(this, DESCRIPTOR);
  }
  /** Casts a binder to the interface, wrapping a remote one in a proxy. */
  public static cn.dradaria.usercenter.aidl.ISyncCallback asInterface(android.os.IBinder obj)
  {
    if ((obj==null)) {
      return null;
    }
    android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
    if (((iin!=null)&&(iin instanceof cn.dradaria.usercenter.aidl.ISyncCallback))) {
      return ((cn.dradaria.usercenter.aidl.ISyncCallback)iin);
    }
    return new cn.dradaria.usercenter.aidl.ISyncCallback.Stub.Proxy(obj);
  }
  @Override public android.os.IBinder asBinder()
  {
    return this;
  }
  @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
  {
    if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface(DESCRIPTOR);
    }
    switch (code)
    {
      case INTERFACE_TRANSACTION:
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      case TRANSACTION_onSyncStatusChanged:
      {
        this.onSyncStatusChanged(data.readString(), data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      }
      default:
      {
        return super.onTransact(code, data, reply, flags);
      }
    }
  }
  private static class Proxy implements cn.dradaria.usercenter.aidl.ISyncCallback
  {
    private android.os.IBinder mRemote;
    Proxy(android.os.IBinder remote)
    {
      mRemote = remote;
    }
    @Override public android.os.IBinder asBinder()
    {
      return mRemote;
    }
    @Override public void onSyncStatusChanged(String packageName, int style, String message, String error) throws android.os.RemoteException
    {
      android.os.Parcel _data = android.os.Parcel.obtain();
      android.os.Parcel _reply = android.os.Parcel.obtain();
      try {
        _data.writeInterfaceToken(DESCRIPTOR);
        _data.writeString(packageName);
        _data.writeInt(style);
        _data.writeString(message);
        _data.writeString(error);
        mRemote.transact(Stub.TRANSACTION_onSyncStatusChanged, _data, _reply, 0);
        _reply.readException();
      }
      finally {
        _reply.recycle();
        _data.recycle();
      }
    }
  }
}
}
