/*
 * Turns the asynchronous listing callback into a blocking call: waitResult waits on lock until
 * onComplete or onException sets done and notifies. errorCode stays -1 until a callback arrives,
 * becomes 0 on success and otherwise holds the reported code.
 */
package cn.dradaria.cloud.storage.scan;

import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

class BlockingListInfoListener implements SimpleListener<ListInfoRes> {
    private ListInfoRes result;
    private int errorCode = -1;

    private boolean done = false;
    private final Object lock = new Object();

    public ListInfoRes waitResult() {
        synchronized (lock) {
            // Checking done first means a callback that ran before waitResult is not waited for
            // again.
            if (!done) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onComplete(ListInfoRes listInfoRes) {
        synchronized (lock) {
            done = true;
            errorCode = 0;
            result = listInfoRes;
            lock.notify();
        }
    }

    @Override
    public void onException(int errorCode, String errorMsg) {
        synchronized (lock) {
            done = true;
            this.errorCode = errorCode;
            lock.notify();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

}
