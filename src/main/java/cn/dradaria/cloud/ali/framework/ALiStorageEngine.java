/*
 * Connects the storage-engine interface to a remote drive reached through the Tob* SDK classes and
 * ALiFileRemoteOperator, and relays each result to the caller's listener. Almost every public call
 * first runs init(), which registers an account-state delegate once per instance. Delete, copy,
 * move, download and rename first check whether a path resolves to a local id through
 * TobPhotoOdsManager. If it does not, they refresh the parent listing and only then act, and after
 * a successful change they re-list the source's parent. Paged listings are coalesced in
 * TaskManager under a composite key, and transfer tasks are tracked both in TaskManager and in the
 * TransferInfo store. A static token expiry, written at login, feeds checkIsLogin.
 */
package cn.dradaria.cloud.ali.framework;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.ali.account.ALiAccountClient;
import cn.dradaria.cloud.ali.file.ALiFileRemoteOperator;
import cn.dradaria.cloud.ali.http.response.GetUserInfoResponse;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.provider.TransferInfo;
import cn.dradaria.cloud.ali.task.ALiCheckCloudFile;
import cn.dradaria.cloud.ali.task.ALiDownloadTask;
import cn.dradaria.cloud.ali.task.ALiTask;
import cn.dradaria.cloud.ali.task.ALiThumbnailTask;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.ali.util.CommonUtils;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.NBHttpClient;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.PostSyncRequest;
import cn.dradaria.cloud.storage.common.FileTaskType;
import cn.dradaria.cloud.storage.common.MediaType;
import cn.dradaria.cloud.storage.common.account.AuthReq;
import cn.dradaria.cloud.storage.common.account.PCSAccountInfo;
import cn.dradaria.cloud.storage.common.bean.CloudDownloadListRes;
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
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.NBResponse;
import cn.dradaria.cloud.utils.ProgressListener;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;
import cn.dradaria.cloud.utils.SimpleListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.RequestFuture;
import com.dranotec.sdk.account.TobAccount;
import com.dranotec.sdk.account.TobAccountDelegate;
import com.dranotec.sdk.account.TobVendorAccount;
import com.dranotec.sdk.photoods.TobPhotoOdsManager;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.transfer.TobDownloadTask;
import com.dranotec.sdk.transfer.TobThumbnailManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 此类是对阿里云盘引擎的接口
 */
public class ALiStorageEngine extends EmptyStorageEngine {
    public static final String TAG = "ALiStorageEngine";

    private Context mContext;
    /**
     * Per-instance flag that init() sets on its first run, so the delegate registration and the
     * reset of the static expiry happen only once for each engine.
     */
    private boolean mIsInit = false;
    /**
     * Monitor held while checking for an in-flight listing and while its listener set is removed
     * on completion, so a joining listener and the removal do not interleave.
     */
    private Object mLocked = new Object();

    /**
     * 4 * 1024 * 1024 = 4194304; the constructor passes this to the shared thumbnail cache.
     */
    public static final int SIZE = 1024 * 1024 * 4;// 缓存空间表示为4*1024*1024 即为4M的大小

    /**
     * Static, so it is shared by every instance and by the static checkIsLogin(). checkIsLogin()
     * compares it with the current time in seconds, so it is treated as an absolute epoch second.
     * A value of 0 means no expiry is known. loginPCS() sets it, and the first init() of any
     * instance resets it to 0.
     */
    private static long acceccTokenExpireIn = 0;
    public static final int DOWNLOAD = 0;
    public static final int DELETE = 1;
    public static final int RENAME = 2;
    public static final int MOVE = 3;
    public static final int COPY = 4;

    /**
     * Sizes the shared thumbnail cache and hands the context to the TaskManager singleton. The
     * delegate registration is left to init() on the first operation.
     */
    public ALiStorageEngine(Context context, String ali_directory) {
        mContext = context;
        TobThumbnailManager.getInstance().initCache(SIZE);
        TaskManager.INSTANCE.initContext(context);
    }

    @Override
    public void close() {

    }

    @Override
    public void diffWithCursor(String cursor, SimpleListener<DiffRes> listener) {

    }

    /**
     * Runs synchronously on the caller's thread and blocks until the HTTP request finishes or
     * fails. Unlike most methods here, it does not call init().
     */
    @Override
    public void getUserInfo(SimpleListener<UserInfoRes> listener) {
        LogUtil.i(TAG, "getUserInfo ");
        GetUserInfoResponse response = null;
        try {
            // The current cloud token is the only credential sent. A failure to read it falls into
            // the same catch, and the caller gets NETWORK_ERROR.
            String cloudToken = NubiaAccountManager.getInstance(mContext).getCloudTokenEx();
            GetPdsUserRequest request = GetPdsUserRequest.create(mContext, cloudToken);
            response = NBHttpClient.getInstance(mContext).execute(request);
        } catch (Exception e) {
            // Any exception, whether from token lookup, request building or execution, ends the
            // call with NETWORK_ERROR and the exception's own message.
            LogUtil.w(TAG, "getUserInfo failed", e);
            listener.onException(ErrorCode.NETWORK_ERROR.getCode(), e.getMessage());
            return;
        }
        LogUtil.d(TAG, "getUserInfo result:" + (response != null ? response.toString() : null));
        // Success needs all of these: a response, isOK(), a non-empty user id and a positive
        // creation time. A response that is OK but has an empty id or a created_at of 0 counts as
        // a missing account, not a network failure.
        if (response != null && response.isOK() && !TextUtils.isEmpty(response.getUser_id()) &&
                response.getCreated_at() > 0) {
            UserInfoRes userInfoRes = new UserInfoRes();
            userInfoRes.setUserId(response.getUser_id());
            userInfoRes.setUserName(response.getUser_name());
            userInfoRes.setDefaultDriveId(response.getDefault_drive_id());
            userInfoRes.setCreator(response.getCreator());
            userInfoRes.setCreatedAt(response.getCreated_at());
            listener.onComplete(userInfoRes);
        } else if (response == null || !response.isOK()){
            listener.onException(ErrorCode.NETWORK_ERROR.getCode(), "getUserInfo failed");
        } else {
            listener.onException(ErrorCode.ACCOUNT_NOT_EXISTS.getCode(), "account not exist");
        }
    }

    /**
     * Passes the listener straight to the operator, which reports to it directly.
     */
    @Override
    public void getQuota(SimpleListener<QuotaRes> listener) {
        LogUtil.d(TAG, "ALiEngine getQuota");
        init();
        ALiFileRemoteOperator.getQuota(listener);
    }

