package cn.dradaria.cloud.utils.ipcclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * Binds the handler's service on first use and blocks the caller until it is connected. The connection
 * arrives on the main thread, so a call there does not wait: it fails until the connection has arrived.
 * close() unbinds.
 */
public class IPCClient<T extends IInterface> implements AutoCloseable {
    private static final long BIND_TIMEOUT_SECONDS = 10;
    private final Context mContext;
    private final IServiceHandler<T> mHandler;
    private final Object mLock = new Object();
    private T mService;
    private boolean mBound;
    private boolean mNullBinding;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (mLock) {
                mService = binder == null ? null : mHandler.onTransact(binder);
                mNullBinding = binder == null;
                mLock.notifyAll();
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            onServiceConnected(name, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                mService = null;
            }
        }
    };

    public IPCClient(Context context, IServiceHandler<T> handler) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mHandler = handler;
    }

    /**
     * Throws DeadObjectException when the service cannot be bound or does not connect in time (at once on the
     * main thread).
     */
    public T getService() throws RemoteException {
        synchronized (mLock) {
            if (mService != null) {
                return mService;
            }
            if (!mBound) {
                mBound = mContext.bindService(mHandler.onServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);
                if (!mBound) {
                    throw new DeadObjectException("can't bind " + mHandler.onServiceIntent());
                }
            }
            long timeout = Looper.myLooper() == Looper.getMainLooper() ? 0 : BIND_TIMEOUT_SECONDS;
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeout);
            while (mService == null) {
                if (mNullBinding) {
                    throw new DeadObjectException("no binder from " + mHandler.onServiceIntent());
                }
                long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (left <= 0) {
                    throw new DeadObjectException("no connection to " + mHandler.onServiceIntent());
                }
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new DeadObjectException("interrupted");
                }
            }
            return mService;
        }
    }

    /**
     * Drops the connection so the next call binds again, except on the main thread while the connection is
     * still on its way there.
     */
    protected void onRemoteExceptionOccurred(RemoteException e) {
        LogUtil.e("IPCClient", "remote call failed: " + e);
        if (Looper.myLooper() != Looper.getMainLooper() || mService != null || mNullBinding) {
            close();
        }
    }

    @Override
    public void close() {
        synchronized (mLock) {
            if (mBound) {
                mBound = false;
                mService = null;
                mNullBinding = false;
                try {
                    mContext.unbindService(mConnection);
                } catch (IllegalArgumentException e) {
                    LogUtil.e("IPCClient", "unbind: " + e);
                }
            }
        }
    }
}
