/*
 * Wraps the FilesDomain obtained from ApiCloud.INSTANCE in static calls that turn its FileInfo,
 * NodeInfo and DriverInfo results into TobPhotoOds values and Tob response objects. Lookup methods
 * return a value, or null, directly. The others take a TobRequest, check that it and its response
 * listener exist, check their arguments, call the domain and hand one status-coded response to
 * onResponse. Every callback is invoked on the calling thread before the method returns, so
 * callers get no concurrency from this class. The class holds no mutable state: each call fetches
 * the domain afresh, and only constants are shared.
 */
package com.dranotec.sdk.photoods;

import android.text.TextUtils;

import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileCheckInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.bean.NodeInfo;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.common.TobDefaultResponse;
import com.dranotec.sdk.common.TobRequest;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.framework.domain.file.FilesDomain;
import com.dranotec.sdk.photoods.model.TobCheckNames;
import com.dranotec.sdk.photoods.model.TobCopyPhotoOds;
import com.dranotec.sdk.photoods.model.TobDeletePhotoOds;
import com.dranotec.sdk.photoods.model.TobMovePhotoOds;
import com.dranotec.sdk.photoods.model.TobPhotoOds;
import com.dranotec.sdk.photoods.model.TobRestoreOrDeletePhotoOds;
import com.dranotec.sdk.photoods.model.TobTrashPhotoOds;
import com.dranotec.sdk.photoods.response.TobAddPhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobBaseResponse;
import com.dranotec.sdk.photoods.response.TobCheckNamesResponse;
import com.dranotec.sdk.photoods.response.TobCopyPhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobDeletePhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobGetIdByPathResponse;
import com.dranotec.sdk.photoods.response.TobGetPhotoOdsSpaceResponse;
import com.dranotec.sdk.photoods.response.TobMovePhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobRestoreOrDeletePhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobSearchPhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobTrashPhotoOdsResponse;
import com.dranotec.sdk.photoods.response.TobUpdatePhotoOdsListResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * PhotoOds管理接口，提供PhotoOds的相关操作。</p>
 */
public class TobPhotoOdsManager {

    /**
     * Log tag passed to every NuLog call here, so filtering logs by this value catches all
     * messages from these methods.
     */
    private static final String TAG = "TobPhotoOdsManager";

   
    public static final int PHOTOODS_SORT_TYPE_NAME = 0;
   
    public static final int PHOTOODS_SORT_TYPE_SIZE = 1;
   
    public static final int PHOTOODS_SORT_TYPE_MODIFYTIME = 2;

    /**
     * Type strings handed to createFileOrFolder to choose what gets created; addPhotoOdsFolder and
     * addPhotoOdsFile each pass one of these two.
     */
    private static final String TYPE_FOLDER = "folder";
    private static final String TYPE_FILE = "file";

    /**
     * 查询文件夹信息。</p>
     * @param folderId 文件夹fid
     * @param keyword  关键字
     * @param category 文件类型
     * @param sortType 未使用，始终按名称排序
     * @param order    是否升序
     * @return 返回文件夹信息
     */
    public static TobPhotoOds[] getPhotoOdsList(long folderId, String keyword, String category,
                                                int sortType, boolean order) {
        String sortStr;
        // The sort column is fixed to "node_name" whatever sortType holds, so only the order flag
        // changes how results are ordered.
        sortStr = "node_name";
        // Reads through getFromLocal, a different domain call from the listing calls used by
        // updatePhotoOdsList, so results follow whatever that call returns rather than a paged
        // listing.
        List<FileInfo> nuNodeList = ApiCloud.INSTANCE.getDomain(FilesDomain.class).getFromLocal(folderId,
                keyword, category, sortStr, order);

        // Both a null and an empty list yield null rather than a zero-length array, so callers
        // must null-check before iterating.
        if (nuNodeList == null || nuNodeList.isEmpty()) {
            return null;
        }
        // The array is sized to the list and filled in list order. Only six fields are copied, so
        // thumbnail, path, category and times stay unset on these objects.
        TobPhotoOds[] photoOdsList = new TobPhotoOds[nuNodeList.size()];
        int i = 0;
        for (FileInfo info : nuNodeList) {
            TobPhotoOds photoOds = new TobPhotoOds();
            photoOds.setParentId(info.getParentId());
            photoOds.setId(info.getId());
            photoOds.setName(info.getNodeName());
            photoOds.setType(info.getType());
            photoOds.setSize(info.getSize());
            photoOds.setState(info.getState());
            photoOdsList[i] = photoOds;
            i++;
        }
        return photoOdsList;
    }