    @Override
    public void updateQuota(SimpleListener<QuotaRes> listener, long quota) {
        LogUtil.d(TAG, "ALiEngine updateQuota");
        init();
        ALiFileRemoteOperator.updateQuota(listener, quota);
    }

    @Override
    public void cloudMatch(FileTransferTask task, FileTransferTask.UpDownloadPolicy policy, SimpleListener<FileInfoRes> listener) {
        init();
        LogUtil.d(TAG, "function cloudMatch");
    }

    /**
     * Re-lists a folder after a successful change. The callback is null, so the result and any
     * failure of this refresh reach no caller. The other four-argument calls pass -1 where this
     * one passes 200.
     */
    private void updateFileList(String path) {
        ALiFileRemoteOperator.refreshFileList(path, false, null, 200, null);
    }

    /*
     * 获取file_meta接口
     */
    @Override
    public void getFileMeta(String path, boolean isNeedFileList, SimpleListener<MetaRes> listener) {
        init();
        LogUtil.d(TAG, "function getFileMeta cloudPath:" + path);
        ALiFileRemoteOperator.refreshMeta(path, true, new IFileOper<MetaRes>() {

            @Override
            public void onException(int code, String msg) {
                LogUtil.d(TAG, "getFileMeta onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }

            }

            @Override
            public void onComplete(MetaRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }

            }
        });
    }

