/*
 * Turns asynchronous sync callbacks into a blocking yes or no. await parks the calling thread on
 * lock until onComplete or onException stores a result, and a null result means no outcome yet.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.sync.common.SyncListener;
import cn.dradaria.cloud.sync.common.SyncStatus;

class SyncResultWaiter implements SyncListener {

    private final Object lock = new Object();
    private Boolean result;

    public boolean await() {
        synchronized (lock) {
            // The loop guards against spurious wakeups. A result stored before await is called is
            // seen at once, and no wait happens.
            while (result == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt status is restored, and the sync counts as failed.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return result;
    }

    @Override
    public void onProgress(SyncStatus status) {

    }

    @Override
    public long progressInterval() {
        return 1000;
    }

    @Override
    public void onComplete(SyncStatus status) {
        synchronized (lock) {
            result = true;
            // notify wakes a single thread, which is enough here because syncAndCheck makes a new
            // waiter for each call and awaits it once.
            lock.notify();
        }
    }

    @Override
    public void onException(int errorCode, String message) {
        synchronized (lock) {
            switch (ErrorCode.fromCode(errorCode)) {
                // SYNC_DISABLE and SYNC_TOO_FREQUENT count as success, so list still queries the
                // server. Any other code makes await return false.
                case SYNC_DISABLE:
                case SYNC_TOO_FREQUENT:
                    result = true;
                    break;
                default:
                    result = false;
            }
            lock.notify();
        }
    }
}