    /**
     * 根据fid获取文件或者文件夹的信息。
     *
     * @param id 文件或者文件夹的fid
     * @return 返回文件或者文件夹的信息
     */
    public static TobPhotoOds getPhotoOds(long id) {
        // Fills only id, parent id, name, type, size and state, while the path-based and
        // fileId-based lookups below also copy thumbnails, node id, download URL and server path.
        // The boxed id, parent id and size are copied only when non-null, leaving those fields as
        // TobPhotoOds set them at construction. searchPhotoOds relies on this method and on a null
        // result meaning the node was not found.
        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        NodeInfo fileInfo = domain.getFileInfo(id);
        if(fileInfo != null) {
            TobPhotoOds ods = new TobPhotoOds();
            if (fileInfo.getId() != null) {
                ods.setId(fileInfo.getId());
            }
            if (fileInfo.getParentId() != null) {
                ods.setParentId(fileInfo.getParentId());
            }
            ods.setName(fileInfo.getNodeName());
            ods.setType(fileInfo.getType());
            if (fileInfo.getSize() != null) {
                ods.setSize(fileInfo.getSize());
            }
            ods.setState(fileInfo.getState());
            return ods;
        }else {
            return null;
        }
    }

    /**
     * 根据路径获取文件或者文件夹的信息。
     *
     * @param path 文件或者文件夹的路径
     * @return 返回文件或者文件夹的信息
     */
    public static TobPhotoOds getPhotoOds(String path) {
        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        NodeInfo fileInfo = domain.getFileInfo(path);
        if(fileInfo != null) {
            TobPhotoOds ods = new TobPhotoOds();
            if (fileInfo.getId() != null) {
                ods.setId(fileInfo.getId());
            }
            if (fileInfo.getParentId() != null) {
                ods.setParentId(fileInfo.getParentId());
            }
            ods.setName(fileInfo.getNodeName());
            ods.setType(fileInfo.getType());
            if (fileInfo.getSize() != null) {
                ods.setSize(fileInfo.getSize());
            }
            ods.setState(fileInfo.getState());
            ods.setThumbnail(fileInfo.getThumbnail());
            ods.setLocalThumbnail(fileInfo.getLocalThumbnail());
            // The domain's node id becomes fileId; trashFile later reads it back as the id it
            // hands to the domain's trashFile.
            ods.setFileId(fileInfo.getNodeId());
            ods.setDownloadUrl(fileInfo.getDownloadUrl());
            // The server path recorded is the path argument as given, not a value read back from
            // the node record.
            ods.setServerPath(path);
            return ods;
        }else {
            return null;
        }
    }

    /**
     * 根据cloudFileId获取文件或者文件夹的信息。
     *
     * @param cloudFileId 文件或者文件夹的cloudFileId
     * @return 返回文件或者文件夹的信息
     */
    public static TobPhotoOds getPhotoOdsByFileId(String cloudFileId) {
        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        NodeInfo fileInfo = domain.getFileInfoByFileId(cloudFileId);
        if(fileInfo != null) {
            TobPhotoOds ods = new TobPhotoOds();
            if (fileInfo.getId() != null) {
                ods.setId(fileInfo.getId());
            }
            if (fileInfo.getParentId() != null) {
                ods.setParentId(fileInfo.getParentId());
            }
            ods.setName(fileInfo.getNodeName());
            ods.setType(fileInfo.getType());
            if (fileInfo.getSize() != null) {
                ods.setSize(fileInfo.getSize());
            }
            ods.setState(fileInfo.getState());
            ods.setThumbnail(fileInfo.getThumbnail());
            ods.setLocalThumbnail(fileInfo.getLocalThumbnail());
            ods.setFileId(fileInfo.getNodeId());
            ods.setDownloadUrl(fileInfo.getDownloadUrl());
            // Unlike the path overload, the server path here comes from the node record itself,
            // since no path was supplied.
            ods.setServerPath(fileInfo.getServerPath());
            return ods;
        }else {
            return null;
        }
    }

    /**
     * 添加文件。</p>
     *
     * @param pid      拟添加文件夹的父folder
     * @param fileName 拟添加文件名
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void addPhotoOdsFile(long pid, String fileName,
                                       TobRequest<TobAddPhotoOdsResponse> request) {
        // Delegates with TYPE_FILE; validation and status mapping live in addPhotoOdsFileOrFolder.
        addPhotoOdsFileOrFolder(pid, fileName, TYPE_FILE, request);
    }

    /**
     * 同步获取文件或者文件夹id。</p>
     *
     * @param path 文件或者文件夹的绝对路径
     * @return 返回文件或者文件夹id
     */
    public static long getPhotoOdsIdByPath(String path) {
        // Returns whatever getCloudIdByPath yields, with no check. asyncGetPhotoOdsIdByPath treats
        // a negative value as failure, so callers of this variant must check the sign themselves.
        return ApiCloud.INSTANCE.getDomain(FilesDomain.class).getCloudIdByPath(path);
    }

