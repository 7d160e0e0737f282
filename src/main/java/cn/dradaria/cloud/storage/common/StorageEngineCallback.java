/*
 * Binder callback receiver for engine results. Every result method here has an empty body, so
 * results are discarded unless a subclass overrides them, and only onException reaches the wrapped
 * listener. Being a Stub, an instance can be handed to the remote side as a binder, and its
 * methods run when that side calls back.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.SimpleListener;

import java.util.List;

public class StorageEngineCallback extends IStorageEngineCallback.Stub {
    /**
     * Receiver for error reports only; it may be null, in which case errors are dropped.
     */
    private final SimpleListener<?> mListener;

    /**
     * The listener's type parameter is not used here, so a listener of any result type can receive
     * errors.
     */
    public StorageEngineCallback(SimpleListener<?> listener) {
        super();
        mListener = listener;
    }

    /**
     * The login result is dropped; nothing here stores the account info.
     */
    @Override
    public void onLogin(PCSAccountInfo accountInfo) {

    }

    @Override
    public void onGetUserInfo(UserInfoRes userInfoRes) {

    }

    @Override
    public void onGetQuota(QuotaRes quotaRes) {

    }

    @Override
    public void onGetFileList(ListInfoRes listInfoRes) {
    }

    @Override
    public void onGetFileMeta(MetaRes metaRes) {

    }

    @Override
    public void onSearch(ListInfoRes listInfoRes) {

    }

    @Override
    public void onThumbnail(ThumbnailRes thumbnailRes) {

    }

    @Override
    public void onStreamWithMediaType(ListInfoRes listInfoRes) {

    }

    @Override
    public void onCloudMatch(FileInfoRes fileInfoRes) {

    }

    @Override
    public void onGetFileTaskListFinished(List<FileTransferTask> mFileTransferTaskList) {

    }

    @Override
    public void onCopyFiles(FromToRes fromToRes) {

    }

    @Override
    public void onMoveFiles(FromToRes fromToRes) {

    }

    @Override
    public void onRenameFiles(FromToRes fromToRes) {

    }

    @Override
    public void onRestoreFile(SimpleRes simpleRes) {

    }

    @Override
    public void onTrashFile(SimpleRes simpleRes) {

    }

    @Override
    public void onMakeDir(FileInfoRes fileInfoRes) {

    }

    @Override
    public void onDeleteFiles(SimpleRes simpleRes) {

    }

    @Override
    public void onGetRecyclebinList(RecyclebinListInfoRes recyclebinListInfoRes) {

    }

    @Override
    public void onClearRecyclebin(SimpleRes simpleRes) {

    }

    @Override
    public void onDiffWithCursor(DiffRes diffRes) {

    }

    @Override
    public void onAddCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {

    }

    @Override
    public void onQueryCloudDownloadTaskProgress(CloudDownloadQueryProgressRes cloudDownloadQueryProgressRes) {

    }

    @Override
    public void onQueryCloudDownloadTaskStatus(CloudDownloadQueryStatusRes cloudDownloadQueryStatusRes) {

    }

    @Override
    public void onGetCloudDownloadTaskList(CloudDownloadListRes cloudDownloadListRes) {

    }

    @Override
    public void onCancelCloudDownloadTask(CloudDownloadRes cloudDownloadRes) {

    }

    @Override
    public void onCheckCloudFilesExit(ListInfoRes listInfoRes) {

    }

    /**
     * The only callback with behaviour: it forwards the code and message unchanged to the
     * listener, and the null check covers an instance built without one.
     */
    @Override
    public void onException(int code, String message) {
        if (mListener != null) {
            mListener.onException(code, message);
        }
    }
}
