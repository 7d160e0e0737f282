package cn.dradaria.cloud.utils.ipcclient;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Names the service an IPCClient binds and turns its binder into the interface.
 */
public interface IServiceHandler<T extends IInterface> {
    T onTransact(IBinder binder);

    Intent onServiceIntent();
}
