/*
 * Maps cloud-drive operations onto TobPhotoOdsManager calls: listing, metadata, search, folder
 * creation, move, copy, rename, quota, delete, trash and recycle-bin actions. Methods that take
 * paths first turn each path into a numeric id with getPhotoOdsIdByPath. Each call then hands the
 * caller's IFileOper or SimpleListener to a request object, and that object receives the result.
 * Only the listing and metadata methods check for an id of -1, reporting code -3000 instead of
 * sending a request. All methods are static and share no mutable state, and results come back
 * through the callback rather than as return values.
 */
package cn.dradaria.cloud.ali.file;

import android.content.Context;

import cn.dradaria.cloud.ali.framework.TaskManager;
import cn.dradaria.cloud.ali.http.request.CopyRequest;
import cn.dradaria.cloud.ali.http.request.CreateFolderRequest;
import cn.dradaria.cloud.ali.http.request.DeleteRequest;
import cn.dradaria.cloud.ali.http.request.GetFilesRequest;
import cn.dradaria.cloud.ali.http.request.GetMetaRequest;
import cn.dradaria.cloud.ali.http.request.GetRecyclebinFilesRequest;
import cn.dradaria.cloud.ali.http.request.GetSpaceRequest;
import cn.dradaria.cloud.ali.http.request.MoveRequest;
import cn.dradaria.cloud.ali.http.request.RenameRequest;
import cn.dradaria.cloud.ali.http.request.RestoreOrDeleteRequest;
import cn.dradaria.cloud.ali.http.request.SearchFileRequest;
import cn.dradaria.cloud.ali.http.request.SimpleRequest;
import cn.dradaria.cloud.ali.http.request.TrashRequest;
import cn.dradaria.cloud.ali.http.request.UpdateSpaceRequest;
import cn.dradaria.cloud.ali.intf.IFileOper;
import cn.dradaria.cloud.ali.util.ALiErrorUtil;
import cn.dradaria.cloud.storage.common.bean.FileInfoRes;
import cn.dradaria.cloud.storage.common.bean.FromToRes;
import cn.dradaria.cloud.storage.common.bean.ListInfoRes;
import cn.dradaria.cloud.storage.common.bean.MetaRes;
import cn.dradaria.cloud.storage.common.bean.QuotaRes;
import cn.dradaria.cloud.storage.common.bean.RecyclebinListInfoRes;
import cn.dradaria.cloud.storage.common.bean.SimpleRes;
import cn.dradaria.cloud.storage.common.utils.FileUtil;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SimpleListener;

import com.dranotec.sdk.photoods.TobPhotoOdsManager;

import java.util.ArrayList;
import java.util.List;

public class ALiFileRemoteOperator {

    private static final String TAG = "ALiFileRemoteOperator";
    /**
     * Public page-size constant; every method here takes its own limit argument instead of reading
     * this value.
     */
    public static final int LIMIT = 200;

    //文件(夹)信息
    public static void refreshFileList(String relativePath, String type, String orderBy, String order,
           boolean forceFresh, String nextMarker, int limit, IFileOper<ListInfoRes> oper) {
        LogUtil.d_tag(TAG, "refreshFileList path:" + relativePath + " type:" + type  + " process:" + forceFresh
                + " by:" + orderBy + " order:" + order+ ",marker:" + nextMarker+ ",limit:" + limit);

        // An id of -1 means the path did not resolve. The callback then gets -3000 with an empty
        // message, and no request starts.
        long id = TobPhotoOdsManager.getPhotoOdsIdByPath(relativePath);
        if(id != -1) {
            // Type, marker and limit go to the list call. orderBy, order and forceFresh travel
            // inside the GetFilesRequest that handles the response.
            TobPhotoOdsManager.updatePhotoOdsList(id,type,nextMarker, limit,
              GetFilesRequest.newRequest(TaskManager.INSTANCE.getContext(), relativePath,
                  orderBy, order, forceFresh, oper));
        }else{
            oper.onException(-3000, "");
        }
    }

