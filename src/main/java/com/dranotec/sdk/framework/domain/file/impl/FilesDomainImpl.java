/*
 * Adapts the file repository to the FilesDomain interface, mostly by forwarding each call and, for
 * node-returning methods, copying selected FileInfo fields into new NodeInfo objects. getFromLocal
 * and the batch-copy, delete, move, trash and search methods turn a null or empty repository list
 * into null. rename and createFileOrFolder catch exceptions and return false or -1. The remaining
 * methods return the repository's value unchanged. Each instance owns the repository built in its
 * constructor.
 */
package com.dranotec.sdk.framework.domain.file.impl;

import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileCheckInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.bean.NodeInfo;
import com.dranotec.sdk.framework.domain.file.FilesDomain;
import com.dranotec.sdk.repository.IFileInfoRepository;
import com.dranotec.sdk.repository.impl.FileInfoRepositoryImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表逻辑实现
 */
public class FilesDomainImpl implements FilesDomain {

    //存储库接口，用于实现各类操作
    private IFileInfoRepository mRepository;
    //失败结果
    private static final int RESULT_FAIL = -1;

    public FilesDomainImpl(){
        // Each instance gets a fresh repository; ApiCloud.init creates a new FilesDomainImpl every
        // time it runs, so repeated init calls replace the repository rather than share it.
        mRepository =  new FileInfoRepositoryImpl();
    }

    /**
     * 根据父目录查找本地文件(只查询文件,不查询目录,合并本地json 和本地文件夹中文件)
     *
     * @param parentId       父目录ID
     * @param fullPath       完整路径名称
     * @param thumbnailPath  缓存文件绝对路径
     * @param thumbnailRange 缓存文件扩展名
     * @param isOnlyImg      只查找图片信息
     * @return 返回实体类
     */
    @Override
    public List<FileInfo> getFromLocal(long parentId, String fullPath, String thumbnailPath, String thumbnailRange, boolean isOnlyImg) {
        List<FileInfo> datas = mRepository.findLocal(parentId, fullPath, thumbnailPath, thumbnailRange, isOnlyImg);
        // Null and empty are both collapsed to null, so callers never receive an empty list and
        // must null-check instead.
        if (datas != null && !datas.isEmpty()) {
            return datas;
        }
        return null;
    }