    @Override
    public void thumbnail(String path, int quality, int width, int height, SimpleListener<ThumbnailRes> listener) {
        init();
        LogUtil.d("nubiaCloud_ALi_thumbnail", "function thumbnail path is " + path);
        // A null path fails with -1012 before any lookup, and the message comes from ALiErrorUtil
        // for that code.
        if (path == null) {
            LogUtil.d_tag("nubiaCloud_ALi_thumbnail", " thumbnail path is can no null");
            listener.onException(-1012, ALiErrorUtil.getErrorMessage(-1012));
            //参数错误，参数不可以为空
            return;
        }
        // The path must already be in the local id index, which is filled by earlier listings.
        long parentFolderId = TobPhotoOdsManager.getPhotoOdsIdByPath(path);
        if (parentFolderId == -1) {
            listener.onException(-3000, ALiErrorUtil.getErrorMessage(-3000));
            return;
        }
        try {
            // The thumbnail request needs both the file's id and its remote and local thumbnail
            // references, so a missing record fails with the same -1012 as a null path.
            TobPhotoOds fileMete = TobPhotoOdsManager.getPhotoOds(path);
            if (fileMete != null) {
                // The size class is picked only from width; height and quality are only logged.
                // The default of 256 also covers width <= 0. For example, width 300 falls in (256,
                // 512] and gives ZOOMTYPE_512, width 1024 gives ZOOMTYPE_1024, and width 1025
                // gives ZOOMTYPE_2048.
                TobThumbnailManager.ZoomType Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_256;
                if (width > 0 && width <= 128) {
                    Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_128;
                } else if (width > 128 && width <= 256) {
                    Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_256;
                } else if (width > 256 && width <= 512) {
                    Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_512;
                } else if (width > 512 && width <= 1024) {
                    {
                        Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_1024;
                    }
                } else if (width > 1024) {
                    Thumbail_Type = TobThumbnailManager.ZoomType.ZOOMTYPE_2048;
                }
                // The result reaches the caller through this task object, which wraps the
                // listener, not through a callback in this class.
                ALiThumbnailTask aliThumbnailTask = new ALiThumbnailTask(listener);
                // Whether the path is a video is decided from the path alone and passed to the
                // SDK.
                boolean insVideo = CommonUtils.isVideo(path);
                LogUtil.d(TAG, "thumbnail 开始调用阿狸getThumbanil isVideo is " + insVideo + "&path=" + path + "&quality=" + quality + "&width=" + width + "&height=" + height + "&thumbnail=" + fileMete.getThumbnail() + "&localThumbnail=" + fileMete.getLocalThumbnail());
                TobThumbnailManager.getInstance().getThumbnail(mContext, fileMete.getFileId(), fileMete.getLocalThumbnail(), fileMete.getThumbnail(), Thumbail_Type, insVideo, aliThumbnailTask);
            } else {
                LogUtil.d_tag("nubiaCloud_ALi_thumbnail", " fileMete is can no null");
                listener.onException(-1012, ALiErrorUtil.getErrorMessage(-1012));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtil.d_tag("nubiaCloud_ALi_thumbnail", " thumbnail NullPointerException " + e.getLocalizedMessage());
        }
    }

    @Override
    public void getFileList(String path, String type, String orderBy, SimpleListener<ListInfoRes> listener) {
        // Forwards with no list type, no marker and a page size of -1. The caller's type and
        // orderBy go into the internal key and order slots.
        getFileListByPageInternal(path, null, type, orderBy, null, -1, listener);

    }

    @Override
    public void getFileListByPage(String path, String type, String orderBy, String marker, int pageSize, SimpleListener<ListInfoRes> listener) {
        getFileListByPageInternal(path, null, type, orderBy, marker, pageSize, listener);
    }

    @Override
    public void getFileListExByPage(String path, String type, String key, String order, String marker, int pageSize, SimpleListener<ListInfoRes> listener) {
        LogUtil.d(TAG, "function getFileListExByPage path=" + path + ",type:" + type);
        // Only the exact strings "folder" and "file" pass through. Anything else, null included,
        // becomes "all". For example, "image" is sent as "all".
        String ftype = "all";
        if ("folder".equals(type) || "file".equals(type)) {
            ftype = type;
        }
        getFileListByPageInternal(path, ftype, key, order, marker, pageSize, listener);

    }

    /**
     * Shared by the three listing entry points. A null listener or an empty path makes it return
     * without a request or a callback.
     */
    private void getFileListByPageInternal(final String path, String type, String key, String order, String marker, int pageSize, SimpleListener<ListInfoRes> listener) {
        init();
        LogUtil.d(TAG, "function getFileListByPageInternal path=" + path + ",type:" + type + ",marker:" + marker + ",limit:" + pageSize);
        if (listener == null || TextUtils.isEmpty(path)) {
            return;
        }
        // Only used to log how long the registration steps take.
        long start = System.currentTimeMillis();
        // Refresh requests are coalesced by this key, which is built from the path, the list type,
        // key, order, marker and page size, so only a call asking for the same page joins a
        // listing already in flight and receives its result.
        final String suffix = "$$type:" + type + "$$key:" + key + "$$order:" + order + "$$marker:" + marker + "$$limit:" + pageSize;
        synchronized (mLocked) {
            // A joiner is added to the existing set and returns. It gets its callback when the
            // first request finishes.
            if (TaskManager.INSTANCE.isRefreshExist(path + suffix)) {
                LogUtil.d(TAG, "no need to refresh just to add lisener");
                TaskManager.INSTANCE.addRefresh(path + suffix, listener);
                LogUtil.d_tag(TAG, "add lisener time:" + (System.currentTimeMillis() - start));
                return;
            }
        }
        LogUtil.d_tag(TAG, "refresh right now");
        // The first caller's listener is registered before the remote request starts. Identical
        // calls that arrive while the request runs then find the key and join.
        TaskManager.INSTANCE.addRefresh(path + suffix, listener);
        LogUtil.d_tag(TAG, "add refresh time:" + (System.currentTimeMillis() - start));
        ALiFileRemoteOperator.refreshFileList(path, type, key, order, true, marker, pageSize, new IFileOper<ListInfoRes>() {

            @Override
            public void onException(int code, String msg) {
                Set<SimpleListener<ListInfoRes>> set;
                synchronized (mLocked) {
                    // Taking out the whole set under the lock means each registered listener is
                    // called exactly once. A call that arrives after this removal starts a new
                    // request.
                    set = TaskManager.INSTANCE.removeRefresh(path + suffix);
                }
                if (set != null) {
                    LogUtil.d(TAG, "refresh back onException code:" + code + ",size:" + set.size());
                    for (SimpleListener<?> item : set) {
                        LogUtil.d(TAG, "lisener:" + item);
                        @SuppressWarnings("unchecked")
                        SimpleListener<ListInfoRes> lisener = (SimpleListener<ListInfoRes>) item;
                        // Each listener gets the message that ALiErrorUtil maps from the code, not
                        // the msg passed to this callback.
                        lisener.onException(code, ALiErrorUtil.getErrorMessage(code));
                    }
                    set.clear();

                }

            }

            @Override
            public void onComplete(ListInfoRes res) {
                long remove_refresh_start = System.currentTimeMillis();
                Set<SimpleListener<ListInfoRes>> set;
                synchronized (mLocked) {
                    // Same removal as on failure, so a key never stays registered after its
                    // request ends either way.
                    set = TaskManager.INSTANCE.removeRefresh(path + suffix);
                }
                long on_callback_start = System.currentTimeMillis();
                LogUtil.d_tag(TAG, "remove refresh time:" + (on_callback_start - remove_refresh_start));
                if (set != null) {
                    LogUtil.d(TAG, "refresh back onComplete size:" + set.size());
                    for (SimpleListener<?> item : set) {
                        LogUtil.d_tag(TAG, "lisener:" + item);
                        @SuppressWarnings("unchecked")
                        SimpleListener<ListInfoRes> lisener = (SimpleListener<ListInfoRes>) item;
                        // Every joined listener receives the same result object, so changing it in
                        // one listener changes what the others see.
                        lisener.onComplete(res);
                    }
                    LogUtil.d_tag(TAG, "on callback time:" + (System.currentTimeMillis() - on_callback_start));
                    // Clearing happens after the whole set has been dispatched. Clearing earlier
                    // would empty the set while it is being iterated.
                    set.clear();
                }
            }
        });
    }

    @Override
    public void makeDir(String path, SimpleListener<FileInfoRes> listener) {
        init();
        // Account flags are read from the "cloud_account" preferences on every call. The status
        // defaults to -1 and the tag defaults to true when unset.
        SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(mContext, "cloud_account");
        int accountAliStatus = sharedPreferencesCtrl.getInt("account_status", -1);
        boolean accountAliTag = sharedPreferencesCtrl.getBoolean("account_status_tag", true);
        int pid = android.os.Process.myPid();
        LogUtil.d(TAG, "function makeDir:" + path + " account status=" + accountAliStatus + " Pid" + pid);
        // All three must hold: the status is 3, the path is one of the fixed folders, and the tag
        // is still true. The request is then skipped and the tag cleared, so a later request for
        // such a folder goes through. Nothing in this class sets the tag back to true.
        if (accountAliStatus == 3 && isInactiveCreateFile(path) && accountAliTag) {
            sharedPreferencesCtrl.put("account_status_tag", false);
            return;
        }
        // Any other path, or any later call, goes straight to remote folder creation, and the
        // outcome is relayed when a listener is given.
        ALiFileRemoteOperator.createFolder(path, new IFileOper<FileInfoRes>() {

            @Override
            public void onException(int code, String msg) {

                LogUtil.d(TAG, "makeDir onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(FileInfoRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }

            }
        });
    }

    /**
     * True only for an exact string match with one of five fixed folder paths, with no
     * normalisation, so a trailing slash does not match. The path must not be null, because
     * equals() is called on it.
     */
    private boolean isInactiveCreateFile(String path) {
        boolean inactivity = false;
        if (path.equals("/apps/nubia_cloud/文件管理") || path.equals("/apps/nubia_cloud/音乐") || path.equals("/apps/nubia_cloud/照片") || path.equals("/apps/nubia_cloud/视频") || path.equals("/apps/nubia_cloud/照片/云相册")) {
            inactivity = true;
        }
        return inactivity;
    }

    /**
     * A null or empty list returns without calling the listener. The debug loop above already
     * handles null.
     */
    @Override
    public void deleteFiles(final List<String> listOfPath, final SimpleListener<SimpleRes> listener) {
        init();
        LogUtil.d(TAG, "function deleteFiles");

        if (LogUtil.DEBUG) {
            int size = listOfPath != null ? listOfPath.size() : 0;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    LogUtil.d_tag(TAG, "deleteFiles fileTransferTaskList i=" + i + "&string=" + listOfPath.get(i).toString());

                }
            }
        }
        if (listOfPath == null || listOfPath.size() == 0) {
            LogUtil.d(TAG, "deleteFiels list=null或size=0");
            return;
        }
        // Only the first path decides whether a refresh is needed. The remaining paths are looked
        // up afterwards without a refresh of their own.
        String cloudPath = listOfPath.get(0);
        String parentPath = FileUtil.getParent(cloudPath);
        long parentId = TobPhotoOdsManager.getPhotoOdsIdByPath(cloudPath);
        LogUtil.d_tag(TAG, " parentId is " + parentId + " parentPath is " + parentPath);
        if (parentId == -1) {
            // When the first path is unknown, its parent is listed first. A failed listing goes to
            // the listener and nothing is deleted.
            ALiFileRemoteOperator.refreshFileList(parentPath, false, null, -1, new IFileOper<ListInfoRes>() {
                @Override
                public void onException(int code, String msg) {
                    if (listener != null) {
                        listener.onException(code, msg);
                    }
                }

                @Override
                public void onComplete(ListInfoRes res) {
                    deleteALiFileList(listOfPath, listener);
                }
            });
        } else {
            deleteALiFileList(listOfPath, listener);
        }
    }