    //文件(夹)信息
    public static void refreshFileList(String relativePath, boolean forceFresh,String nextMarker, int limit,IFileOper<ListInfoRes> oper) {
        LogUtil.d_tag(TAG, "refreshFileList path:" + relativePath + " process:" + forceFresh + ","
                + "marker:" + nextMarker+ ",limit:" + limit);

        // Removes one trailing slash so '/photos/' resolves as '/photos'. The length check keeps
        // the root '/' (length 1) unchanged, and '/x//' loses only its last slash.
        if (relativePath.length()>1 && relativePath.endsWith("/")) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }

        long id = TobPhotoOdsManager.getPhotoOdsIdByPath(relativePath);
        if(id != -1) {
            // Passes null for the type, where the sorted overload forwards its type argument.
            TobPhotoOdsManager.updatePhotoOdsList(id, null, nextMarker,limit,
                    GetFilesRequest.newRequest(TaskManager.INSTANCE.getContext(), relativePath, forceFresh, oper));
        }else{
            oper.onException(-3000, "");
        }

    }

    //查询文件或文件夹的元数据
    public static void refreshMeta(String relativePath,boolean forceFresh,IFileOper<MetaRes> oper) {
        LogUtil.d_tag(TAG, "refreshMeta path:" + relativePath + " process:" + forceFresh);
        long id = TobPhotoOdsManager.getPhotoOdsIdByPath(relativePath);
        if(id != -1) {
            // Metadata reuses the list call with a null type and marker and a limit of -1.
            // GetMetaRequest, not GetFilesRequest, handles what comes back.
            TobPhotoOdsManager.updatePhotoOdsList(id,null,null,-1,
                    GetMetaRequest.newRequest(TaskManager.INSTANCE.getContext(), relativePath, forceFresh, oper));
        }else{
            oper.onException(-3000, "");
        }
    }

    //搜素
    public static void searchFile(Context context, long parentId, String target, int offset, int limit, IFileOper<ListInfoRes> oper){
        // Searches under a parent id the caller already has; offset and limit select the page of
        // results.
        LogUtil.d_tag(TAG, "searchFile one");
        TobPhotoOdsManager.searchPhotoOds(parentId, target, offset,limit,
                SearchFileRequest.newRequest(context, oper));
    }

    //搜素
    public static void searchFile(Context context, String parent, String target, int offset, int limit, IFileOper<ListInfoRes> oper){
        LogUtil.d_tag(TAG, "searchFile two");
        // Resolves the parent path to an id without a -1 check, then searches exactly as the id
        // overload does.
        long parentId = TobPhotoOdsManager.getPhotoOdsIdByPath(parent);
        TobPhotoOdsManager.searchPhotoOds(parentId, target, offset,limit,
                SearchFileRequest.newRequest(context, oper));
    }

    //新建文件夹--父id
    private static void createFolder(long parentId,String absolutePath,IFileOper<FileInfoRes> oper) {
        // The new folder's name is what FileUtil.getName returns for the path. The full
        // absolutePath is kept in CreateFolderRequest together with the callback.
        String name = FileUtil.getName(absolutePath);
        LogUtil.d_tag(TAG, "createFolder2 name= " + name);
        TobPhotoOdsManager.addPhotoOdsFolder(parentId,name,
                CreateFolderRequest.newRequest(absolutePath,oper));
    }

    //新建文件夹--父path
    private static void createFolder(String parentPath,String absolutePath,IFileOper<FileInfoRes> oper) {
        // Turns the parent path into an id for the id-based overload.
        long parentId = TobPhotoOdsManager.getPhotoOdsIdByPath(parentPath);
        LogUtil.d_tag(TAG, "createFolder1 pid= " + parentId);
        createFolder(parentId, absolutePath, oper);
    }

    //新建文件夹
    public static void createFolder(String absolutePath,IFileOper<FileInfoRes> oper){
        // Public entry point. The chain runs from absolutePath to parent path, then to parent id,
        // then to folder name and the server call.
        String parentPath = FileUtil.getParent(absolutePath);
        LogUtil.d_tag(TAG, "createFolder absolutePath= " + absolutePath +" parentPath= " +parentPath);
        createFolder(parentPath,absolutePath,oper);
    }

    //移动
    public static void moveFiles(List<String> fromPath, String toPath, IFileOper<FromToRes> oper){
        // Resolves each source path in list order, so fromId[i] always belongs to fromPath.get(i).
        int size = fromPath.size();
        long fromId[] = new long[size];
        for(int i=0;i<size;i++){
            fromId[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(fromPath.get(i));
        }
        // movePhotoOds receives the parent path of toPath rather than an id. MoveRequest gets the
        // source paths and that same parent path.
        String parentPath = FileUtil.getParent(toPath);
        LogUtil.d_tag(TAG, "targePath=" + toPath + " parentPath=" + parentPath);
        TobPhotoOdsManager.movePhotoOds(fromId,parentPath,MoveRequest.newRequest(oper, fromPath, parentPath));

    }

    //复制
    public static void copyFiles(long[] fromId, long toId,final SimpleListener<FromToRes> listener) {

    }

    //复制--path
    public static void copyFiles(String[] fromPath, String toPath, final SimpleListener<FromToRes> listener) {
        // Converts the source paths and the target path to ids, then delegates to the id-based
        // overload.
        LogUtil.d_tag(TAG, "copyFiles targetPath:" + toPath);
        int size = fromPath.length;
        long fromId[] = new long[size];
        for(int i=0;i<size;i++){
            fromId[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(fromPath[i]);
        }
        long toId = TobPhotoOdsManager.getPhotoOdsIdByPath(toPath);
        copyFiles(fromId, toId, listener);
    }

    //复制--path
    public static void copyFiles(List<String> fromPath, String toPath, IFileOper<FromToRes> oper) {
        // Resolves ids as the array overload does, but calls copyPhotoOds directly with the
        // IFileOper callback.
        int size = fromPath.size();
        long fromId[] = new long[size];
        for(int i=0;i<size;i++){
            fromId[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(fromPath.get(i));
        }
        long toId = TobPhotoOdsManager.getPhotoOdsIdByPath(toPath);
        // CopyRequest records the parent of the first source path as the origin folder, so the
        // sources are treated as sharing one parent. An empty list throws
        // IndexOutOfBoundsException at get(0).
        TobPhotoOdsManager.copyPhotoOds(fromId, toId, CopyRequest.newRequest(oper, FileUtil.getParent(fromPath.get(0)), toPath));
    }

    public static void rename(String sourcePath, final String newFileName, IFileOper<FromToRes> oper) {
        LogUtil.d_tag(TAG, "rename renameSource:" + sourcePath + " newName:" + newFileName);

        String parentPath;
        String targetRelativePath;
        parentPath = FileUtil.getParent(sourcePath);
        LogUtil.d_tag(TAG, "rename parent:" + parentPath);
        // Builds the target path from the parent plus the new name, adding '/' only when it is
        // missing. For example, parent '/a' with 'x.jpg' gives '/a/x.jpg', and parent '/' gives
        // '/x.jpg' without a doubled slash.
        targetRelativePath = parentPath;
        if (!parentPath.endsWith("/")) {
            targetRelativePath += "/";
        }
        targetRelativePath += newFileName;

        // The server call needs only the id and the new name. RenameRequest keeps both the source
        // and target paths for handling the result.
        long id = TobPhotoOdsManager.getPhotoOdsIdByPath(sourcePath);
        TobPhotoOdsManager.renamePhotoOds(id,newFileName,
                RenameRequest.newRequest(oper, sourcePath, targetRelativePath));
    }

    public static void getQuota(final SimpleListener<QuotaRes> listener) {
        LogUtil.d_tag(TAG, "function getQuota");
        // Wraps the listener in an IFileOper that forwards both outcomes and drops them when the
        // listener is null, so a null listener is accepted.
        TobPhotoOdsManager.getPhotoOdsSpaceInfo(GetSpaceRequest.newRequest(new IFileOper<QuotaRes>(){
            @Override
            public void onException(int code, String msg) {
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(QuotaRes quota) {
                if (listener != null) {
                    listener.onComplete(quota);
                }
            }}));
    }

    public static void updateQuota(final SimpleListener<QuotaRes> listener,long quotaSize) {
        LogUtil.d_tag(TAG, "function getQuota");
        // Uses the same null-tolerant forwarding wrapper as getQuota; quotaSize is passed as the
        // last argument of updatePhotoOdsSpaceInfo.
        TobPhotoOdsManager.updatePhotoOdsSpaceInfo(UpdateSpaceRequest.newRequest(new IFileOper<QuotaRes>(){
            @Override
            public void onException(int code, String msg) {
                if (listener != null) {
                    listener.onException(code, msg);
                }
            }

            @Override
            public void onComplete(QuotaRes quota) {
                if (listener != null) {
                    listener.onComplete(quota);
                }
            }}),quotaSize);
    }

    //删除--id
    public static void deleteFiles(long[] fromId, IFileOper<SimpleRes> oper) {

        // DeleteRequest starts the deletion itself through startDelete, instead of a
        // TobPhotoOdsManager call made here.
        new DeleteRequest(oper, fromId).startDelete();
    }

    //删除--path
    public static void deleteFiles(List<String> deleteFilePathList, IFileOper<SimpleRes> oper) {

        int size = deleteFilePathList.size();
        // An empty list starts no request, and the callback is never invoked.
        if(size>0){
            long fromId[] = new long[size];
            for(int i=0;i<size;i++){
                fromId[i] = TobPhotoOdsManager.getPhotoOdsIdByPath(deleteFilePathList.get(i));
                // Logs each path next to its resolved id, which makes a -1 from an unknown path
                // visible.
                ALiErrorUtil.aLiLog("delete", " ids[i] is " + fromId[i] + " deleteFilePathList.get(i) is "
                        + deleteFilePathList.get(i));
            }
            deleteFiles(fromId,oper);
        }
    }

    //删除--id-->移动至回收站
    public static void trashFiles(long[] fileId, IFileOper<SimpleRes> oper) {
        // The null check only protects this log line; fileId goes to TrashRequest as given.
        LogUtil.d_tag(TAG, "trashFile files:" + (fileId != null ? fileId.length : null));
        new TrashRequest(oper, fileId).startTrash();
    }

    //删除--id --回收站
    public static void deleteFilesByFileId(List<String> fileIds,IFileOper<SimpleRes> oper) {
        LogUtil.d_tag(TAG, "deleteFilesByFileId fileIds:" + (fileIds != null ? fileIds.size() : null));
        // The false flag selects permanent deletion, and restoreFiles passes true to select
        // restore. Both take string ids, unlike the long ids used elsewhere.
        new RestoreOrDeleteRequest(oper, fileIds).startRestoreOrDelete(false);
    }

    //恢复--id --回收站
    public static void restoreFiles(List<String> fileIds,IFileOper<SimpleRes> oper) {
        LogUtil.d_tag(TAG, "restoreFiles fileIds:" + (fileIds != null ? fileIds.size() : null));
        new RestoreOrDeleteRequest(oper, fileIds).startRestoreOrDelete(true);
    }

    //清空回收站
    public static void clearRecyclebin(IFileOper<SimpleRes> oper){
        LogUtil.d_tag(TAG, "clearRecyclebin");
        // Uses the application context from TaskManager.INSTANCE, as the listing and recycle-bin
        // calls do.
        TobPhotoOdsManager.clearRecyclebin(SimpleRequest.newRequest(TaskManager.INSTANCE.getContext(), oper));
    }

    //回收站items
    public static void getRecyclebinList(String marker,int limit, IFileOper<RecyclebinListInfoRes> oper) {
        LogUtil.d_tag(TAG, "getRecyclebinList,marker:" + marker + ",limit:" + limit);
        // marker and limit choose the page of recycle-bin entries, matching how refreshFileList
        // pages folder contents.
        TobPhotoOdsManager.getRecyclebinList(marker,limit, GetRecyclebinFilesRequest.newRequest(TaskManager.INSTANCE.getContext(), oper));
    }
}
