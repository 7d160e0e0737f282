/*
 * Turns the asynchronous account-info callback into a blocking call. A thread calls getAccountInfo
 * and waits on a private lock until onComplete or onException sets completed and wakes it. The
 * result or the error is stored under that same lock. If onException has run, the caller gets a
 * thrown RequestException; otherwise it gets the stored account info.
 */
package cn.dradaria.cloud.storage.framework;

import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

public class AccountInfoListener implements SimpleListener<PCSAccountInfo> {
    private final Object lock = new Object();
    private PCSAccountInfo accountInfo;
    private RequestException requestException;
    private boolean completed = false;

    public PCSAccountInfo getAccountInfo() throws RequestException {
        boolean interrupted = false;
        synchronized (lock) {
            // If a callback already ran, the result is returned without waiting. An interrupt does
            // not end the wait early; the interrupt status is restored once a callback has arrived.
            while (!completed) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (requestException != null) throw requestException;
        return accountInfo;
    }

    @Override
    public void onComplete(PCSAccountInfo accountInfo) {
        synchronized (lock) {
            // A null result does not overwrite the field, so getAccountInfo returns whatever was
            // stored before, or null if nothing ever was.
            if (accountInfo != null) {
                this.accountInfo = accountInfo;
            }
            completed = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onException(int code, String error) {
        synchronized (lock) {
            completed = true;
            requestException = new RequestException(code, error);
            lock.notifyAll();
        }

        // Logging happens after the lock is released, so the waiting thread is already notified
        // before the error is written out.
        if (LogUtil.DEBUG) {
            LogUtil.e(error);
        }
    }
}
