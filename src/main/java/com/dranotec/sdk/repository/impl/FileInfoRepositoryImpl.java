/*
 * Bridges a cloud file service and a local node table that caches it, mapping local numeric ids to
 * cloud node ids and server paths under the root path "/apps/nubia_cloud". Each cloud call first
 * resolves local ids to cloud node ids through the cache, calls the FileObject or UploadObject
 * service from CloudContextWrapper, then updates the cache. Listing inserts new nodes and updates
 * known ones; delete, move, trash and rename drop the affected nodes and their cached descendants.
 * Most failures are printed and turned into null, false or a negative code rather than thrown.
 */
package com.dranotec.sdk.repository.impl;

import android.text.TextUtils;

import com.dranotec.sdk.api.bean.UploadInfo;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.api.file.FileObject;
import com.dranotec.sdk.api.transfer.UploadObject;
import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfo1;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.repository.IFileInfoRepository;
import com.dranotec.sdk.repository.Utils;
import com.dranotec.sdk.repository.context.CloudContextWrapper;
import com.dranotec.sdk.repository.provider.CloudProvider;
import com.dranotec.sdk.repository.provider.bean.TSlice;
import com.dranotec.sdk.repository.provider.dao.NodeDao;
import com.dranotec.sdk.repository.provider.dao.UploadDao;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

public class FileInfoRepositoryImpl implements IFileInfoRepository {

    private static final String TAG = "FileInfoRepositoryImpl";

    private static final String STATE_ALL = "all";

    private static final String STATE_NORMAL = "normal";

    /**
     * Node table DAO, looked up once in the constructor; every cache read and write in this class
     * goes through it.
     */
    private NodeDao mDao;

    private UploadDao muUploadDao;

    /**
     * Scratch list reused by the batch operations. Each caller clears it before filling it, and
     * getAllFileByParentId appends to it, so one instance should not run two of these calls at the
     * same time.
     */
    private List<FileInfo> deleteNodes;


    /**
     * Both DAOs are fetched from the shared CloudProvider by table name and cast, so a provider
     * that returns another type for these names fails here with ClassCastException.
     */
    public FileInfoRepositoryImpl() {
        mDao = (NodeDao) CloudProvider.INSTANCE.getDao("T_NODE");
        muUploadDao = (UploadDao) CloudProvider.INSTANCE.getDao("T_UPLOAD");

        deleteNodes = new ArrayList<>();
    }

    /**
     * Sets the node's server path to its parent's cached server path plus its own name, or to the
     * root path plus its name when the parent id is "root". The node is changed in place and also
     * returned, so callers can use either.
     */
    private FileInfo addServerPath(FileInfo tnode) {

        String currentLocalPath;
        if (!tnode.getNodeParentId().equals("root")) {
            currentLocalPath = getCloudPathById(tnode.getNodeParentId());
        } else {
            currentLocalPath = "/apps/nubia_cloud";
        }

        String serverPath = String.format("%s/%s", currentLocalPath, tnode.getNodeName());
        tnode.setServerPath(serverPath);
        return tnode;
    }


    /**
     * 删除本地数据库无效数据
     *
     * @param parentPath parent path
     * @param nodes      当前父目录所有文件及文件夹
     * @throws SQLDataException sql data exception.
     */
    private void deleteLocalInvalidData(String parentPath, List<FileInfo> nodes, String type) throws SQLDataException {
        List<FileInfo> usages = mDao.findAllBy(parentPath, type);
        if (usages == null) {
            return;
        }
        // A local list that shadows the shared deleteNodes field, so this method leaves the field
        // untouched.
        List<FileInfo> deleteNodes = new ArrayList<>();
        if (nodes != null) {
            for (FileInfo node : nodes) {
                for (FileInfo usage : usages) {
                    if (usage.getNodeId().equals(node.getNodeId())) {
                        deleteNodes.add(usage);
                    }
                }
            }
        }
        usages.removeAll(deleteNodes);

        if (!usages.isEmpty()) {
            mDao.batchDelete(usages);
        }
    }

