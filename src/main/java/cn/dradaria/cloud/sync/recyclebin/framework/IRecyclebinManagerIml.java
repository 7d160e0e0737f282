/*
 * Serves the recycle bin binder interface. Each call first resolves the caller's cloud session
 * through the account manager, then builds the matching request, wraps the caller's
 * IRecyclebinCallback in a RecyclebinListener and queues it on the shared HTTP client, so results
 * arrive later through the callback. A RequestException from session parsing goes straight to the
 * callback through reportError. list is the only call that can block: for the first page it runs a
 * sync of the data type and waits for the outcome before querying. restore and restoreMulti both
 * use RestoreRequest and differ only in whether a sync version is sent.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.RequestException;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.common.SyncManager;
import cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinCallback;
import cn.dradaria.cloud.sync.common.recyclebin.IRecyclebinManager;

public class IRecyclebinManagerIml extends IRecyclebinManager.Stub {

    private final Context context;

    public IRecyclebinManagerIml(Context context) {
        this.context = context;
    }

    /**
     * When the device has no network, NETWORK_UNAVAILABLE is reported instead of the exception's
     * own code, so a missing connection is named as such whatever error the exception carries. The
     * method is synchronized on this instance, so reports from concurrent binder threads go out
     * one at a time.
     */
    private synchronized void reportError(IRecyclebinCallback listener, RequestException e) throws RemoteException {
        if (!NetCtrl.isNetworkAvailable(context)) {
            listener.onException(ErrorCode.NETWORK_UNAVAILABLE.getCode(), ErrorCode.NETWORK_UNAVAILABLE.getMessage(context));
        } else {
            listener.onException(e.getErrorCode().getCode(), e.getErrorCode().getMessage(context));
        }
    }

    /**
     * Kept apart from list so that the sync gate there decides only whether this query runs at
     * all.
     */
    private void sendListRequest(String cloudSession, int dataType, int pageIndex, int pageSize, IRecyclebinCallback recyclebinListener) throws RemoteException {

        ListRequest request = ListRequest.create(context, cloudSession, SyncType.valueOf(dataType), pageIndex, pageSize, new RecyclebinListener<>(recyclebinListener));
        NBHttpClient.getInstance(context).add(request);
    }

    /**
     * parseCloudSession may throw RequestException. Every public method relies on that to route
     * bad sessions to reportError before any request is built.
     */
    private synchronized String resolveSession(String cloudSession) throws RequestException {
        NubiaAccountManager accountManager = NubiaAccountManager.getInstance(context);
        return accountManager.parseCloudSession(cloudSession);
    }

    /**
     * 同步并返回同步结果
     */
    private boolean syncAndCheck(SyncType syncType) throws RemoteException {
        // Try-with-resources closes the SyncManager only after await returns, so it stays open for
        // the whole wait. await blocks this binder thread until the waiter gets onComplete or
        // onException.
        try (SyncManager syncManager = new SyncManager(context)) {
            SyncResultWaiter waiter = new SyncResultWaiter();
            syncManager.sync(syncType, waiter);
            return waiter.await();
        }
    }

    @Override
    public void clear(String cloudSession, int dataType, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);
            ClearRequest request = ClearRequest.create(context, cloudSession, SyncType.valueOf(dataType), new RecyclebinListener<>(recyclebinListener));
            NBHttpClient.getInstance(context).add(request);
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }

    @Override
    public void collect(String cloudSession, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);
            CollectRequest request = CollectRequest.create(context, cloudSession, new RecyclebinListener<>(recyclebinListener));
            NBHttpClient.getInstance(context).add(request);
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }

    @Override
    public void delete(String cloudSession, int dataType, long version, long[] serverIds, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);
            DeleteRequest request = DeleteRequest.create(context, cloudSession, SyncType.valueOf(dataType), version, serverIds, new RecyclebinListener<>(recyclebinListener));
            NBHttpClient.getInstance(context).add(request);
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }

    @Override
    public void list(String cloudSession, int dataType, int pageIndex, int pageSize, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);

            // Only the first page syncs first. With pageIndex 2 the short-circuit || skips
            // syncAndCheck and goes straight to the query. With pageIndex 1 the sync runs, and the
            // query is sent only if the sync counts as a success.
            if (pageIndex > 1 || syncAndCheck(SyncType.valueOf(dataType))) {
                sendListRequest(cloudSession, dataType, pageIndex, pageSize, recyclebinListener);
            } else {
                // 同步出错则返回错误信息
                recyclebinListener.onException(ErrorCode.SYNC_ERROR.getCode(), ErrorCode.SYNC_ERROR.getMessage(context));
            }
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }

    @Override
    public void restore(String cloudSession, int dataType, long[] serverIds, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);
            // A version of -1 tells RestoreRequest.create to leave sync_version out of the body.
            RestoreRequest request = RestoreRequest.create(context, cloudSession, SyncType.valueOf(dataType), -1, serverIds, new RecyclebinListener<>(recyclebinListener));
            NBHttpClient.getInstance(context).add(request);
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }

    @Override
    public void restoreMulti(String cloudSession, int dataType, long version, long[] serverIds, IRecyclebinCallback recyclebinListener) throws RemoteException {
        try {
            cloudSession = resolveSession(cloudSession);
            RestoreRequest request = RestoreRequest.create(context, cloudSession, SyncType.valueOf(dataType), version, serverIds, new RecyclebinListener<>(recyclebinListener));
            NBHttpClient.getInstance(context).add(request);
        } catch (RequestException e) {
            reportError(recyclebinListener, e);
        }
    }
}