    /**
     * Moves the paths to the recycle bin; like deleteFiles, the first path's parent listing is
     * refreshed afterwards.
     */
    @Override
    public void trashFiles(final List<String> listOfPath, final SimpleListener<SimpleRes> listener) {
        // Unlike deleteFiles, there is no refresh beforehand. Any path that is not yet indexed is
        // sent with an id of -1.
        init();
        LogUtil.d(TAG, "function trashFiles");
        if (listOfPath == null || listOfPath.size() == 0) {
            return;
        }
        // The ids keep the order of the paths and are resolved one by one from the local index.
        long[] ids = new long[listOfPath.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(listOfPath.get(i));
        }
        ALiFileRemoteOperator.trashFiles(ids, new IFileOper<SimpleRes>() {
            @Override
            public void onException(int code, String msg) {
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
                // Runs after the listener has been told, so the caller may see success before the
                // parent listing is refreshed.
                updateFileList(FileUtil.getParent(listOfPath.get(0)));
            }
        });
    }

    /**
     * 因删除，需要更新本地db 状态
     */
    private void deleteALiFileList(final List<String> deleteFilePathList, final SimpleListener<SimpleRes> listener) {
        // Called either directly or after the parent refresh in deleteFiles, and resolves every
        // path again at that point.
        init();
        int size = deleteFilePathList.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            // A path still missing from the index after the refresh gives -1 here and is sent as
            // it is.
            ids[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(deleteFilePathList.get(i));
            LogUtil.d_tag(TAG, " ids[i] is " + ids[i] + " deleteFilePathList.get(i) is " + deleteFilePathList.get(i));
        }
        ALiFileRemoteOperator.deleteFiles(ids, new IFileOper<SimpleRes>() {
            @Override
            public void onException(int code, String msg) {
                LogUtil.d(TAG, "deleteFiles onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(SimpleRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
                // Only the first path's parent is re-listed, even when the paths come from
                // different folders.
                updateFileList(FileUtil.getParent(deleteFilePathList.get(0)));
            }
        });
    }

    @Override
    public void deleteFilesByFiledId(List<String> listOfPath, final SimpleListener<SimpleRes> listener) {
        LogUtil.d(TAG, "function deleteFilesByFiledId");
        init();
        // Without a listener the delete is not sent at all, because both callbacks below call it
        // unguarded.
        if (listener == null) {
            return;
        }
        ALiFileRemoteOperator.deleteFilesByFileId(listOfPath, new IFileOper<SimpleRes>() {
            @Override
            public void onException(int code, String msg) {
                listener.onException(code, msg);
            }

            @Override
            public void onComplete(SimpleRes res) {
                listener.onComplete(res);
            }
        });
    }

    @Override
    public void copyFiles(List<FromToInfo> listOfFromTo, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d_tag(TAG, "function copyFiles");
        if (LogUtil.DEBUG) {
            final List<FromToInfo> fileTransferTaskList = listOfFromTo;
            int size = fileTransferTaskList != null ? fileTransferTaskList.size() : 0;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    LogUtil.d_tag(TAG, "copyFiles fileTransferTaskList i=" + i + "&string=" + fileTransferTaskList.get(i).toString());
                }
            }
        }
        // A null or empty list returns with no callback. The debug loop above is guarded
        // separately.
        if (listOfFromTo == null || listOfFromTo.size() == 0) {
            return;
        }
        String cloudPath = listOfFromTo.get(0).getSource();
        String parentPath = FileUtil.getParent(cloudPath);
        // As in deleteFiles, only the first source decides whether its parent is listed before
        // copying.
        long parentId = TobPhotoOdsManager.getPhotoOdsIdByPath(cloudPath);
        if (parentId == -1) {
            final List<FromToInfo> list = listOfFromTo;
            ALiFileRemoteOperator.refreshFileList(parentPath, false, null, -1, new IFileOper<ListInfoRes>() {
                @Override
                public void onException(int code, String msg) {
                    if (listener != null) {
                        listener.onException(code, msg);
                    }
                }

                @Override
                public void onComplete(ListInfoRes res) {
                    aLiCopy(list, listener);
                }
            });
        } else {
            final List<FromToInfo> list = listOfFromTo;
            aLiCopy(list, listener);
        }
    }

    /**
     * Every source goes into one copy request aimed at the first entry's target, and the other
     * entries' targets are not read. For example, entries a→X and b→Y copy both a and b into X.
     */
    private void aLiCopy(final List<FromToInfo> list, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d_tag(TAG, "function aLiCopy");
        List<String> listOfPath = new ArrayList<String>();
        for (FromToInfo fromToInfo : list) {
            listOfPath.add(fromToInfo.getSource());
            LogUtil.d_tag(TAG, "source item:" + fromToInfo.getSource());
        }
        LogUtil.d_tag(TAG, "target:" + list.get(0).getTarget());
        ALiFileRemoteOperator.copyFiles(listOfPath, list.get(0).getTarget(), new IFileOper<FromToRes>() {

            @Override
            public void onException(int code, String msg) {
                LogUtil.d(TAG, "aLiCopy onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }

            }

            @Override
            public void onComplete(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
                // The source folder is re-listed, not the target folder.
                updateFileList(FileUtil.getParent(list.get(0).getSource()));
            }
        });
    }

    @Override
    public void moveFiles(List<FromToInfo> listOfFromTo, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d(TAG, "function moveFiles");
        if (LogUtil.DEBUG) {
            int size = listOfFromTo != null ? listOfFromTo.size() : 0;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    LogUtil.d_tag(TAG, "moveFiles fileTransferTaskList i=" + i + "&string=" + listOfFromTo.get(i).toString());

                }
            }
        }
        // A null or empty list returns with no callback.
        if (listOfFromTo == null || listOfFromTo.size() == 0) {
            return;
        }
        final List<FromToInfo> list = listOfFromTo;
        String cloudPath = list.get(0).getSource();
        String parentPath = FileUtil.getParent(cloudPath);
        // Same rule as copyFiles: only the first source is checked, and its parent is listed when
        // it is unknown.
        if (TobPhotoOdsManager.getPhotoOdsIdByPath(cloudPath) == -1) {
            ALiFileRemoteOperator.refreshFileList(parentPath, false, null, -1, new IFileOper<ListInfoRes>() {
                @Override
                public void onException(int code, String msg) {
                    if (listener != null) {
                        listener.onException(code, msg);
                    }
                }

                @Override
                public void onComplete(ListInfoRes res) {
                    aLiMove(list, listener);
                }
            });
        } else {

            aLiMove(list, listener);
        }
    }

    /**
     * As in aLiCopy, all sources move to the first entry's target, and afterwards the first
     * source's parent is re-listed.
     */
    private void aLiMove(final List<FromToInfo> list, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d_tag(TAG, "function aLiMove");
        List<String> listOfPath = new ArrayList<String>();
        for (FromToInfo fromToInfo : list) {
            listOfPath.add(fromToInfo.getSource());
            LogUtil.d_tag(TAG, "source item:" + fromToInfo.getSource());
        }
        LogUtil.d_tag(TAG, "target:" + list.get(0).getTarget());
        ALiFileRemoteOperator.moveFiles(listOfPath, list.get(0).getTarget(), new IFileOper<FromToRes>() {

            @Override
            public void onException(int code, String msg) {
                LogUtil.d(TAG, "aLiMove onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
                updateFileList(FileUtil.getParent(list.get(0).getSource()));
            }
        });
    }

    @Override
    public void getFileTaskList(SimpleListener<List<FileTransferTask>> listener, ProgressListener<FileTransferTask> progressListener) {
        LogUtil.d(TAG, "function getFileTaskList");
        init();
        // The task list and the per-task progress updates are built by GetTaskHelper. This method
        // only delegates.
        GetTaskHelper.INSTANCE.getFileTaskList(mContext, listener, progressListener);
    }

    @Override
    public void restartTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d_tag(TAG, "function restartTask source:" + fileTransferTask.getSource() + " target:" + fileTransferTask.getTarget());
        // A task already held in memory is reused, so a running transfer is not built twice.
        ALiTask<?> aLiTask = TaskManager.INSTANCE.getTask(fileTransferTask);
        LogUtil.d_tag(TAG, "ali task is exist:" + String.valueOf(aLiTask != null));
        if (aLiTask != null) {
            // The listener is replaced even when it is null. pauseTask and onRemoveTask keep the
            // old listener when given null.
            aLiTask.setProgressListener(listener);
            // A task found in memory is resumed, while a task rebuilt below is restarted.
            aLiTask.resume();
        } else {
            // Not in memory, for example after a process restart, so the task is rebuilt
            // asynchronously from its record and restarted once it is available.
            TaskManager.getTask(mContext, fileTransferTask, new IFileOper<ALiTask<?>>() {
                @Override
                public void onComplete(ALiTask<?> res) {
                    LogUtil.d_tag(TAG, "restartTask aLiTask111 is exist:" + String.valueOf(res != null));
                    if (res != null) {
                        restoreTask(res.getOriginTask());
                        if (listener != null) {
                            res.setProgressListener(listener);
                        }
                        res.restart();
                    }

                }

                @Override
                public void onException(int code, String msg) {
                }
            });
        }

    }

    @Override
    public void pauseTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d_tag(TAG, "function pauseTask fileTransferTask source:" + fileTransferTask.getSource() + " target:" + fileTransferTask.getTarget());
        // Same lookup and rebuild pattern as restartTask, ending in pause() on either path.
        ALiTask aLiTask = TaskManager.INSTANCE.getTask(fileTransferTask);
        if (aLiTask != null) {
            LogUtil.d_tag(TAG, "task exist pause immediatly");
            if (listener != null) {
                aLiTask.setProgressListener(listener);
            }
            aLiTask.pause();
        } else {
            LogUtil.d_tag(TAG, "task not exist to create task");
            TaskManager.getTask(mContext, fileTransferTask, new IFileOper<ALiTask<?>>() {
                @Override
                public void onComplete(ALiTask<?> res) {
                    LogUtil.d_tag(TAG, "task is exist:" + String.valueOf(res != null));
                    if (res != null) {
                        restoreTask(res.getOriginTask());
                        if (listener != null) {
                            res.setProgressListener(listener);
                        }
                        res.pause();
                    }
                }

                @Override
                public void onException(int code, String msg) {
                }
            });
        }
    }

    @Override
    public void pauseAllTask(FileTaskType fileTaskType, final ProgressListener<FileTransferTask> listener) {
        LogUtil.d(TAG, "function pauseAllTask");
        // Pauses through TaskManager's static method, for every task of the given type. This
        // method does not call init().
        TaskManager.pauseAllTask(fileTaskType, listener);
    }

    @Override
    public void restartAllTask(FileTaskType fileTaskType, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d_tag(TAG, "function restartAllTask type:" + fileTaskType);
        // Restarts every task of the given type through TaskManager; the listener is passed along
        // for their progress.
        TaskManager.restartAllTask(fileTaskType, listener);
    }

    private void restoreTask(FileTransferTask task) {
        init();
        if (task.getType() != FileTransferTask.TYPE_TASK_UPLOAD) {
            task.getType();
        }
    }

    @Override
    public void removeTask(final FileTransferTask fileTransferTask, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d(TAG, "function removeTask task status:" + fileTransferTask.getStatusTaskCode() + " source:" + fileTransferTask.getSource() + " target:" + fileTransferTask.getTarget());

        // Finished tasks have no transfer left to stop, so only the stored row and the in-memory
        // entry are removed.
        if (fileTransferTask.getStatusTaskCode() == FileTransferTask.STATE_TASK_DONE) {
            deleteFileTransferTask(mContext, fileTransferTask);
            TaskManager.INSTANCE.removeTask(fileTransferTask);
            return;
        }

        // For unfinished tasks, a live task is cancelled directly; otherwise it is rebuilt from
        // its record first so that it can be cancelled.
        ALiTask aLiTask = TaskManager.INSTANCE.getTask(fileTransferTask);
        LogUtil.d_tag(TAG, "run task is exist:" + String.valueOf(aLiTask != null));
        if (aLiTask != null) {
            onRemoveTask(aLiTask, listener);
        } else {
            TaskManager.getTask(mContext, fileTransferTask, new IFileOper<ALiTask<?>>() {

                @Override
                public void onException(int code, String msg) {
                }

                @Override
                public void onComplete(ALiTask<?> res) {
                    onRemoveTask(res, listener);
                }
            });
        }
    }

    /**
     * The order is: cancel the transfer, delete its stored row by request id, then drop it from
     * TaskManager. A null task leaves all three untouched.
     */
    private void onRemoveTask(ALiTask<?> aLiTask, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d(TAG, "onRemoveTask");
        if (aLiTask != null) {
            if (listener != null) {
                aLiTask.setProgressListener(listener);
            }
            aLiTask.deleteTask();
            deleteFileTransferTask(mContext, aLiTask.getOriginTask());
            TaskManager.INSTANCE.removeTask(aLiTask.getOriginTask());
        }
    }

    @Override
    public void removeAllTask(FileTaskType fileTaskType, final ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d(TAG, "function removeAllTask fileTaskType:" + fileTaskType);
        // The in-memory registry is emptied for every type before the static removal runs for the
        // given type only.
        TaskManager.INSTANCE.clear();
        TaskManager.removeAllTask(fileTaskType, listener);
    }

    @Override
    public void downloadFile(List<FileTransferTask> fileTransferTaskList, final ProgressListener<FileTransferTask> listener) {
        init();
        // A null list is treated as size 0, and the method then returns without a callback.
        int size = fileTransferTaskList != null ? fileTransferTaskList.size() : 0;
        LogUtil.d(TAG, "function downloadFile fileTransferTaskList size is  " + size);
        if (LogUtil.DEBUG && size > 0) {
            for (int i = 0; i < size; i++) {
                LogUtil.d(TAG, "downloadFile fileTransferTaskList i=" + i + "&string=" + fileTransferTaskList.get(i).toString());

            }
        }
        if (size <= 0) {
            return;
        }
        FileTransferTask fileTransferTask = fileTransferTaskList.get(0);
        // As with the other file operations, only the first task's cloud path decides whether its
        // parent is listed first.
        String cloudPath = fileTransferTask.getCloudPath();
        String parentPath = FileUtil.getParent(cloudPath);//获取父路径
        LogUtil.d(TAG, "cloudPath:" + cloudPath + " parent:" + parentPath);
        if (TobPhotoOdsManager.getPhotoOdsIdByPath(cloudPath) == -1) {
            final List<FileTransferTask> taskList = fileTransferTaskList;
            ALiFileRemoteOperator.refreshFileList(parentPath, false, null, -1, new IFileOper<ListInfoRes>() {

                @Override
                public void onException(int code, String msg) {
                    // Here the listener is called without a null check, so a listener is needed
                    // whenever the refresh fails.
                    listener.onException(code, msg);
                }

                @Override
                public void onComplete(ListInfoRes res) {
                    aLiDownLoadFile(taskList, listener);
                }
            });
        } else {
            aLiDownLoadFile(fileTransferTaskList, listener);
        }
    }

    private void aLiDownLoadFile(List<FileTransferTask> fileTransferTaskList, ProgressListener<FileTransferTask> listener) {
        init();
        LogUtil.d(TAG, "function aLiDownLoadFile");
        for (final FileTransferTask fileTransferTask : fileTransferTaskList) {
            // Tasks already registered in TaskManager are skipped, so a repeated request does not
            // start a second transfer for the same task.
            if (!TaskManager.INSTANCE.contain(fileTransferTask)) {
                LogUtil.d(TAG, "aliDownLoadFile exist source:" + fileTransferTask.getSource() + " target:" + fileTransferTask.getTarget());
                ALiTask<TobDownloadTask> aLiDownloadTask = new ALiDownloadTask(mContext, fileTransferTask, listener);
                // The task is started before it is registered. Every new task shares the same
                // progress listener.
                aLiDownloadTask.start();
                TaskManager.INSTANCE.addTask(aLiDownloadTask);
            } else {
                LogUtil.d(TAG, "aliDownLoadFile is exist source:" + fileTransferTask.getSource() + " target:" + fileTransferTask.getTarget());
            }
        }
    }

    /**
     * 删除本地db task
     */
    private static void deleteFileTransferTask(Context context, FileTransferTask fileTransferTask) {
        // Stored rows are keyed by the task's requestId, so the task must carry the id it was
        // saved with.
        TransferInfo.deleteFileTransferTask(context, fileTransferTask.requestId);
    }

    @Override
    public void uploadFile(List<FileTransferTask> fileTransferTaskList, ProgressListener<FileTransferTask> listener) {
        init();
        int size = fileTransferTaskList != null ? fileTransferTaskList.size() : 0;
        // A null list is logged as null and passed to UploadHelper unchanged, so the empty case is
        // handled there.
        LogUtil.d(TAG, "function uploadFile fileTransferTaskList size is  " + (fileTransferTaskList != null ? Integer.valueOf(fileTransferTaskList.size()) : null));
        for (int i = 0; i < size; i++) {
            LogUtil.d(TAG, "uploadFile fileTransferTaskList i=" + i + "&string=" + fileTransferTaskList.get(i).toString());

        }
        UploadHelper.INSTANCE.uploadFile(mContext, fileTransferTaskList, listener);
    }

    @Override
    public void search(String path, String key, boolean recursive, boolean hasDir, SimpleListener<ListInfoRes> listener) {
        init();
        LogUtil.d_tag(TAG, "function search file path=" + path + "&key=" + key + "&recursive=" + recursive + "&hasDir=" + hasDir);
        // recursive and hasDir are only logged. The path and key are sent with fixed arguments 0
        // and 50, and both callbacks need a non-null listener.
        ALiFileRemoteOperator.searchFile(mContext, path, key, 0, 50, new IFileOper<ListInfoRes>() {
            @Override
            public void onException(int code, String msg) {
                listener.onException(code, msg);
            }

            @Override
            public void onComplete(ListInfoRes res) {
                listener.onComplete(res);
            }
        });
    }

    @Override
    public void addCloudDownloadTask(String sourceUrl, String destPath, long machineCode, long gcID, String fileName, SimpleListener<CloudDownloadRes> listener) {
        init();
    }

    @Override
    public void getCloudDownloadTaskList(int type, int offset, int limit, boolean hideProcessingItem, SimpleListener<CloudDownloadListRes> listener) {
        init();
        // Apart from the one-time init(), the behaviour is the base class's.
        super.getCloudDownloadTaskList(type, offset, limit, hideProcessingItem, listener);
    }

    @Override
    public void cancelCloudDownloadTask(String id, SimpleListener<CloudDownloadRes> listener) {
        init();
    }

    /**
     * Static check of the SDK login state. The first time it sees a logged-in account while
     * isRestore is false, it restores the saved tasks and sets the flag, so the restore runs once
     * per login. The delegate below clears the flag on logout and on token failures, and any
     * exception gives false.
     */
    public static boolean isALiAccountLogin() {
        boolean isLogin = false;
        try {
            isLogin = TobVendorAccount.getInstance().isLogin();
            LogUtil.d_tag(TAG, "ali acclout is login is " + isLogin + " ALiAccountClient.isRestor is " + ALiAccountClient.isRestore);
            if (isLogin && !(ALiAccountClient.isRestore)) {
                TaskManager.restoreTask();
                ALiAccountClient.isRestore = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLogin;
    }

    @Override
    public void loginPCS(AuthReq authReq, SimpleListener<PCSAccountInfo> listener) {
        init();
        LogUtil.d(TAG, "function loginPCS");
        // The expiry is stored before the login call, and init() has already run, so its reset to
        // 0 cannot overwrite the value parsed here.
        ALiAccountClient aLiAccountClient = new ALiAccountClient();
        try {
            // Long.valueOf parses the value as it is. A non-numeric value keeps the previous
            // expiry. A null authReq also ends here through the caught exception, and the null
            // check below then skips the login.
            acceccTokenExpireIn = Long.valueOf(authReq.getExpireIn());
        } catch (Exception e) {
            LogUtil.d(TAG, "get acceccTokenExpireIn failed");
        }
        if (authReq != null) {
            aLiAccountClient.loginALiAccount(authReq.getThirdAccessToken(), authReq.getDevId(), authReq.getDomainId(), listener);
        }
    }

    /**
     * Static. Returns false once a known expiry (> 0) has passed, for example expiry 1000 with now
     * at 1000 seconds. Otherwise it returns true only if the fixed app root folder resolves in the
     * local index, so an account that has never been listed counts as logged out. An exception
     * also gives false.
     */
    public static boolean checkIsLogin() {
        boolean auth = true;
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            LogUtil.d_tag(TAG, "checkIsLogin acceccTokenExpireIn=" + acceccTokenExpireIn + ",currentTime=" + currentTime);
            if (acceccTokenExpireIn > 0 && currentTime >= acceccTokenExpireIn) {
                auth = false;
            } else {
                long appsId = TobPhotoOdsManager.getPhotoOdsIdByPath("/apps/nubia_cloud");
                LogUtil.d_tag(TAG, "checkIsLogin appsId is " + appsId + " NUBIACLOUDPATH is /apps/nubia_cloud");
                if (appsId != -1) {
                    auth = true;
                } else {
                    auth = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            auth = false;
        }
        return auth;
    }

    /**
     * Logout cleanup: first every stored transfer row is deleted, then the account is logged out
     * through a fresh client.
     */
    public static void close(Context context) {
        boolean deleteResult = TransferInfo.deleteAllFileTransferTask(context);
        LogUtil.d(TAG, "account logout ,delete db data is " + deleteResult);
        new ALiAccountClient().logoutALiAccount();

    }

    @Override
    public void getRecyclebinList(String path, int limit, final SimpleListener<RecyclebinListInfoRes> listener) {
        LogUtil.d(TAG, "function getRecyclebinList");
        init();
        // Both callbacks call the listener without a check, so it must not be null.
        ALiFileRemoteOperator.getRecyclebinList(path, limit, new IFileOper<RecyclebinListInfoRes>() {
            @Override
            public void onComplete(RecyclebinListInfoRes infoRes) {
                listener.onComplete(infoRes);
            }

            @Override
            public void onException(int code, String msg) {
                listener.onException(code, msg);
            }
        });
    }

    @Override
    public void restoreFiles(List<String> path, final SimpleListener<SimpleRes> listener) {
        LogUtil.d(TAG, "function restoreFiles");
        init();
        // Without a listener nothing is restored, because the callbacks below call it unguarded.
        if (listener == null) {
            return;
        }
        ALiFileRemoteOperator.restoreFiles(path, new IFileOper<SimpleRes>() {
            @Override
            public void onException(int code, String msg) {
                listener.onException(code, msg);
            }

            @Override
            public void onComplete(SimpleRes res) {
                listener.onComplete(res);
            }
        });
    }

    @Override
    public void clearRecyclebin(final SimpleListener<SimpleRes> listener) {
        LogUtil.d(TAG, "function clearRecyclebin");
        init();
        // Like getRecyclebinList, this needs a non-null listener.
        ALiFileRemoteOperator.clearRecyclebin(new IFileOper<SimpleRes>() {
            @Override
            public void onComplete(SimpleRes res) {
                listener.onComplete(res);
            }

            @Override
            public void onException(int code, String msg) {
                listener.onException(code, msg);
            }
        });
    }

    @Override
    public void getMediaStreamList(MediaType type, int offset, int limit, SimpleListener<ListInfoRes> listener) {
        init();
        // Apart from the one-time init(), the behaviour is the base class's.
        super.getMediaStreamList(type, offset, limit, listener);
    }

    @Override
    public void renameFiles(final List<FromToInfo> listOfFromTo, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d(TAG, "function renameFiles");
        // A null or empty list returns with no callback.
        if (listOfFromTo == null || listOfFromTo.size() == 0) {
            return;
        }
        int size = listOfFromTo.size();
        LogUtil.d(TAG, "renameFiles fileTransferTaskList size is  " + size);
        if (LogUtil.DEBUG) {
            for (int i = 0; i < size; i++) {
                LogUtil.d(TAG, "renameFiles fileTransferTaskList i=" + i + "&string=" + listOfFromTo.get(i).toString());
            }
        }

        // Only the first entry is used for the rename. The other entries are only logged.
        FromToInfo fromToInfo = listOfFromTo.get(0);
        if (fromToInfo != null) {
            String targetPath = fromToInfo.getSource();
            String parentPath = FileUtil.getParent(targetPath);
            // Unlike copy and move, the check is on the parent folder's id, not the source's. The
            // parent's parent is not listed; the parent itself is.
            if (TobPhotoOdsManager.getPhotoOdsIdByPath(parentPath) == -1) {
                LogUtil.d_tag(TAG, "renameFiles refreshFileList");
                ALiFileRemoteOperator.refreshFileList(parentPath, false, null, -1, new IFileOper<ListInfoRes>() {
                    @Override
                    public void onException(int code, String msg) {
                        if (listener != null) {
                            listener.onException(code, msg);
                        }
                    }

                    @Override
                    public void onComplete(ListInfoRes res) {
                        aLiRenameFiles(listOfFromTo, listener);
                    }
                });
            } else {
                aLiRenameFiles(listOfFromTo, listener);
            }
        }
    }

    /**
     * Renames the first entry's source to its target. On success the listener is told and then the
     * source's parent is re-listed.
     */
    private void aLiRenameFiles(final List<FromToInfo> listOfFromTo, final SimpleListener<FromToRes> listener) {
        init();
        LogUtil.d_tag(TAG, "function aLiRenameFiles source:" + listOfFromTo.get(0).getSource() + " target:" + listOfFromTo.get(0).getTarget());
        ALiFileRemoteOperator.rename(listOfFromTo.get(0).getSource(), listOfFromTo.get(0).getTarget(), new IFileOper<FromToRes>() {
            @Override
            public void onException(int code, String msg) {
                LogUtil.d(TAG, "aLiRenameFiles onException code:" + code + ",msg:" + msg);
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(FromToRes res) {
                if (listener != null) {
                    listener.onComplete(res);
                }
                String cloudPath = listOfFromTo.get(0).getSource();
                String parentPath = FileUtil.getParent(cloudPath);
                updateFileList(parentPath);
            }
        });
    }

    @Override
    public void checkCloudFilesExit(List<String> listCloudFiles, SimpleListener<ListInfoRes> listener) {
        // A null list counts as empty and fails with -1006, reported only if a listener is given.
        int size = listCloudFiles != null ? listCloudFiles.size() : 0;
        if (size == 0) {
            LogUtil.d_tag(TAG, "pathList is null or 0");
            if (listener != null) {
                listener.onException(-1006, "参数错误 pathList is null");
            }
        } else {
            // The list is copied into an array for ALiCheckCloudFile, which runs the check and
            // reports to the listener itself.
            String[] cloudFileArr = new String[size];
            if (listCloudFiles != null && listCloudFiles.size() > 0) {
                for (int i = 0; i < size; i++) {
                    cloudFileArr[i] = listCloudFiles.get(i);
                }
            }
            new ALiCheckCloudFile(cloudFileArr, listener).start();
        }
    }

    /**
     * Registers a new delegate on the SDK account singleton. init() already holds this object's
     * monitor, so the nested synchronized block re-enters it.
     */
    private void initAccountStateCallback() {
        final TobAccountDelegate tobAccountDelegate = new AccountStateCallback();
        synchronized (ALiStorageEngine.this) {
            TobVendorAccount.getInstance().setDelegate(tobAccountDelegate);
        }

    }

    /**
     * Inner class, so its callbacks reach this engine's close() and flip the static isRestore flag
     * that isALiAccountLogin() reads.
     */
    private class AccountStateCallback extends TobAccountDelegate {

        @Override
        public void onSessionInvalid() {

        }

        @Override
        public void onLogout() {
            // Clearing the flag lets the next successful isALiAccountLogin() restore saved tasks
            // again.
            ALiAccountClient.isRestore = false;
            LogUtil.d_tag(TAG, "ali account logout ");
            ALiStorageEngine.this.close();
        }

        @Override
        public void onRefreshTokenError(int errorCode) {
            // Only error code -1017 is acted on; any other refresh-token error is ignored here.
            if (errorCode == -1017) {
                ALiAccountClient.isRestore = false;
                LogUtil.d_tag(TAG, "ali account load invalid " + errorCode);
                ALiStorageEngine.this.close();
            }
        }

        @Override
        public void onLoginAfterRefreshToken(int errorCode) {
            LogUtil.d_tag(TAG, "AccountStateCallback onLoginAfterRefreshToken errorCode=" + errorCode);
            // Marks the SDK account as logged out and clears isRestore, so a later login restores
            // tasks again.
            ALiAccountClient.isRestore = false;
            TobAccount.getInstance().setLogin(
                    false);
        }

    }

    /**
     * Synchronized on this engine, so two threads cannot both register delegates. The expiry reset
     * to 0 affects the static value for all instances.
     */
    private synchronized void init() {
        if (!mIsInit) {
            initAccountStateCallback();
            mIsInit = true;
            acceccTokenExpireIn = 0;
        }
    }

    /**
     * Synchronous POST that sends the cloud token to a fixed path on the configured server and
     * parses the reply as NBResponse.
     */
    public static class CreatePdsUserRequest extends PostSyncRequest<NBResponse> {

        private final static String KEY_CLOUD_TOKEN = "cloud_token";

        private final static String URL_PULL = "/user/create/alipds_user.zte";

        private CreatePdsUserRequest(String url, RequestEntity request,
                                     RequestFuture<NBResponse> listener) {
            super(url, request, listener);
            // Each attempt waits 5 seconds at first, and one retry is allowed.
            setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
                    1.0F));
        }

        /**
         * The URL is the configured server address followed by the fixed path. The future created
         * here lets the request block until the reply arrives.
         */
        public static CreatePdsUserRequest create(Context context, String accessToken) {
            StringEntity entity = new StringEntity();
            entity.c(KEY_CLOUD_TOKEN, accessToken);
            RequestFuture<NBResponse> future = RequestFuture.newFuture();
            return new CreatePdsUserRequest(
                    CloudConfigCtrl.getServerAddress(context) + URL_PULL, entity, future);
        }

        /**
         * A reply that cannot be parsed as JSON becomes a SERVER_ERROR response instead of an
         * exception.
         */
        @Override
        protected NBResponse handlerResponse(String resource)
                throws ParseError {
            try {
                return new NBResponse(resource);
            } catch (JSONException e) {
                e.printStackTrace();
                return new NBResponse(ErrorCode.SERVER_ERROR.getCode(),
                        ErrorCode.SERVER_ERROR.getMessage(null));
            }
        }
    }

    /**
     * The request getUserInfo() sends. It has the same form, token field and retry policy as the
     * create request, but uses a different path and response type.
     */
    public static class GetPdsUserRequest extends PostSyncRequest<GetUserInfoResponse> {

        private final static String KEY_CLOUD_TOKEN = "cloud_token";

        private final static String URL_PULL = "/user/get/alipds_user.zte";

        private GetPdsUserRequest(String url, RequestEntity request,
                                  RequestFuture<GetUserInfoResponse> listener) {
            super(url, request, listener);
            setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1,
                    1.0F));
        }

        /**
         * Built the same way as the create request: the server address plus the fixed path, with a
         * future the caller can block on.
         */
        public static GetPdsUserRequest create(Context context, String accessToken) {
            StringEntity entity = new StringEntity();
            entity.c(KEY_CLOUD_TOKEN, accessToken);
            RequestFuture<GetUserInfoResponse> future = RequestFuture.newFuture();
            return new GetPdsUserRequest(
                    CloudConfigCtrl.getServerAddress(context) + URL_PULL, entity, future);
        }

        /**
         * A JSON parse failure returns a response built from SERVER_ERROR's code and message.
         * getUserInfo() then judges that response by isOK().
         */
        @Override
        protected GetUserInfoResponse handlerResponse(String resource)
                throws ParseError {
            try {
                return new GetUserInfoResponse(resource);
            } catch (JSONException e) {
                e.printStackTrace();
                return new GetUserInfoResponse(ErrorCode.SERVER_ERROR.getCode(),
                        ErrorCode.SERVER_ERROR.getMessage(null));
            }
        }
    }
}