    /**
     * 云端返回数据转本地
     *
     * @param node 云端返回的文件信息
     * @return 文件信息
     */
    private FileInfo generator(FileInfo1 node) {

        String serverPath;
        String currentLocalPath;
        if (!node.getParentId().equals("root")) {
            currentLocalPath = getCloudPathById(node.getParentId());
        } else {
            currentLocalPath = "/apps/nubia_cloud";
        }

        serverPath = String.format("%s/%s", currentLocalPath, node.getName());
        FileInfo tnode = new FileInfo();
        tnode.setServerPath(serverPath);


        tnode.setNodeId(node.getFileId());
        tnode.setType(node.getFileType());
        tnode.setNodeName(node.getName());
        tnode.setNodeParentId(currentLocalPath);
        tnode.setSize(node.getSize());
        tnode.setCategory(node.getCategory());
        tnode.setCreateTime(node.getCreateAt());
        tnode.setUpdateTime(node.getUpdateAt());
        tnode.setDownloadUrl(node.getDownloadUrl());
        // An empty thumbnail is skipped so the new FileInfo keeps its own default.
        if (!TextUtils.isEmpty(node.getThumbnail())) {
            tnode.setThumbnail(node.getThumbnail());
        }

        return tnode;
    }

    /**
     * 递归获取目录下所有的文件
     *
     * @param node 节点
     */
    private void getAllFileByParentId(FileInfo node) throws SQLDataException {

        if (node.isFolder()) {

            String strCondition = node.getId() + "";
            List<FileInfo> subNodes = mDao.findAll(strCondition);
            NuLog.dDebug("FileInfoRepositoryImpl","getAllFileByParentId size=" + subNodes.size());
            deleteNodes.addAll(subNodes);
            for (FileInfo subnode : subNodes) {
                NuLog.dDebug("FileInfoRepositoryImpl","getAllFileByParentId subnode=" + subnode.getNodeName());
                getAllFileByParentId(subnode);
            }
        }
    }

