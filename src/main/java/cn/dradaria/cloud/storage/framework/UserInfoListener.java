/*
 * Turns the asynchronous SimpleListener callbacks of a user-info request into a blocking call.
 * waitForResult waits on a private lock until onComplete or onException sets the done flag. It
 * then throws the stored RequestException or returns the result. The flag is never reset, so one
 * instance serves one request, and any later wait returns at once with the same outcome.
 */
package cn.dradaria.cloud.storage.framework;

import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

public class UserInfoListener implements SimpleListener<UserInfoRes> {

    private final Object lock = new Object();
    private UserInfoRes result;
    private boolean done = false;
    private RequestException error;

    public UserInfoRes waitForResult() throws RequestException {
        boolean interrupted = false;
        synchronized (lock) {
            // If a callback has already arrived, no wait happens. An interrupt does not end
            // the wait early; the interrupt status is restored once a callback has arrived.
            while (!done) {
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

        // A stored error takes precedence over a result, even if onComplete was also called.
        if (error != null) {
            throw error;
        }

        return result;
    }

    @Override
    public void onComplete(UserInfoRes result) {
        synchronized (lock) {
            this.result = result;
            done = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onException(int code, String exception) {
        synchronized (lock) {
            done = true;
            error = new RequestException(code, exception);
            lock.notifyAll();
        }

        if (LogUtil.DEBUG) {
            LogUtil.e(exception);
        }
    }

}