    /**
     * 获取文件或者文件夹id，结果通过回调返回。</p>
     *
     * @param path    文件或者文件夹的绝对路径
     * @param request 异步访问接口，用来传递返回值结果对象
     */
    public static void asyncGetPhotoOdsIdByPath(String path, TobRequest<TobGetIdByPathResponse> request) {
        // Without a listener there is nowhere to report a result, so the call only logs and
        // returns; the same guard opens almost every callback method here.
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "asyncGetPhotoOdsIdByPath, cannot find callback");
            return;
        }

        // A null path is reported as -999 with id -1 before the domain is consulted.
        if (path == null) {
            request.getResponse().onResponse(TobGetIdByPathResponse.create(-999, -1L));
            return;
        }

        long id = ApiCloud.INSTANCE.getDomain(FilesDomain.class).getCloudIdByPath(path);
        // Any negative id from the domain maps to -999 with id -1. Zero and above succeed with
        // code 0, so an id of 0 counts as found. For example, a lookup returning 42 yields code 0
        // and id 42.
        if (id < 0) {
            request.getResponse().onResponse(TobGetIdByPathResponse.create(-999, -1L));
        } else {
            request.getResponse().onResponse(TobGetIdByPathResponse.create(0, id));
        }
    }

    /**
     * 根据fid获取文件或者文件夹路径path。
     *
     * @param id  文件或者文件夹的id
     * @return 返回文件或者文件夹路径
     */
    public static String getPhotoOdsPathById(long id) {
        // Passes the domain's answer through unchanged; searchPhotoOds uses it to fill each hit's
        // server path.
        return ApiCloud.INSTANCE.getDomain(FilesDomain.class).getCloudPathById(id);
    }

    /**
     * 获取云空间容量信息，使用情况通过回调返回。</p>
     *
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void getPhotoOdsSpaceInfo(TobRequest<TobGetPhotoOdsSpaceResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "getPhotoOdsSpaceInfo, cannot find callback");
            return;
        }
        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // The domain call sits inside try so that any exception becomes a -999 response instead of
        // escaping to the caller, and a null DriverInfo is reported separately as -994. On success
        // the response carries the used size, then the total size, both taken from DriverInfo.
        try {
            DriverInfo driverInfo = noduleOpenManager.getCloudSpaceInfo();
            if (driverInfo == null) {
                request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.
                        create(-994, -1L, -1L));
                return;
            }
            request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.
                    create(0, driverInfo.getUseSize(), driverInfo.getTotalSize()));
        } catch (Exception e) {
            e.printStackTrace();
            request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.create(-999, -1L, -1L));
        }
    }

    /**
     * 更新云空间容量信息，使用情况通过回调返回。</p>
     *
     * @param request  异步访问接口，用来传递返回值结果对象
     * @param value    传给更新接口的参数
     */
    public static void updatePhotoOdsSpaceInfo(TobRequest<TobGetPhotoOdsSpaceResponse> request, long value) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "updatePhotoOdsSpaceInfo, cannot find callback");
            return;
        }
        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        try {
            // value goes straight to updateCloudSpaceInfo. The returned DriverInfo, not value,
            // supplies the sizes reported, and the status codes match getPhotoOdsSpaceInfo: 0 on
            // success, -994 for null, -999 on exception.
            DriverInfo driverInfo = noduleOpenManager.updateCloudSpaceInfo(value);
            if (driverInfo == null) {
                request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.
                        create(-994, -1L, -1L));
                return;
            }
            request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.
                    create(0, driverInfo.getUseSize(), driverInfo.getTotalSize()));
        } catch (Exception e) {
            e.printStackTrace();
            request.getResponse().onResponse(TobGetPhotoOdsSpaceResponse.create(-999, -1L, -1L));
        }
    }

    /**
     * 同步创建文件夹。</p>
     *
     * @param pid      拟添加文件夹的父folder
     * @param fileName 拟添加文件名
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void addPhotoOdsFolder(long pid, String fileName,
                                         TobRequest<TobAddPhotoOdsResponse> request) {
        // Delegates with TYPE_FOLDER; the same checks and status codes as addPhotoOdsFile apply.
        addPhotoOdsFileOrFolder(pid, fileName, TYPE_FOLDER, request);
    }

    /**
     * 添加文件或者文件夹。</p>
     *
     * @param pid      拟添加文件夹的父nodule
     * @param fileName 拟添加文件名
     * @param type     "file"/"folder"
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    private static void addPhotoOdsFileOrFolder(long pid, String fileName, String type,
                                                TobRequest<TobAddPhotoOdsResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "addPhotoOdsFolder, cannot find callback");
            return;
        }
        // An empty or null name, or a negative parent id, is refused with -999 before the domain
        // is called; a parent id of 0 is accepted.
        if (TextUtils.isEmpty(fileName) || pid < 0){
            request.getResponse().onResponse(TobAddPhotoOdsResponse.create(-999, 0));
            return;
        }
        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // createFileOrFolder's int result is mapped to a response code: 0 stays 0, 1 becomes
        // 10724, -2011 is passed through, and every other value collapses to -1000. For example, a
        // return of 7 reports -1000. The second create argument is always 0 here.
        int ret = noduleOpenManager.createFileOrFolder(fileName, type, pid);
        if(ret == 0){
            request.getResponse().onResponse(TobAddPhotoOdsResponse.create(0, 0));
        }else if(ret == 1) {
            request.getResponse().onResponse(TobAddPhotoOdsResponse.create(10724, 0));
        }else if (ret == -2011){
            request.getResponse().onResponse(TobAddPhotoOdsResponse.create(-2011, 0));
        }else {
            request.getResponse().onResponse(TobAddPhotoOdsResponse.create(-1000, 0));
        }
    }



    /**
     * 同步修改文件或者文件夹名称。</p>
     *
     * @param nodePhotoOdsId  文件或者文件夹的id
     * @param nodeName 拟修改文件或者文件夹名
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void renamePhotoOds(long nodePhotoOdsId, String nodeName, TobRequest<TobDefaultResponse> request) {

        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "renamePhotoOds, cannot find callback");
            return;
        }

        // nodeName is not checked here, so an empty or null name reaches rename as given. A false
        // result and any exception both report -999, so callers cannot tell the two apart.
        try {
            FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
            boolean success = noduleOpenManager.rename(nodePhotoOdsId, nodeName);
            if (success) {
                request.getResponse().onResponse(TobDefaultResponse.create(0));
            } else {
                request.getResponse().onResponse(TobDefaultResponse.create(-999));
            }
        } catch (Exception e) {
            request.getResponse().onResponse(TobDefaultResponse.create(-999));
        }
    }

    /**
     * 同步移动多个文件或者文件夹。</p>
     *
     * @param id  拟操作文件或者文件夹的id
     * @param targetId 拟操作目标文件夹的id
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void movePhotoOds(long[] id, String targetId,
                                      TobRequest<TobMovePhotoOdsResponse> request) {
        // The log runs before the callback check, so it is written even when no listener exists. A
        // missing listener then returns without any further log line.
        NuLog.i(TAG, "movePhotoOds targetId="+targetId);
        if (request == null || request.getResponse() == null) {
            return;
        }

        // targetId is a String here, unlike the long in copyPhotoOds, and a null or empty value is
        // refused with -999. An empty id array passes this check and reaches the domain.
        if (id == null || (TextUtils.isEmpty(targetId))) {
            request.getResponse().onResponse(TobMovePhotoOdsResponse.create(-999, null));
            return;
        }

        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        List<NodeInfo> nodeInfos = noduleOpenManager.batchMoveFiles(id, targetId);

        // A null or empty result is reported as -1, which differs from the -999 that copyPhotoOds
        // uses for the same case.
        if (nodeInfos == null || nodeInfos.isEmpty()) {
            request.getResponse().onResponse(TobMovePhotoOdsResponse.create(-1, null));
            return;
        }

        // Each moved node becomes an entry carrying its server path and name with status 0, in
        // returned order. The array length equals the number of nodes the domain returned, not the
        // number of ids requested.
        TobMovePhotoOds[] tobPhotoOds = new TobMovePhotoOds[nodeInfos.size()];
        int i = 0;
        for (NodeInfo nodeInfo : nodeInfos) {
            TobMovePhotoOds cloudResult = TobMovePhotoOds.create(
                    nodeInfo.getServerPath(), nodeInfo.getNodeName(), 0, null);
            tobPhotoOds[i++] = cloudResult;
        }
        request.getResponse().onResponse(TobMovePhotoOdsResponse.create(0, tobPhotoOds));
    }

    /**
     * 同步拷贝多个文件或者文件夹。</p>
     *
     * @param id  拟操作文件或者文件夹的id
     * @param targetId 拟操作目标文件夹的id
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void copyPhotoOds(long[] id, long targetId,
                                      TobRequest<TobCopyPhotoOdsResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "copyPhotoOds, cannot find callback");
            return;
        }

        // A null id array or a negative targetId is refused with -999; a targetId of 0 is allowed.
        if (id == null || (targetId < 0)) {
            request.getResponse().onResponse(TobCopyPhotoOdsResponse.create(-999, null));
            return;
        }

        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        List<NodeInfo> nodeInfos = noduleOpenManager.batchCopyFiles(id, targetId);

        // A null or empty domain result is reported as -999, the same code as bad input.
        if (nodeInfos == null || nodeInfos.isEmpty()) {
            request.getResponse().onResponse(TobCopyPhotoOdsResponse.create(-999, null));
            return;
        }

        TobCopyPhotoOds[] tobPhotoOds = new TobCopyPhotoOds[nodeInfos.size()];
        int i = 0;
        for (NodeInfo nodeInfo : nodeInfos) {
            // Each entry is built from the returned node's id and parent id with status 0, in the
            // domain's order.
            TobCopyPhotoOds cloudResult = TobCopyPhotoOds.create(
                    nodeInfo.getId(), nodeInfo.getParentId(), nodeInfo.getId(), 0,null);
            tobPhotoOds[i++] = cloudResult;
        }
        request.getResponse().onResponse(TobCopyPhotoOdsResponse.create(0, tobPhotoOds));
    }



    /**
     * 同步删除单个或者多个文件或者文件夹。</p>
     *
     * @param nodePhotoOdsIds  拟操作文件或者文件夹的id列表
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void deletePhotoOdses(long[] nodePhotoOdsIds,
                                          TobRequest<TobDeletePhotoOdsResponse> request) {

        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "deletePhotoOdses, cannot find callback");
            return;
        }

        // The id array is passed to batchDeleteFiles unchecked, including a null or empty array,
        // so the domain alone decides the outcome for those.
        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        List<NodeInfo> nodeInfos = noduleOpenManager.batchDeleteFiles(nodePhotoOdsIds);

        if (nodeInfos == null || nodeInfos.isEmpty()) {
            request.getResponse().onResponse(TobDeletePhotoOdsResponse.create(-1, null));
            return;
        }

        // Nodes whose id is null are skipped, but the array keeps the full list length, so skipped
        // nodes leave null slots at the end. For example, three nodes with one null id give a
        // length-3 array whose last element is null.
        TobDeletePhotoOds[] tobPhotoOds = new TobDeletePhotoOds[nodeInfos.size()];
        int i = 0;
        for (NodeInfo info : nodeInfos) {
            NuLog.dDebug(TAG,"deletePhotoOdses info="+info.getId());
            if (info.getId() != null) {
                TobDeletePhotoOds tmp = TobDeletePhotoOds.create(info.getId(),0, null);
                tobPhotoOds[i++] = tmp;
            }
        }
        request.getResponse().onResponse(TobDeletePhotoOdsResponse.create(0, tobPhotoOds));
    }


    /**
     * 同步搜索文件或者文件夹信息。</p>
     *
     * @param nodePhotoOdsId 搜索结果所处的文件夹id
     * @param keyword  关键字
     * @param request  异步访问接口，用来传递返回值结果对象
     * @param count  搜索结果数
     * @param offset 起始位置
     */
    public static void searchPhotoOds(long nodePhotoOdsId, String keyword,
                                        int count, int offset,
                                        TobRequest<TobSearchPhotoOdsResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "searchPhotoOds, cannot find callback");
            return;
        }

        // The request is refused only when the folder id is negative and keyword is also null;
        // either one alone is enough to search.
        if (nodePhotoOdsId < 0 && keyword == null) {
            request.getResponse().onResponse(TobSearchPhotoOdsResponse.create(-999, null));
            return;
        }

        FilesDomain openManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        List<NodeInfo> nodeInfos = openManager.searchKeyWorld(nodePhotoOdsId, keyword, count, offset);
        // A null search result becomes an empty list, so the response is code 0 with a zero-length
        // array rather than an error.
        if (nodeInfos == null) {
            nodeInfos = new ArrayList<>();
        }

        TobPhotoOds[] tobPhotoOds = new TobPhotoOds[nodeInfos.size()];
        TobPhotoOds tmp = null;
        int i = 0;
        // Each hit is looked up again by id and given its server path from getPhotoOdsPathById,
        // which costs two more domain calls per hit. Hits that no longer resolve are dropped.
        for (NodeInfo info : nodeInfos) {
            tmp = getPhotoOds(info.getId());
            if (tmp != null) {
                tmp.setServerPath(getPhotoOdsPathById(info.getId()));
                tobPhotoOds[i++] = tmp;
            }
        }
        // Arrays.copyOf trims the array to the filled count, so unlike deletePhotoOdses no null
        // slots remain. For example, four hits with one unresolved give i = 3 and a length-3
        // array.
        request.getResponse().onResponse(TobSearchPhotoOdsResponse.create(0, Arrays.copyOf(tobPhotoOds, i)));
    }

    /**
     * 同步检测某个名字是否可用，主要用于创建文件或文件夹前的初始化。</p>
     *
     * @param names  命名列表
     * @param nodePhotoOdsId 命名列表所处的文件夹id
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void checkNames(String[] names, long nodePhotoOdsId,
                                    TobRequest<TobCheckNamesResponse> request) {

        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "checkNames, cannot find callback");
            return;
        }

        // A null names array or a negative folder id is refused with -999 and folder id -1.
        if (names == null || nodePhotoOdsId < 0) {
            request.getResponse().onResponse(TobCheckNamesResponse.create(-999, -1, null));
            return;
        }

        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        try {
            List<FileCheckInfo> checkInfoList = domain.checkCloudExists(nodePhotoOdsId, names);
            // A null or empty check list is reported as -999 but still echoes the folder id,
            // whereas an exception reports folder id -1, so the two failures can be told apart.
            if (checkInfoList == null || checkInfoList.isEmpty()) {
                request.getResponse().onResponse(TobCheckNamesResponse.create(-999, nodePhotoOdsId, null));
                return;
            }

            TobCheckNames[] checkNames = new TobCheckNames[checkInfoList.size()];
            int i = 0;
            // Each entry pairs a name with its exists flag, in the order checkCloudExists returned
            // them.
            for (FileCheckInfo checkInfo : checkInfoList) {
                checkNames[i] = TobCheckNames.create(checkInfo.getName(), checkInfo.isExists());
                i++;
            }
            request.getResponse().onResponse(TobCheckNamesResponse.create(0, nodePhotoOdsId, checkNames));

        } catch (Exception e) {
            request.getResponse().onResponse(TobCheckNamesResponse.create(-999, -1, null));
        }
    }



    // 将UTC时间字符串解析为毫秒时间戳，失败返回0
    static private long timeFormat(String timeString)
    {
        // Every "Z" in the string, not only a trailing one, becomes " UTC" so the text matches the
        // space-separated zone field of the pattern. A null timeString throws NullPointerException
        // here, which is why both callers check for null first.
        String timeStringFix = timeString.replace("Z", " UTC");
        // A fresh formatter per call means no SimpleDateFormat instance is shared between calls or
        // threads; that class keeps mutable parse state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");

        try {
            Date date = simpleDateFormat.parse(timeStringFix);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * 同步获取目录下的列表，并填充。</p>
     *
     * @param nodePhotoOdsId  拟操作文件或者文件夹的id
     * @param orderBy  排序方式
     * @param marker  分页标记
     * @param limit  每页的条数
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void updatePhotoOdsList(long nodePhotoOdsId, String orderBy,
                                            String marker, int limit,
                                            TobRequest<TobUpdatePhotoOdsListResponse> request) {
        NuLog.dDebug(TAG,"updatePhotoOdsList pid:"+nodePhotoOdsId + " marker:"+marker+" limit:"+limit);
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "updatePhotoOdsList, cannot find callback");
            return;
        }

        // A negative folder id is refused with -999, zero count, no list and no marker; 0 is a
        // valid folder id.
        if (nodePhotoOdsId < 0){
            request.getResponse().onResponse(TobUpdatePhotoOdsListResponse.
                    create(-999, 0, false, null,null));
            return;
        }
        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);

        List<FileInfo> fileInfoList = null;
        String nextMarker = null;
        // Only a null marker together with a negative limit takes the whole-listing path, which
        // gives no next marker; any other combination uses the paged call. For example, marker
        // null with limit 50 fetches the first page of 50, while marker null with limit -1 fetches
        // everything.
        if(marker == null && limit<0) {
            fileInfoList = domain.getCloudFileList(nodePhotoOdsId, orderBy);
        }else {
            FileInfoListAndMarker infoListAndMarker = domain.getCloudFileListByPage(nodePhotoOdsId, orderBy, marker, limit);
            // A null page object leaves both the list and the next marker null, which the check
            // below turns into an empty success.
            if (infoListAndMarker != null) {
                fileInfoList = infoListAndMarker.getList();
            }
            if (infoListAndMarker != null) {
                nextMarker = infoListAndMarker.getNextMarker();
            }
        }
        // A missing list is answered with code 0, count 0 and no items, so callers see an empty
        // folder rather than an error.
        if (fileInfoList == null) {
            request.getResponse().onResponse(TobUpdatePhotoOdsListResponse.
                    create(0, 0, false, null,null));
            return;
        }

        // Every returned FileInfo fills exactly one slot, so the array has no null entries and its
        // length equals the count sent back.
        TobPhotoOds[] tobPhotoOds = new TobPhotoOds[fileInfoList.size()];
        int i = 0;
        long ctime;
        long mtime;
        for (FileInfo info : fileInfoList) {
            NuLog.dDebug(TAG,"TNode id="+info.getId() + " size="+info.getSize() + "name ="+info.getNodeName());
            TobPhotoOds photoOds = new TobPhotoOds();
            photoOds.setParentId(info.getParentId());
            if (info.getId() != null) {
                photoOds.setId(info.getId());
            }
            photoOds.setName(info.getNodeName());
            photoOds.setType(info.getType());
            if (info.getSize() != null) {
                photoOds.setSize(info.getSize());
            }
            // Creation and update times are converted only when present. Absent times leave the
            // object's defaults, and unparsable ones become 0 through timeFormat.
            if(info.getCreateTime()!=null){
                ctime = info.getCreateTime()==null? 0:timeFormat(info.getCreateTime());
                photoOds.setCTime(ctime);
            }
            if(info.getUpdateTime()!=null){
                mtime = info.getUpdateTime()==null?0:timeFormat(info.getUpdateTime());
                photoOds.setMTime(mtime);
            }
            photoOds.setServerPath(info.getServerPath());
            photoOds.setState(info.getState());
            photoOds.setCategory(info.getCategory());
            tobPhotoOds[i++] = photoOds;
        }

        // The third argument is always false here. The next marker is non-null only on the paged
        // path, and it is the value a caller passes back as marker to get the following page.
        request.getResponse().onResponse(TobUpdatePhotoOdsListResponse.create(0,
                fileInfoList.size(), false, tobPhotoOds,nextMarker));
    }

    /**
     * 同步获取云端回收站的列表，并填充。</p>
     *
     *
     * @param endPosition  最后一条文件的唯一id
     * @param pageSize  每页的条数
     */
    public static void getRecyclebinList(String endPosition, int pageSize,
                                            TobRequest<TobUpdatePhotoOdsListResponse> request) {
        NuLog.dDebug(TAG,"getRecyclebinList marker:"+endPosition + " limit:"+pageSize);
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "getRecyclebinList, cannot find callback");
            return;
        }

        FilesDomain domain = ApiCloud.INSTANCE.getDomain(FilesDomain.class);

        List<FileInfo> fileInfoList = null;
        String nextMarker = null;

        // The recycle bin listing is always paged; endPosition and pageSize go straight to the
        // domain with no range check.
        FileInfoListAndMarker infoListAndMarker = domain.getRecyclebinListByPage(endPosition, pageSize);
        if (infoListAndMarker != null) {
            fileInfoList = infoListAndMarker.getList();
        }
        if (infoListAndMarker != null) {
            nextMarker = infoListAndMarker.getNextMarker();
        }

        if (fileInfoList == null) {
            request.getResponse().onResponse(TobUpdatePhotoOdsListResponse.
                    create(0, 0, false, null,null));
            return;
        }

        TobPhotoOds[] tobPhotoOds = new TobPhotoOds[fileInfoList.size()];
        int i = 0;
        long ctime;
        long mtime;
        for (FileInfo info : fileInfoList) {
            NuLog.dDebug(TAG,"TNode id="+info.getId() + " size="+info.getSize() + "name ="+info.getNodeName());
            // Unlike updatePhotoOdsList, the parent id is not copied here. The node id is copied
            // as fileId, and a trash time, when present, is parsed like the other times, giving 0
            // on failure.
            TobPhotoOds photoOds = new TobPhotoOds();
            if (info.getId() != null) {
                photoOds.setId(info.getId());
            }
            photoOds.setName(info.getNodeName());
            photoOds.setType(info.getType());
            if (info.getSize() != null) {
                photoOds.setSize(info.getSize());
            }
            if(info.getCreateTime()!=null){
                ctime = info.getCreateTime()==null? 0:timeFormat(info.getCreateTime());
                photoOds.setCTime(ctime);
            }
            if(info.getUpdateTime()!=null){
                mtime = info.getUpdateTime()==null?0:timeFormat(info.getUpdateTime());
                photoOds.setMTime(mtime);
            }
            photoOds.setServerPath(info.getServerPath());
            photoOds.setState(info.getState());
            photoOds.setCategory(info.getCategory());
            photoOds.setFileId(info.getNodeId());
            if (info.getTrashTime() != null) {
                photoOds.setTrashTime(timeFormat(info.getTrashTime()));
            }
            tobPhotoOds[i++] = photoOds;
        }

        request.getResponse().onResponse(TobUpdatePhotoOdsListResponse.create(0,
                fileInfoList.size(), false, tobPhotoOds,nextMarker));
    }


    /**
     * 同步恢复回收站文件。</p>
     *
     * @param nodeIds  单个或者多个节点(文件或者文件夹)的id列表
     * @param restore  表示删除或者恢复
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void restoreOrDeleteFiles(List<String> nodeIds, boolean restore, TobRequest<TobRestoreOrDeletePhotoOdsResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "restoreFiles, cannot find callback");
            return;
        }

        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // restore is handed to the domain as is. nodeIds is not checked, so a null or empty list
        // reaches batchRestoreOrDeleteFiles.
        List<String> resultIds = noduleOpenManager.batchRestoreOrDeleteFiles(nodeIds,restore);

        // A null or empty result reports -1 with no entries.
        if (resultIds == null || resultIds.isEmpty()) {
            request.getResponse().onResponse(TobRestoreOrDeletePhotoOdsResponse.create(-1, null));
            return;
        }

        TobRestoreOrDeletePhotoOds[] tobPhotoOds = new TobRestoreOrDeletePhotoOds[resultIds.size()];
        int i = 0;
        // Null ids are skipped, but the array keeps its full size, so they leave trailing null
        // slots; each kept id gets status 0.
        for (String info : resultIds) {
            NuLog.dDebug(TAG,"restoreFiles info="+info);
            if (info != null) {
                TobRestoreOrDeletePhotoOds tmp = TobRestoreOrDeletePhotoOds.create(info,0, null);
                tobPhotoOds[i++] = tmp;
            }
        }
        request.getResponse().onResponse(TobRestoreOrDeletePhotoOdsResponse.create(0, tobPhotoOds));
    }
    /**
     * 同步恢复单个回收站文件。</p>
     *
     * @param nodeId 回收站文件的id
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void restoreFile(String nodeId, TobRequest<TobBaseResponse> request) {
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "restoreFile, cannot find callback");
            return;
        }

        // A null or empty id is refused with -999 before the domain is called; otherwise the
        // boolean result maps to 0 or -1000.
        if(nodeId == null || TextUtils.isEmpty(nodeId)){
            NuLog.i(TAG, "fileId is invalid");
            request.getResponse().onResponse(TobBaseResponse.create(-999));
            return;
        }
        FilesDomain nodeManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        boolean success = nodeManager.restoreFile(nodeId);
        request.getResponse().onResponse(TobBaseResponse.create(success? 0: -1000));
    }

    /**
     * 同步将文件删除到回收站。</p>
     *
     * @param path  文件的路径
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void trashFile(String path, TobRequest<TobBaseResponse> request) {
        // The path is resolved to a node before the callback is checked, so this lookup runs even
        // when no listener is set. A path that resolves to nothing gives a null fileId and
        // therefore -999.
        TobPhotoOds photoOds = TobPhotoOdsManager.getPhotoOds(path);
        TobPhotoOdsManager.getPhotoOdsIdByPath(path);
        String fileId= photoOds != null ? photoOds.getFileId() : null;
        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "trashFile, cannot find callback");
            return;
        }

        if(fileId == null || TextUtils.isEmpty(fileId)){
            NuLog.i(TAG, "fileId is invalid");
            request.getResponse().onResponse(TobBaseResponse.create(-999));
            return;
        }
        FilesDomain nodeManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // The domain receives the node id taken from the path lookup, not the path itself; false
        // maps to -1000.
        boolean success = nodeManager.trashFile(fileId);
        request.getResponse().onResponse(TobBaseResponse.create(success? 0: -1000));
    }


    /**
     * 同步将单个或者多个文件删除到回收站。</p>
     *
     * @param nodeIds  单个或者多个节点(文件或者文件夹)的id列表
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void trashFiles(long[] nodeIds, TobRequest<TobTrashPhotoOdsResponse> request) {

        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "trashFiles, cannot find callback");
            return;
        }

        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // The ids go to batchTrashFiles unchecked. Result handling matches deletePhotoOdses: -1
        // for a null or empty list, status 0 per node, and null ids skipped, leaving trailing null
        // slots.
        List<NodeInfo> nodeInfos = noduleOpenManager.batchTrashFiles(nodeIds);

        if (nodeInfos == null || nodeInfos.isEmpty()) {
            request.getResponse().onResponse(TobTrashPhotoOdsResponse.create(-1, null));
            return;
        }

        TobTrashPhotoOds[] tobPhotoOds = new TobTrashPhotoOds[nodeInfos.size()];
        int i = 0;
        for (NodeInfo info : nodeInfos) {
            NuLog.dDebug(TAG,"trashFiles info="+info.getId());
            if (info.getId() != null) {
                TobTrashPhotoOds tmp = TobTrashPhotoOds.create(info.getId(),0, null);
                tobPhotoOds[i++] = tmp;
            }
        }
        request.getResponse().onResponse(TobTrashPhotoOdsResponse.create(0, tobPhotoOds));
    }

    /**
     * 同步删除回收站所有文件。</p>
     *
     * @param request  异步访问接口，用来传递返回值结果对象
     */
    public static void clearRecyclebin(TobRequest<TobBaseResponse> request) {

        if (request == null || request.getResponse() == null) {
            NuLog.i(TAG, "clearRecyclebin, cannot find callback");
            return;
        }

        FilesDomain noduleOpenManager = ApiCloud.INSTANCE.getDomain(FilesDomain.class);
        // Clears the whole bin in one call; true maps to 0 and false to -1000, and no list of
        // removed items is returned.
        boolean ret = noduleOpenManager.clearRecyclebin();
        request.getResponse().onResponse(TobBaseResponse.create(ret?0:-1000));

    }

}