    /**
     * Maps a local row id to its cloud node id, giving null when the row is missing or the query
     * fails.
     */
    private String getCloudByFileId(Long pid) {
        try {
            String leftColumn = "id";
            String strCondition = String.format(" %s = %d ", leftColumn, pid);
            FileInfo tnode = mDao.findById(strCondition);
            if (tnode == null) {
                return null;
            }
            return tnode.getNodeId();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a server path to its cloud node id; the root path maps to "root" without a query, and
     * an unknown path gives null. Single quotes in the path are escaped before it goes into the
     * SQL text.
     */
    private String getCloudByServerPath(String path) {

        try {
            String leftColumn = "server_path";

            // A null path throws NullPointerException here, which this method does not catch;
            // callers in this class wrap it in a broader catch.
            if (path.equals("/apps/nubia_cloud")) {
                return "root";
            }
            String strCondition = String.format(" %s = '%s' ", leftColumn, Utils.replaceSingleQuotes(path));
            FileInfo tnode = mDao.findById(strCondition);
            if (tnode == null) {
                return null;
            }
            return tnode.getNodeId();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getCloudByFileId but returns the whole cached row.
     */
    private FileInfo getCloudFileById(Long pid) {

        try {
            String leftColumn = "id";
            String strCondition = String.format(" %s = %d ", leftColumn, pid);
            FileInfo tnode = mDao.findById(strCondition);
            if (tnode == null) {
                return null;
            }
            return tnode;
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 批量复制
     */
    @Override
    public List<FileInfo> batchCopyFiles(long[] pId, long targetPid) {
        try {
            List<String> fileIds = new ArrayList<>();
            String orginNodeId;

            // The target folder must be the root or cached with a cloud node id. Otherwise nothing
            // is sent.
            String toParentNodeId = getServerPath(targetPid);

            if (TextUtils.isEmpty(toParentNodeId)) {
                return null;
            }

            List<FileInfo> nodes = findByIds(pId);
            if (nodes == null || nodes.isEmpty()) {
                return null;
            }

            // The source parent is read from the first node alone, so all ids are expected to
            // share one parent.
            orginNodeId = nodes.get(0).getNodeParentId();
            nodes.get(0).getDriverId();
            for (FileInfo node : nodes) {
                fileIds.add(node.getNodeId());
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .batchCopyFiles(fileIds, toParentNodeId, orginNodeId);
            if (response == null || response.getResponse() == null) {
                return null;
            }


            for (FileInfo node : nodes) {

                node.setParentId(targetPid);
            }

            return nodes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 批量删除
     */
    @Override
    public List<FileInfo> batchDeleteFiles(long[] pId) {
        try {
            List<FileInfo> nodes = findByIds(pId);
            if (nodes == null || nodes.isEmpty()) {
                return null;
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .batchDeleteFiles(nodes);

            List<FileInfo> cdnodes = (List<FileInfo>) response.getResponse();
            if (cdnodes == null || cdnodes.isEmpty()) {
                return null;
            }

            // The shared list is cleared before filling because getAllFileByParentId only appends
            // to it.
            deleteNodes.clear();
            deleteNodes.addAll(cdnodes);
            for (FileInfo node : cdnodes) {
                getAllFileByParentId(node);
            }
            NuLog.dDebug(TAG,"batchDeleteFiles size=" + deleteNodes.size());
            mDao.batchDelete(deleteNodes);

            return cdnodes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * move file to target path.
     * @param pId pids
     * @param targetPath target path
     */
    @Override
    public List<FileInfo> batchMoveFiles(long[] pId, final String targetPath) {
        try {
            // Only a cached folder path or the root path resolves here; any other path stops the
            // move before a cloud call.
            String toParentNodeId = getCloudByServerPath(targetPath);
            NuLog.dDebug(TAG,"batchMoveFiles targetPath=" + targetPath + " targetNodeId=" + toParentNodeId);
            if (TextUtils.isEmpty(toParentNodeId)) {
                return null;
            }

            List<FileInfo> nodes = findByIds(pId);
            if (nodes == null || nodes.isEmpty()) {
                return null;
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .batchMoveFiles(nodes, toParentNodeId);

            if (response == null || response.getResponse() == null) {
                return null;
            }

            List<FileInfo> cdnodes = (List<FileInfo>) response.getResponse();
            if (cdnodes.isEmpty()) {
                return null;
            }
            deleteNodes.clear();
            deleteNodes.addAll(cdnodes);
            for (FileInfo node : cdnodes) {
                getAllFileByParentId(node);
            }
            NuLog.dDebug(TAG,"batchMoveFiles size=" + deleteNodes.size());
            mDao.batchDelete(deleteNodes);

            return cdnodes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> batchRestoreOrDeleteFiles(List<String> fileIds, boolean restore) {
        List<String> filds = null;
        try {
            if (fileIds == null || fileIds.isEmpty()) {
                return null;
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .batchRestoreOrDeleteFiles(fileIds, restore);

            filds = (List<String>) response.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filds;
    }

    /**
     * trash files.
     * @param pId pids
     */
    @Override
    public List<FileInfo> batchTrashFiles(long[] pId) {
        try {
            List<FileInfo> nodes = findByIds(pId);
            if (nodes == null || nodes.isEmpty()) {
                return null;
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .batchTrashFiles(nodes);
            List<FileInfo> cdnodes = (List<FileInfo>) response.getResponse();
            if (cdnodes == null || cdnodes.isEmpty()) {
                return null;
            }
            // Trashed nodes and all their cached descendants are removed from the cache.
            deleteNodes.clear();
            deleteNodes.addAll(cdnodes);
            for (FileInfo node : cdnodes) {
                getAllFileByParentId(node);
            }
            NuLog.dDebug(TAG,"batchTrashFiles size=" + deleteNodes.size());
            mDao.batchDelete(deleteNodes);
            return cdnodes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * 检查重名.
     *
     * @param pId      parent id
     * @param fileName fileName
     * @return check
     */
    public int checkName(Long pId, String fileName) {

        try {
            String strCondition = String.format(" parent_id = %d and node_name='%s'", pId, Utils.replaceSingleQuotes(fileName));
            return mDao.count(strCondition);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean clearRecyclebin() {
        try{
            FileObject fileObject = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);

            NuLog.dDebug(TAG, "clearRecyclebin="+fileObject);

            if (fileObject == null) {
                return false;
            }
            Response response = fileObject.clearRecyclebin();

            if (response == null){
                return false;
            }

            return (boolean) response.getResponse();
        }catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return false;
    }


    /**
     * 合并文件
     *
     * @param fileName 文件名称
     * @param fileHash 文件md5
     * @param uploadId 文件id
     * @return the result
     */
    @Override
    public String combined(String fileName, String fileHash, String uploadId) {
        try {

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(UploadObject.class)
                    .combined(fileName, fileHash, uploadId);

            if (response == null || response.getResponse() == null) {
                return null;
            }
            return (String) response.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建文件夹
     *
     * @param fileName    fileName
     * @param parentId    pid
     */
    @Override
    public int createFileOrFolder(String fileName, final String type, long parentId) {
        int result = -1;
        try {
            String parentNodeId = getServerPath(parentId);
            String currentLocalPath;
            // An uncached parent makes parentNodeId null here, so this call throws and the catch
            // returns -1.
            if (!parentNodeId.equals("root")) {
                currentLocalPath = getCloudPathById(parentNodeId);
            } else {
                currentLocalPath = "/apps/nubia_cloud";
            }
            String path = String.format("%s/%s", currentLocalPath, fileName);
            String targetNodeId = getCloudByServerPath(path);
            // The duplicate check only sees the local cache, so a node that exists on the cloud
            // but was never listed is not caught here.
            if (!TextUtils.isEmpty(targetNodeId)) {
                return 1;
            }

            NuLog.dDebug(TAG,"createFileOrFolder pFileName=" + fileName + " pFileType=" + type + " pId=" + parentId + " currentId=" + parentNodeId);
            if (TextUtils.isEmpty(parentNodeId)) {
                return -1;
            }

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .createFileOrDir(fileName, type, parentNodeId);


            if (response == null || response.getResponse() == null) {
                return -1;
            }
            FileInfo node = (FileInfo) response.getResponse();
            // The new row gets the caller's local parent id and the computed path before saving,
            // so later path and id lookups find it.
            node.setParentId(parentId);
            node.setServerPath(path);
            mDao.save(node);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof RequestCloudException) {
                RequestCloudException exception = (RequestCloudException) e;
                // drive quota exhausted
                if ("QuotaExhausted.Drive".equals(exception.getCode())) {
                    result = -2011;
                }
            }
        }
        return result;
    }

    /**
     * Loads cached rows for the given local ids; a query failure gives null, which every batch
     * caller treats as nothing to do.
     */
    public List<FileInfo> findByIds(long[] ids) {
        try {
            return mDao.findInIds(ids);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<FileInfo> findList(long parentId, final String fileType) {
        try {

            String serverPath = getServerPath(parentId);
            NuLog.dDebug(TAG,"FileInfoRepositoryImpl:findList=" + serverPath);
            if (TextUtils.isEmpty(serverPath)) {
                return null;
            }
            FileObject object = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);

            if (object == null) {
                return null;
            }
            Response response = object.getList(serverPath, fileType);
            if (response == null) {
                return null;
            }

            List<FileInfo> nodes = (List<FileInfo>) response.getResponse();
            if (nodes == null) {
                return null;
            }
            if (nodes.isEmpty()) {
                deleteLocalInvalidData(serverPath, null, fileType);
                return nodes;
            }
            // The cloud list is matched against the cache here; a row that comes back without a
            // local id is taken as new below.
            List<FileInfo> tnodes = mDao.batchQuery(nodes);
            if (tnodes == null || tnodes.isEmpty()) {
                return null;
            }

            List<FileInfo> insertNodes = new ArrayList<>();
            List<FileInfo> updateNodes = new ArrayList<>();
            for (FileInfo nd:tnodes){
                addServerPath(nd);
                NuLog.dDebug(TAG,"node: getId" + nd.getId() +" getParentId=" + nd.getParentId() + " pid=" + parentId);

                if(nd.getId() == null){
                    nd.setParentId(parentId);
                    insertNodes.add(nd);
                }else{
                    updateNodes.add(nd);
                }
            }

            // Pruning runs before the insert and keeps only the rows being updated, so newly
            // inserted rows are never removed by it.
            deleteLocalInvalidData(serverPath, updateNodes, fileType);
            mDao.batchInsert(insertNodes);
            mDao.batchUpdate(updateNodes);
            return tnodes;
        } catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FileInfoListAndMarker findListByPage(long parentId, final String fileType, String marker, int limit) {
        try {

            String serverPath = getServerPath(parentId);
            NuLog.dDebug(TAG,"FileInfoRepositoryImpl:findListByPage=" + serverPath);
            if (TextUtils.isEmpty(serverPath)) {
                return null;
            }
            FileObject object = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);
            NuLog.dDebug(TAG,"FileInfoRepositoryImpl:findListByPage=" + object);
            if (object == null) {
                return null;
            }
            Response response = object.getListByPage(serverPath, fileType, marker, limit);
            if (response == null) {
                return null;
            }

            FileInfoListAndMarker nodesMarker = (FileInfoListAndMarker) response.getResponse();
            if (nodesMarker == null) {
                return null;
            }

            List<FileInfo> nodes = nodesMarker.getList();
            if (nodes == null){
                return nodesMarker;
            }
            if (marker == null && nodes.isEmpty()) {
                deleteLocalInvalidData(serverPath, null, fileType);
                return nodesMarker;
            }

            List<FileInfo> tnodes = mDao.batchQuery(nodes);
            if (tnodes == null || tnodes.isEmpty()) {
                // An empty result from the cache match returns null even though the service
                // returned a non-empty page.
                return null;
            }

            List<FileInfo> insertNodes = new ArrayList<>();
            List<FileInfo> updateNodes = new ArrayList<>();
            for (FileInfo nd:tnodes){
                addServerPath(nd);
                NuLog.dDebug(TAG,"node: getId" + nd.getId() +" getParentId=" + nd.getParentId() + " pid=" + parentId);
                if(nd.getId() == null){
                    nd.setParentId(parentId);
                    insertNodes.add(nd);
                }else{
                    updateNodes.add(nd);
                }
            }

            mDao.batchInsert(insertNodes);
            mDao.batchUpdate(updateNodes);

            return nodesMarker;
        } catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<FileInfo> findLocal(long parentId, String mimeType, String state,
                                    String sortOrder, boolean desc) {

        try{

            String order = desc ? "DESC" : "ASC";

            StringBuilder strWhere = new StringBuilder();
            strWhere.append(" ")
                    .append("parent_id")
                    .append(" = ")
                    .append(parentId);

            if (!TextUtils.isEmpty(mimeType)) {
                strWhere.append("  AND ")
                        .append("type")
                        .append(" = '")
                        .append(Utils.replaceSingleQuotes(mimeType))
                        .append("'");
            }

            if (!TextUtils.isEmpty(state)) {
                strWhere.append("  AND ")
                        .append("state")
                        .append(" = '")
                        .append(Utils.replaceSingleQuotes(state))
                        .append("'");
            }
            // The sort column is quoted as an identifier so it cannot add SQL of its own; it is
            // not checked against the table's columns.
            strWhere.append(" ORDER BY ")
                    .append(quoteIdentifier(sortOrder))
                    .append(" ")
                    .append(order);

            String strCondition = strWhere.toString();
            return mDao.findByClause(strCondition);
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return null;
    }


    @Override
    public FileInfo getCloudById(long id) {
        try {
            return mDao.find(id);
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getCloudIdByPath(String path) {
        long targetPid = -1;
        if (path.equals("/") || path.equals("/apps/nubia_cloud") || path.equals("/apps")) {
            return 0;
        }
        try {
            String leftColumn = "server_path";
            String strCondition = String.format(" %s = '%s' ", leftColumn, Utils.replaceSingleQuotes(path));
            FileInfo node = mDao.findById(strCondition);
            if (node == null) {
                return targetPid;
            }
            targetPid = node.getId();

        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return targetPid;
    }

    @Override
    public String getCloudPathById(String nodeId) {
        try {
            NuLog.dDebug(TAG, "getCloudPathById pid=" + nodeId);
            String leftColumn = "node_id";
            String strCondition = String.format(" %s = '%s' ", leftColumn, Utils.replaceSingleQuotes(nodeId));
            FileInfo tnode = mDao.findById(strCondition);
            if (tnode == null) {
                return null;
            }
            return tnode.getServerPath();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public DriverInfo getCloudSpaceInfo(){
        try {
            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .getCloudSpace();
            if (response == null || response.getResponse() == null) {
                return null;
            }
            return (DriverInfo) response.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    @Override
    public FileInfo getFileInfo(long lid) {

        try {

            String serverPath = getServerPath(lid);
            if (TextUtils.isEmpty(serverPath)) {
                return null;
            }
            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .getFileInfo(serverPath);
            if (response == null || response.getResponse() == null) {
                return null;
            }

            FileInfo node = (FileInfo) response.getResponse();

            node = addServerPath(node);
            return node;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public FileInfo getFileInfoByFileId(String fileId) {
        NuLog.dDebug(TAG,"getFileInfoByFileId =" + fileId);
        if (fileId == null || "".equals(fileId)) {
            return null;
        }
        String strCondition = String.format(" %s = '%s' ", "node_id", Utils.replaceSingleQuotes(fileId));

        try {
            FileInfo tnode =  mDao.findById(strCondition);

            NuLog.dDebug(TAG, "getFileInfoByFileId thumbnail=" + (tnode != null ? tnode.getThumbnail() : null));

            return tnode;
        } catch (SQLDataException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public FileInfo getFileInfoByPath(String path) {
        NuLog.dDebug(TAG,"getFileInfoByPath =" + path);
        if (path.equals("/") || path.equals("/apps/nubia_cloud")) {
            return null;
        }
        String strCondition = String.format(" %s = '%s' and %s is not null ", "server_path", Utils.replaceSingleQuotes(path)
                , "node_parent_id");

        try {
            FileInfo tnode =  mDao.findById(strCondition);
            NuLog.dDebug(TAG, "getFileInfoByPath thumbnail=" + (tnode != null ? tnode.getThumbnail() : null));
            if (tnode != null) {
                if ("file".equals(tnode.getType()) && TextUtils.isEmpty(tnode.getThumbnail())) {
                    NuLog.i(TAG, "getFileInfoByPath tnode.id=" + tnode.getId()
                            + ",serverPath=" + tnode.getServerPath() + ",nodeId=" + tnode.getNodeId()
                            + ",nodeParentId=" + tnode.getNodeParentId());
                }
            }
            return tnode;
        } catch (SQLDataException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public FileInfoListAndMarker getRecyclebinListByPage(String marker, int limit) {
        try{
            FileObject object = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);
            NuLog.dDebug(TAG,"FileInfoRepositoryImpl:getRecyclebinListByPage=" + object);
            if (object == null) {
                return null;
            }
            Response response = object.getRecyclebinListByPage(marker, limit);
            if (response == null) {
                return null;
            }

            FileInfoListAndMarker nodesMarker = (FileInfoListAndMarker) response.getResponse();
            if (nodesMarker == null) {
                return null;
            }

            List<FileInfo> nodes = nodesMarker.getList();
            if (nodes == null){
                return nodesMarker;
            }
            if (marker == null && nodes.isEmpty()) {
                return nodesMarker;
            }

            return nodesMarker;
        } catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the upload service for the URL of one part, numbered by partNum, of the file named by
     * fileName and fileHash; a missing response or upload info gives null.
     */
    public String getUploadUrl(String fileName, String fileHash, int partNum) {
        try {

            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(UploadObject.class)
                    .getUploadUrl(fileName, fileHash, partNum);

            UploadInfo info = (UploadInfo) response.getResponse();
            if (info != null) {
                return info.uploadUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isCheck(long pId, String fileName) throws Exception{
        if (TextUtils.isEmpty(fileName)) {
            throw new RequestCloudException("Check Name Error,is null");
        }
        int count = checkName(pId, fileName);
        return count > 0;
    }

    @Override
    public boolean rename(long pId, String fileName) {
        try {
            String fileId = getServerPath(pId);
            if (TextUtils.isEmpty(fileId)) {
                return false;
            }
            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .renameFileOrFolder(fileId, fileName);
            if (response == null || response.getResponse() == null) {
                return false;
            }

            FileInfo node = (FileInfo) response.getResponse();
            deleteNodes.clear();
            deleteNodes.add(node);

            if (node.getNodeId() != null) {
                if (node.isFolder() && pId > 0) {
                    // The returned node gets the caller's local id because getAllFileByParentId
                    // queries children by local id.
                    node.setId(pId);
                    getAllFileByParentId(node);
                    NuLog.dDebug(TAG,"rename size=" + deleteNodes.size());
                }
            }

            if (deleteNodes.size() > 0) {
                mDao.batchDelete(deleteNodes);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    @Override
    public  boolean restoreFile(String fileId){
        try{
            FileObject fileObject = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);

            NuLog.dDebug(TAG,"restoreFileOrDir() object="+fileObject+",fileId="+fileId);

            if (fileObject == null) {
                return false;
            }
            Response response = fileObject.restoreFile(fileId);

            if (response == null){
                return false;
            }

            return (boolean) response.getResponse();
        }catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return false;
    }

    @Override
    public List<FileInfo> search(long parentId, String keyword, int offset, int limit){
        try {
            // Returns cached children of the local parent whose name holds the keyword, paged by
            // offset and limit.
            String where = String.format(" %s = %d ", "parent_id", parentId);
            List<FileInfo> hits = new ArrayList<>();
            for (FileInfo node : mDao.findAll(where, Integer.MAX_VALUE, 0)) {
                if (keyword == null || (node.getNodeName() != null && node.getNodeName().contains(keyword))) {
                    hits.add(node);
                }
            }
            return hits.subList(Math.min(offset, hits.size()), Math.min(offset + limit, hits.size()));
        }catch (SQLDataException exp){
            exp.printStackTrace();
        }
        return  null;
    }

    @Override
    public boolean trashFile(String fileId){
        try{
            FileObject fileObject = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class);

            NuLog.dDebug(TAG,"trashFileOrDir() object="+fileObject+",fileId="+ fileId);

            if (fileObject == null) {
                return false;
            }
            Response response = fileObject.trashFile(fileId);

            if (response == null){
                return false;
            }

            return (boolean) response.getResponse();
        }catch (NullPointerException exp){
            exp.printStackTrace();
        }catch (RequestCloudException exp){
            exp.printStackTrace();
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return false;
    }

    @Override
    public DriverInfo updateCloudSpaceInfo(long fileSize){

        try {
            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(FileObject.class)
                    .updateCloudSpace(fileSize);
            if (response == null || response.getResponse() == null) {
                return null;
            }
            return (DriverInfo) response.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
    @Override
    public void updateLocalThumbnail(String thumbnail, String fileId) {
        try {
            mDao.updateLocalThumbnail(thumbnail,"node_id=?",new String[]{fileId});
        } catch (SQLDataException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wraps a name in double quotes and doubles any quote inside it, so a"b becomes "a""b". A null
     * name becomes the quoted text null through String.valueOf.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Despite its name, this returns the cloud node id for a local id: "root" when pId is 0 or
     * less, otherwise the cached node id, or null when the row is missing. A null Long throws on
     * unboxing in the comparison.
     */
    private String getServerPath(Long pId) {
        String parentNodeId = "root";
        if (pId > 0) {
            parentNodeId = getCloudByFileId(pId);
        }
        return parentNodeId;
    }

    @Override
    public String getCloudPathById(long pId) {
        String path = "/apps/nubia_cloud";

        try {
            if (pId == 0) {
                return path;
            }

            String leftColumn = "id";
            String strCondition = String.format(" %s = %d ", leftColumn, pId);
            FileInfo tnode =  mDao.findById(strCondition);
            if (tnode == null) {
                return null;
            }
            NuLog.dDebug(TAG,"getCloudPathById2 path=" + tnode.getServerPath());
            return tnode.getServerPath();
        } catch (SQLDataException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 合并文件
     *
     * @param fileName  文件名称
     * @param fileParts 文件块
     * @param uploadId  文件id
     * @return the result
     */
    @Override
    public String combined(String fileName, String uploadId, List<TSlice> fileParts) {
        try {
            Response response = CloudContextWrapper.getContext()
                    .getFactory()
                    .get(UploadObject.class)
                    .combined(fileName, uploadId, fileParts);
            if (response == null || response.getResponse() == null) {
                return null;
            }
            return (String) response.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
