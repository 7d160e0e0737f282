/*
 * Callbacks for sync results, which SyncManager wraps in a binder stub before they reach the
 * service.
 */
package cn.dradaria.cloud.sync.common;

/**
 * 同步监听的回调
 */
public interface SyncListener {

    void onComplete(SyncStatus status);

    void onException(int errorCode, String message);

    void onProgress(SyncStatus status);

    /**
     * 发送Progress的最小间隔，单位毫秒
     */
    public long progressInterval();
}
