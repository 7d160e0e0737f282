/*
 * Uploads batches of FileTransferTask that share one cloud target folder, creating that folder
 * first when the SDK has no id for it. The first batch for a missing folder starts a
 * CreateFolderTask and leaves a marker in mFolderExistMap; batches that arrive while the marker is
 * set wait in mDelayTaskMap. After creation and a refresh of the folder listing, that batch and
 * all waiting ones go to startUpload. On failure the error reaches the first batch's listener, and
 * the waiting batches are retried through startDelayTask. startUpload copies content URIs to local
 * files and skips transfers already active in TaskManager.
 */
package cn.dradaria.cloud.ali.framework;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.http.request.ALiCreateMoreFolder;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.ali.task.ALiUploadTask;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.dranotec.sdk.photoods.TobPhotoOdsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum UploadHelper {
    INSTANCE;

    /**
     * One postponed uploadFile call, keeping the batch together with its listener so it can be
     * replayed unchanged.
     */
    static class DelayOperation {
        List<FileTransferTask> list;
        ProgressListener<FileTransferTask> listener;

        public DelayOperation(List<FileTransferTask> list, ProgressListener<FileTransferTask> listener) {
            this.list = list;
            this.listener = listener;
        }
    }

    public static final String TAG = UploadHelper.class.getSimpleName();

    /**
     * Keys are folder paths with a trailing slash. Only the value false is ever stored, so the
     * presence of a key alone means a folder creation is in progress.
     */
    private Map<String, Boolean> mFolderExistMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Batches waiting on the same folder key; the lists are created and appended under the
     * UploadHelper monitor.
     */
    private Map<String, List<DelayOperation>> mDelayTaskMap = new ConcurrentHashMap<String, List<DelayOperation>>();

    /**
     * Copies the content URI into localfile in 2048-byte chunks. A null stream or an IOException
     * leaves no local file behind, so the caller can tell that the copy failed.
     */
    private void copyFile(Context contentContext, String contentUriPath, File localfile) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        InputStream getInputStream = null;
        try {
            Uri uri = Uri.parse(contentUriPath);
            getInputStream = contentContext.getContentResolver().openInputStream(uri);
            if (getInputStream == null) {
                localfile.delete();
                return;
            }
            byte[] b = new byte[2048];
            fos = new FileOutputStream(localfile);
            bis = new BufferedInputStream(getInputStream, b.length);
            bos = new BufferedOutputStream(fos, b.length);
            int length;
            while ((length = bis.read(b, 0, b.length)) != -1) {
                bos.write(b, 0, length);
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            localfile.delete();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }

                if (getInputStream != null) {
                    getInputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 根据文件的路径或者uri获取接文件的名字。
     */
    private String getFileName(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        } else {
            String fileName = null;
            int filePosi = uri.lastIndexOf('/');
            if (filePosi != -1) {
                fileName = uri.substring(filePosi + 1);
            }
            return fileName;
        }
    }

    /**
     * The copy goes into a subfolder of the app's external files directory keyed by the whole URI,
     * under the last path segment, so only an earlier copy of the same URI is overwritten. When the
     * copy failed the returned path names no file, and the upload of it fails.
     */
    private String getFilePathFromURI(Context c, String uri) {
        File fileDir = c.getExternalFilesDir(null);
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File oldfile = new File((fileDir + File.separator) + Integer.toHexString(uri.hashCode())
                + File.separator + fileName);
            // The subfolder has to exist before copyFile opens its output stream there.
            oldfile.getParentFile().mkdirs();
            copyFile(c, uri, oldfile);
            return oldfile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * all is true after the folder was created and listed, and false after creation or listing
     * failed. The in-progress marker is removed first in both cases, so the next uploadFile for
     * this folder checks existence afresh.
     */
    private void startDelayTask(String path, boolean all) {
        LogUtil.d_tag(TAG, "path:" + path + "is All:" + String.valueOf(all));
        mFolderExistMap.remove(path);
        List<DelayOperation> list = mDelayTaskMap.get(path);
        if (list == null || list.size() == 0) {
            return;
        }
        // The queued batches are copied and the list emptied under the lock, so a batch that
        // uploadFile appends meanwhile is either replayed here or kept for later, never both.
        if (all) {
            List<DelayOperation> ops;
            synchronized (UploadHelper.this) {
                ops = new ArrayList<DelayOperation>(list);
                list.clear();
            }
            for (DelayOperation op : ops) {
                startUpload(TaskManager.INSTANCE.getContext(), op.list, op.listener);
            }

        } else {
            // After a failure, only the first queued batch is retried through uploadFile, which
            // restarts folder creation while the folder is missing. The rest stay queued until that
            // attempt ends, or go out at once when the folder already exists.
            DelayOperation op;
            synchronized (UploadHelper.this) {
                op = list.remove(0);
            }
            uploadFile(TaskManager.INSTANCE.getContext(), op.list, op.listener);
            // If uploadFile did not put the marker back, the folder already existed and that batch
            // started, so the remaining batches are sent too.
            if (!mFolderExistMap.containsKey(path)) {
                startDelayTask(path, true);
            }
        }
    }

    /**
     * Registration happens under TaskManager.waitLock so the duplicate check and addTask are not
     * interleaved across concurrent batches. The tasks are started only after the lock is
     * released.
     */
    public void startUpload(Context context, List<FileTransferTask> list, ProgressListener<FileTransferTask> l) {
        LogUtil.d(TAG, "TaskManager startUpload size:" + list.size());
        List<ALiTask<?>> uploadTaskList = new ArrayList<ALiTask<?>>();

        synchronized (TaskManager.waitLock) {
            for (FileTransferTask task : list) {
                // A content URI is first copied into app storage, and the task is pointed at that
                // copy through setNewSource.
                if (task.getSource().startsWith("content")) {
                    String filePathFromURI = getFilePathFromURI(context, task.getSource());
                    task.setNewSource(filePathFromURI);
                }
                TaskManager manager = TaskManager.INSTANCE;
                if (manager.contain(task)) {
                    LogUtil.d(TAG,
                        "TaskManager task is exist " + manager.getTask(task).getOriginTask().getStatusTaskCode() + ","
                            + task.getSource());
                    // An existing entry that is done, failed because the file exists, has status
                    // -2011, or is paused is replaced by a fresh upload. Any other status means
                    // the transfer is still active, so this task is skipped.
                    if (manager.getTask(task).getOriginTask().getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE
                        || manager.getTask(task).getOriginTask().getStatusTaskCode()
                            == FileTransferTask.STATE_TASK_FAILED_FILE_EXIST
                        || manager.getTask(task).getOriginTask().getStatusTaskCode()
                            == -2011
                        || manager.getTask(task).getOriginTask().getStatusTaskCode() == FileTransferTask.STATE_TASK_PAUSE) {
                        manager.removeTask(task);
                    } else {
                        continue;
                    }
                }
                // The new task gets the batch's listener, and addTask keys it the same way as any
                // entry it replaced.
                ALiUploadTask uploadTask = new ALiUploadTask(context, task, l);
                manager.addTask(uploadTask);
                uploadTaskList.add(uploadTask);
            }
        }
        LogUtil.d(TAG, "TaskManager uploadTaskList.size:" + uploadTaskList.size());

        for (ALiTask<?> task : uploadTaskList) {
            task.start();
        }

    }

    /**
     * A null or empty list is ignored. Only the first task's target folder is checked, so all
     * tasks in a batch are taken to share it.
     */
    public void uploadFile(Context context, List<FileTransferTask> list, ProgressListener<FileTransferTask> listener) {

        if (list != null && list.size() > 0) {
            // The trailing slash makes this key match the path handed to CreateFolderTask, which
            // later calls startDelayTask with it.
            String path = FileUtil.getParent(list.get(0).getTarget()) + "/";
            LogUtil.d(TAG, "path------->:" + path);
            // check folder
            boolean exist = isFolderExist(FileUtil.getParent(list.get(0).getTarget()));
            LogUtil.d_tag(TAG, "folder exist:" + String.valueOf(exist));
            if (exist) {
                startUpload(context, list, listener);
            } else {
                Boolean aBoolean = mFolderExistMap.get(path);
                // No marker means no creation is running for this folder, so this batch starts
                // one; otherwise the batch is queued until that creation ends.
                if (aBoolean == null) {
                    LogUtil.d(TAG, "never create folder ever to create now");
                    synchronized (UploadHelper.this) {
                        mFolderExistMap.put(path, false);
                    }
                    CreateFolderTask createFolderTask = new CreateFolderTask(context, list, listener);
                    createFolderTask.create(path);
                } else {
                    LogUtil.d(TAG, "folder under creating add to delay task");
                    synchronized (UploadHelper.this) {
                        List<DelayOperation> delayList = mDelayTaskMap.get(path);
                        if (delayList == null) {
                            delayList = new ArrayList<DelayOperation>();
                            mDelayTaskMap.put(path, delayList);
                        }
                        delayList.add(new DelayOperation(list, listener));
                    }
                }
            }

        }
    }

    private boolean isFolderExist(String path) {
        // The SDK returns -1 when it has no id for the path, and that is taken to mean the folder
        // is missing.
        long photoOdsId = TobPhotoOdsManager.getPhotoOdsIdByPath(path);
        if(photoOdsId == -1){
            return false;
        }
        return true;
    }

    /**
     * Callback for one folder creation. It carries the batch that triggered the creation, so that
     * batch can start once the folder is usable.
     */
    private class CreateFolderTask implements IFileOper<FileInfoRes> {

        private ProgressListener<FileTransferTask> mListener;
        private List<FileTransferTask> mTaskList;
        private String mUploadCloudDir;
        private Context mContext;

        public CreateFolderTask(Context context, List<FileTransferTask> list,
            ProgressListener<FileTransferTask> l) {
            mTaskList = list;
            mListener = l;
            mContext = context;
        }

        /**
         * Reports only to the triggering batch's listener, with a message built by ALiErrorUtil.
         */
        private void onError(int error) {
            if (mListener != null) {
                mListener.onException(error, "upload error is " + ALiErrorUtil.getErrorMessage(error));
            }

        }

        public void create(String path) {
            mUploadCloudDir = path;
            ALiCreateMoreFolder folder = new ALiCreateMoreFolder(path, this);
            folder.startCreateMoreFolder();
        }

        @Override
        public void onException(int error, String message) {
            LogUtil.d_tag(TAG, "create folder error");
            onError(error);
            // The failed batch itself is not retried; the first queued batch retries through
            // uploadFile.
            startDelayTask(mUploadCloudDir, false);
        }

        @Override
        public void onComplete(FileInfoRes response) {
            LogUtil.d_tag(TAG, "create folder onComplete");
            // Uploads wait until the folder listing is refreshed, not just until creation
            // finishes.
            setUploadTask();
        }

        private void setUploadTask() {

            ALiFileRemoteOperator.refreshFileList(mUploadCloudDir, false, null, -1, new IFileOper<ListInfoRes>() {

                @Override
                public void onException(int error, String message) {
                    CreateFolderTask.this.onError(error);
                    startDelayTask(mUploadCloudDir, false);
                    LogUtil.d_tag(TAG, "myUploadFile setUploadTask error is " + error);
                }

                @Override
                public void onComplete(ListInfoRes response) {
                    LogUtil.d_tag(TAG, "myUploadFile start upload ");
                    // This batch starts first, then every batch queued while the folder was being
                    // created.
                    startUpload(mContext, mTaskList, mListener);
                    startDelayTask(mUploadCloudDir, true);
                }
            });

        }

    }

}
