/*
 * Binder-side implementation of IAttachmentManager that forwards both remote download calls to one
 * shared AttachmentDownload. It uses the Context given at construction for those downloads.
 */
package cn.dradaria.cloud.sync.attachment;

import android.content.Context;
import android.os.RemoteException;

import cn.dradaria.cloud.sync.common.attachment.IAttachCallback;
import cn.dradaria.cloud.sync.common.attachment.IAttachmentManager;
import cn.dradaria.cloud.utils.ParcelableJson;

public class AttachmentManagerImpl extends IAttachmentManager.Stub {

    private AttachmentDownload downloader;
    private final Context context;

    public AttachmentManagerImpl(Context context) {
        this.context = context;
        downloader = new AttachmentDownload();
    }

    @Override
    public ParcelableJson downloadAttachByCloudPaths(String[] cloudPaths, int priority,
            IAttachCallback cb) throws RemoteException {
        return downloader.downloadByCloudPaths(context, cloudPaths, priority, cb);

    }

    @Override
    public ParcelableJson downloadAttachBySrverIds(long[] serverIds, int priority,
            IAttachCallback cb) throws RemoteException {
        // The server-id call reorders its arguments, since downloadByServerIds takes priority
        // before the id array.
        return downloader.downloadByServerIds(context, priority, serverIds, cb);
    }

}