    /**
     * 更新名称
     *
     * @param nodeId 节点ID
     * @param name   新名称
     */
    @Override
    public boolean rename(long nodeId, String name) {
        boolean res = false;
        // Any exception is printed and reported as false, so callers cannot tell a thrown error
        // from the repository returning false.
        try {
            res = mRepository.rename(nodeId, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 批量复制文件或者文件夹
     * @param nodeId
     */
    @Override
    public List<NodeInfo> batchCopyFiles(long[] nodeId, long cloudId) {
        List<FileInfo> datas = mRepository.batchCopyFiles(nodeId, cloudId);
        // Only parentId and id are carried over, and other NodeInfo fields are not set. Copying
        // three nodes yields three entries in the order the repository returned them.
        if (datas != null && !datas.isEmpty()) {
            List<NodeInfo> res = new ArrayList<>();
            NodeInfo nodeInfo;
            for (FileInfo fileInfo : datas) {
                nodeInfo = new NodeInfo();
                nodeInfo.setParentId(fileInfo.getParentId());
                nodeInfo.setId(fileInfo.getId());
                res.add(nodeInfo);
            }
            return res;
        }
        return null;
    }


    /**
     * 批量删除文件
     *
     * @param nodeIds 文件或文件夹id集（nodeId）
     */
    @Override
    public List<NodeInfo> batchDeleteFiles(long[] nodeIds) {
        List<FileInfo> datas = mRepository.batchDeleteFiles(nodeIds);
        // Keeps nodeId and id for each deleted entry; an empty result becomes null, as in the
        // other batch methods.
        if (datas != null && !datas.isEmpty()) {
            List<NodeInfo> res = new ArrayList<>();
            NodeInfo nodeInfo;
            for (FileInfo fileInfo : datas) {
                nodeInfo = new NodeInfo();
                nodeInfo.setNodeId(fileInfo.getNodeId());
                nodeInfo.setId(fileInfo.getId());
                res.add(nodeInfo);
            }
            return res;
        }
        return null;
    }

    @Override
    public List<NodeInfo> batchMoveFiles(long[] fileIds, String serverPath) {
        List<FileInfo> datas = mRepository.batchMoveFiles(fileIds, serverPath);
        // Unlike the other batch methods, each result carries serverPath and nodeName but no ids,
        // so callers can only match moved entries by path or name.
        if (datas != null && !datas.isEmpty()) {
            List<NodeInfo> res = new ArrayList<>();
            NodeInfo nodeInfo;
            for (FileInfo fileInfo : datas) {
                nodeInfo = new NodeInfo();
                nodeInfo.setServerPath(fileInfo.getServerPath());
                nodeInfo.setNodeName(fileInfo.getNodeName());
                res.add(nodeInfo);
            }
            return res;
        }
        return null;
    }

    /**
     * 批量移入回收站
     *
     * @param nodeIds 文件或文件夹id集
     */
    @Override
    public List<NodeInfo> batchTrashFiles(long[] nodeIds) {
        // Same mapping as batchDeleteFiles: nodeId and id only.
        List<FileInfo> datas = mRepository.batchTrashFiles(nodeIds);
        if (datas != null && !datas.isEmpty()) {
            List<NodeInfo> res = new ArrayList<>();
            NodeInfo nodeInfo;
            for (FileInfo fileInfo : datas) {
                nodeInfo = new NodeInfo();
                nodeInfo.setNodeId(fileInfo.getNodeId());
                nodeInfo.setId(fileInfo.getId());
                res.add(nodeInfo);
            }
            return res;
        }
        return null;
    }

    @Override
    /**
     * 是否执行类似回收站删除
     *
     * @param fileIds      ids
     * @param trashOrMoved true 代表移入回收站，false 代表回收站移除本地文件
     * @return 返回移除成功文件ID
     */
    public List<String> batchRestoreOrDeleteFiles(List<String> fileIds, boolean trashOrMoved) {
        // Passed through as is, so an empty list from the repository reaches the caller, unlike
        // the batch methods above.
        return mRepository.batchRestoreOrDeleteFiles(fileIds, trashOrMoved);
    }

    @Override
    public boolean clearRecyclebin() {
        return mRepository.clearRecyclebin();
    }

    /**
     * 检索除本地存储其余地方的存储文件是否存在当前命名。
     *
     * @param parentId 父节点id
     * @param nameArray 文件名称集
     */
    @Override
    public List<FileCheckInfo> checkCloudExists(long parentId, String[] nameArray) throws Exception {

        // An empty array is rejected with a generic exception; a null array fails here with
        // NullPointerException before any lookup.
        if(nameArray.length==0){
            throw new Exception("查询失败");
        }
        List<FileCheckInfo> listInfos = new ArrayList<>();
        for (String name : nameArray) {
            // One repository lookup runs per name, and results keep the input order. Duplicate
            // names produce duplicate entries: a.jpg given twice yields two FileCheckInfo items
            // with the same name and flag.
            boolean ret = mRepository.isCheck(parentId, name);
            FileCheckInfo fileInfo = new FileCheckInfo();
            fileInfo.setExists(ret);
            fileInfo.setName(name);
            listInfos.add(fileInfo);
        }
        return listInfos;
    }

    @Override
    public String combined(String fullPath, String dir, String nodeName) {
        // Arguments are forwarded by position, and the names here differ from the interface's
        // (dir, path, file), so the repository's parameter order decides what each one means.
        return mRepository.combined(fullPath,dir,nodeName);
    }


    @Override
    public NodeInfo getCloudById(long cloudId) {
        // Returns only id and parentId, a lighter copy than getFileInfo.
        FileInfo fileInfo = mRepository.getCloudById(cloudId);
        if (null == fileInfo) {
            return null;
        }
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setId(fileInfo.getId());
        nodeInfo.setParentId(fileInfo.getParentId());
        return nodeInfo;
    }


    @Override
    public List<FileInfo> getCloudFileList(long parentId, String path) {
        // The list and paging calls forward to the repository without the null-for-empty
        // conversion, so marker and page-size handling is whatever the repository does.
        return mRepository.findList(parentId, path);
    }

    @Override
    public FileInfoListAndMarker getCloudFileListByPage(long parentId, String path, String marker, int pageSize) {
        return mRepository.findListByPage(parentId, path, marker,pageSize);
    }

    @Override
    public FileInfoListAndMarker getRecyclebinListByPage(String marker, int pageSize) {
        return mRepository.getRecyclebinListByPage(marker,pageSize);
    }

    @Override
    public long getCloudIdByPath(String path) {
        return mRepository.getCloudIdByPath(path);
    }

    @Override
    public String getCloudPathById(long nodeId) {
        return mRepository.getCloudPathById(nodeId);
    }

    @Override
    public NodeInfo getFileInfo(String cloudPath) {
        // Copies ten fields, including thumbnail, localThumbnail, nodeId and downloadUrl;
        // getFileInfoByFileId below copies the same set.
        FileInfo fileInfo = mRepository.getFileInfoByPath(cloudPath);
        if(null == fileInfo)
            return null;
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setId(fileInfo.getId());
        nodeInfo.setParentId(fileInfo.getParentId());
        nodeInfo.setNodeName(fileInfo.getNodeName());
        nodeInfo.setType(fileInfo.getType());
        nodeInfo.setSize(fileInfo.getSize());
        nodeInfo.setThumbnail(fileInfo.getThumbnail());
        nodeInfo.setLocalThumbnail(fileInfo.getLocalThumbnail());
        nodeInfo.setState(fileInfo.getState());
        nodeInfo.setNodeId(fileInfo.getNodeId());
        nodeInfo.setDownloadUrl(fileInfo.getDownloadUrl());
        return nodeInfo;
    }

    @Override
    public NodeInfo getFileInfo(long cloudId) {
        // The id-based lookup copies only six fields: thumbnail, localThumbnail, nodeId and
        // downloadUrl are not set.
        FileInfo fileInfo = mRepository.getFileInfo(cloudId);
        if(null == fileInfo)
            return null;
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setId(fileInfo.getId());
        nodeInfo.setParentId(fileInfo.getParentId());
        nodeInfo.setNodeName(fileInfo.getNodeName());
        nodeInfo.setType(fileInfo.getType());
        nodeInfo.setSize(fileInfo.getSize());
        nodeInfo.setState(fileInfo.getState());
        return nodeInfo;
    }

    @Override
    public NodeInfo getFileInfoByFileId(String fileId) {
        FileInfo fileInfo = mRepository.getFileInfoByFileId(fileId);
        if(null == fileInfo)
            return null;
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setId(fileInfo.getId());
        nodeInfo.setParentId(fileInfo.getParentId());
        nodeInfo.setNodeName(fileInfo.getNodeName());
        nodeInfo.setType(fileInfo.getType());
        nodeInfo.setSize(fileInfo.getSize());
        nodeInfo.setThumbnail(fileInfo.getThumbnail());
        nodeInfo.setLocalThumbnail(fileInfo.getLocalThumbnail());
        nodeInfo.setState(fileInfo.getState());
        nodeInfo.setNodeId(fileInfo.getNodeId());
        nodeInfo.setDownloadUrl(fileInfo.getDownloadUrl());
        return nodeInfo;
    }

    @Override
    public DriverInfo getCloudSpaceInfo() {
        return mRepository.getCloudSpaceInfo();
    }

    @Override
    public List<NodeInfo> searchKeyWorld(long parentId, String keyWorld, int page, int pageSize) {
        // The fourth argument, declared as type in the interface, is passed to the repository in
        // its pageSize position. A null or empty result gives null, and each hit keeps only id and
        // parentId.
        List<FileInfo> datas = mRepository.search(parentId, keyWorld, page, pageSize);
        if(datas == null || datas.size()==0){
            return null;
        }
        List<NodeInfo> nodeInfos = new ArrayList<>();
        for(FileInfo fileInfo : datas){
            NodeInfo nodeInfo = new NodeInfo();
            nodeInfo.setId(fileInfo.getId());
            nodeInfo.setParentId(fileInfo.getParentId());
            nodeInfos.add(nodeInfo);
        }
        return nodeInfos;
    }

    @Override
    public String getCloudPathById(String fileId) {
        return mRepository.getCloudPathById(fileId);
    }

    /**
     * Single-file trash and restore return the repository's boolean directly, with no catch here,
     * so any exception the repository throws reaches the caller, unlike in rename.
     */
    @Override
    public boolean trashFile(String fileId) {
        return mRepository.trashFile(fileId);
    }

    /**
     * 从回收站恢复文件
     *
     * @param fileId     id
     * @return 是否成功
     */
    @Override
    public boolean restoreFile(String fileId) {
        return mRepository.restoreFile(fileId);
    }

    /**
     * 创建文件或文件夹
     *
     * @param path     本地文件路径（下载/上传）
     * @param cloudId  云节点id
     * @param fileSize 文件大小
     * @return 创建结果，失败返回 RESULT_FAIL
     */
    @Override
    public int createFileOrFolder(String path, String cloudId, long fileSize) {
        int tid;
        try {
            // Any exception becomes RESULT_FAIL (-1), the failure value the interface documents;
            // otherwise the repository's value is returned unchanged.
            tid = mRepository.createFileOrFolder(path, cloudId, fileSize);
        } catch (Exception e) {
            tid = RESULT_FAIL;
            e.printStackTrace();
        }
        return tid;
    }

    @Override
    public DriverInfo updateCloudSpaceInfo(long cloudId) {
        // Forwarded as is, so whatever DriverInfo the repository returns, null included, reaches
        // the caller.
        return mRepository.updateCloudSpaceInfo(cloudId);
    }

    @Override
    public void updateLocalThumbnail(String path, String thumbnail) {
        // Parameter names are swapped relative to the interface's (thumbPath, filePath), but
        // argument order is kept, so the first argument still goes first to the repository.
        mRepository.updateLocalThumbnail(path,thumbnail);
    }
}
