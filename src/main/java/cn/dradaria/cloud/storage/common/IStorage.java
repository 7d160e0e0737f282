/*
 * Asynchronous contract for a cloud storage engine. It covers login, quota and user info, listing,
 * search and diff, cloud downloads, the recycle bin, file operations, and control of upload and
 * download tasks. Every operation returns void and reports through a SimpleListener for one-shot
 * results or a ProgressListener for transfer tasks, so callers get nothing on return. Bulk task
 * control takes a FileTaskType to act on all, download or upload tasks at once. close is narrowed
 * from Closeable so that it declares no checked exception.
 */
package cn.dradaria.cloud.storage.common;

import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryProgressRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadQueryStatusRes;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadRes;
import cn.dradaria.cloud.storage.common.bean.DiffRes;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.FromToInfo;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.bean.ThumbnailRes;
import cn.dradaria.cloud.storage.common.bean.UserInfoRes;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SimpleListener;

import java.io.Closeable;
import java.util.List;

public interface IStorage extends Closeable {

    String STORE_TYPE = "store_type";

    String TYPE_FILE = "file";
    String TYPE_FOLDER = "folder";
    String TYPE_ALL = "all";

    void loginPCS(AuthReq authReq, SimpleListener<PCSAccountInfo> listener);

    void getUserInfo(SimpleListener<UserInfoRes> listener);

    void getQuota(SimpleListener<QuotaRes> listener);

    /**
     * Unlike getQuota, it takes a user id. The new quota arrives on the listener, as with every
     * call here.
     */
    void updateQuota(SimpleListener<QuotaRes> listener, long userId);

    /**
     * Pages by an int page number, whereas CloudStorage's paged query uses a page token and a page
     * size.
     */
    void getFileListByPage(String parentId, String path, String order, String
            desc, int page, SimpleListener<ListInfoRes> listener);

    void getFileList(String parentId, String path, String order, SimpleListener<ListInfoRes>
            listener);

    /**
     * Adds a String type parameter to the paged listing, the same kind of value as the TYPE_
     * constants above.
     */
    void getFileListExByPage(String parentId, String path, String order, String
            desc, String type, int page, SimpleListener<ListInfoRes> listener);

    void getFileMeta(String path, boolean thumbFlag, SimpleListener<MetaRes> listener);

    void makeDir(String path, SimpleListener<FileInfoRes> listener);

    /**
     * Pages media by offset and length rather than by page number.
     */
    void getMediaStreamList(MediaType type, int offset, int length,
                            SimpleListener<ListInfoRes> simpleListener);

    void getCloudDownloadTaskList(int page, int pageSize, int type, boolean isInvalid,
                                  SimpleListener<CloudDownloadListRes> listener);

    /**
     * Both queries take a list of info hashes, the same kind of key that cancelCloudDownloadTask
     * takes singly.
     */
    void queryCloudDownloadTaskProgress(List<String> infoHash,
                                        SimpleListener<CloudDownloadQueryProgressRes> listener);

    void queryCloudDownloadTaskStatus(List<String> infoHash,
                                      SimpleListener<CloudDownloadQueryStatusRes> listener);

    void addCloudDownloadTask(String parent, String name, long size, long fid, String link,
            SimpleListener<CloudDownloadRes> listener);

    void cancelCloudDownloadTask(String infoHash, SimpleListener<CloudDownloadRes> listener);

    void search(String keyword, String parent, boolean doSearchInDir, boolean notifyIfTimeout,
                SimpleListener<ListInfoRes> listener);

    void diffWithCursor(String cursor, SimpleListener<DiffRes> listener);

    /**
     * Takes an upload policy from FileTransferTask and reports a FileInfoRes.
     */
    void cloudMatch(FileTransferTask fileTransferTask,
                    FileTransferTask.UpDownloadPolicy uploadPolicy,
                    SimpleListener<FileInfoRes> listener);

    void checkCloudFilesExit(List<String> checkPathList, SimpleListener<ListInfoRes> listener);

    void getRecyclebinList(String parentFilePath, int page, SimpleListener<RecyclebinListInfoRes>
            listener);

    void restoreFiles(List<String> fileTarget, SimpleListener<SimpleRes> listener);

    void clearRecyclebin(SimpleListener<SimpleRes> listener);

    void deleteFilesByFiledId(List<String> fileTarget, SimpleListener<SimpleRes> listener);

    /**
     * The SimpleListener gets the task list once, and the second argument is a ProgressListener
     * for tasks.
     */
    void getFileTaskList(SimpleListener<List<FileTransferTask>> listener,
            ProgressListener<FileTransferTask> callback);

    /**
     * Copy, rename and move each take from/to pairs and report a FromToRes, while trash and delete
     * take plain target strings.
     */
    void copyFiles(List<FromToInfo> fromToInfoList, SimpleListener<FromToRes> listener);

    void renameFiles(List<FromToInfo> fromToInfoList, SimpleListener<FromToRes> listener);

    void moveFiles(List<FromToInfo> fromToInfoList, SimpleListener<FromToRes> listener);

    void trashFiles(List<String> fileTarget, SimpleListener<SimpleRes> listener);

    void deleteFiles(List<String> fileTarget, SimpleListener<SimpleRes> listener);

    /**
     * Single-task controls take the task itself, and the All variants take a FileTaskType: ALL,
     * DOWNLOAD or UPLOAD.
     */
    void pauseTask(FileTransferTask fileTransferTask,
                   ProgressListener<FileTransferTask> progressListener);

    /**
     * Logout calls this with a null progress listener, so an implementation must accept null here.
     */
    void pauseAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener);

    void removeTask(FileTransferTask fileTransferTask,
                    ProgressListener<FileTransferTask> progressListener);

    void removeAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener);

    void restartTask(FileTransferTask fileTransferTask,
            ProgressListener<FileTransferTask> progressListener);

    void restartAllTask(FileTaskType type, ProgressListener<FileTransferTask> progressListener);

    /**
     * Upload and download each take a batch of tasks and report status through one listener, whose
     * onStatus names the task.
     */
    void uploadFile(List<FileTransferTask> fileTransferTaskList,
            ProgressListener<FileTransferTask> progressListener);

    void downloadFile(List<FileTransferTask> fileTransferTaskList,
            ProgressListener<FileTransferTask> progressListener);

    void thumbnail(String filePath, int type, int width, int height,
            SimpleListener<ThumbnailRes> listener);

    /**
     * Redeclared without IOException, so callers such as logout can close the engine without a try
     * block.
     */
    @Override
    void close();
}
