/*
 * Client for a module's ISyncStorage service. A sync uses it to read dirty data and to send back
 * pulled server items, attachment results and push completion. Each call goes through IPCClient's
 * getService, and a failure is reported to onRemoteExceptionOccurred before it is rethrown.
 */
package cn.dradaria.cloud.sync.common;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.utils.ipcclient.IPCClient;
import cn.dradaria.cloud.utils.ipcclient.IServiceHandler;

public class SyncModuleIPCClient extends IPCClient<ISyncStorage> {

    public SyncModuleIPCClient(Context context, IServiceHandler<ISyncStorage> handler) {
        super(context, handler);
    }

    /**
     * Catches any Exception. Non-remote ones are wrapped in a new RemoteException for the report,
     * while the original exception is rethrown.
     */
    public long getLastSyncVersion(String module_token) throws Exception {
        try {
            return getService().getLastSyncVersion(module_token);
        } catch (Exception e) {
            onRemoteExceptionOccurred(e instanceof RemoteException ? (RemoteException) e : new RemoteException(e.toString()));
            throw e;
        }
    }

    /**
     * 查询数据
     * 
     * @return ClosableEnumeration
     */
    public ClosableEnumeration queryDirtyData() throws RemoteException {
        // The caller holds the returned enumeration and closes it, as hasDataChanged does with
        // getDirtyData.
        try {
            return getService().getDirtyData();
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * 同步完成通知
     * 
     * @param maxVersion 最新的版本
     * @param encryptResponse 服务器返回的数据
     */
    public void syncComplete(long maxVersion, ClosableEnumeration encryptResponse)
            throws RemoteException {
        try {
            // Maps to the service's onPushComplete with the newest version.
            getService().onPushComplete(maxVersion, encryptResponse);
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * 通知附件已拉取
     * 
     * @param contents 需要处理的内容
     */
    public ClosableEnumeration updateAttachData(ClosableEnumeration contents) throws RemoteException {
        try {
            // Returns the enumeration the service gives back from onAttachmentsPulled.
            return getService().onAttachmentsPulled(contents);
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }

    /**
     * 更新数据
     * 
     * @param maxVersion 最新的版本
     * @param encryptResponse 服务器返回的数据
     */
    public void updateData(long maxVersion, ClosableEnumeration encryptResponse)
            throws RemoteException {
        try {
            // Maps to the service's onServerItemsPulled with the newest version.
            getService().onServerItemsPulled(maxVersion, encryptResponse);
        } catch (RemoteException e) {
            onRemoteExceptionOccurred(e);
            throw e;
        }
    }
}
