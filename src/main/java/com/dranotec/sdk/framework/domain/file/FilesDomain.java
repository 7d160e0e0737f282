package com.dranotec.sdk.framework.domain.file;

import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileCheckInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.bean.NodeInfo;
import com.dranotec.sdk.framework.domain.BaseDomain;

import java.util.List;

/**
 * 文件逻辑层
 */
public interface FilesDomain extends BaseDomain {

    /**
     * 根据父目录查找本地文件(只查询文件,不查询目录,合并本地json 和本地文件夹中文件)
     *
     * @param parentId       父目录ID
     * @param fullPath       完整路径名称
     * @param thumbnailPath  缓存文件绝对路径
     * @param thumbnailRange 缓存文件扩展名
     * @param isOnlyImg
     * @return 返回实体类
     */
    public List<FileInfo> getFromLocal(long parentId, String fullPath, String thumbnailPath, String thumbnailRange, boolean isOnlyImg);


    /**
     * 获取云文件中的信息
     *
     * @param id
     * @return
     */
    public NodeInfo getFileInfo(long id);

    /**
     * 创建文件或文件夹
     *
     * @param path     本地文件路径（下载/上传）
     * @param cloudId  云节点id
     * @param fileSize 文件大小
     * @return 创建结果，失败返回-1
     */
    public int createFileOrFolder(String path, String cloudId, long fileSize);

    /**
     * 更新文件命名
     *
     * @param nodeId 节点ID
     * @param name   新名称
     * @return
     */
    public boolean rename(long nodeId, String name);


    /**
     * 批量复制文件或者文件夹
     */
    public List<NodeInfo> batchCopyFiles(long[] nodeId, long cloudId);

    /**
     * 批量移除文件
     *
     * @param nodeIds
     * @return
     */
    public List<NodeInfo> batchDeleteFiles(long[] nodeIds);

    /**
     * 批量移动文件
     */
    public List<NodeInfo> batchMoveFiles(long[] nodeIds, String cloudPath);

    /**
     * 是否执行类似回收站删除
     *
     * @param nodeIds      ids
     * @param trashOrMoved true 代表移入回收站，false 代表回收站移除本地文件
     * @return 返回移除成功文件ID
     */
    List<String> batchRestoreOrDeleteFiles(List<String> nodeIds, boolean trashOrMoved);

    /**
     * 批量删除文件
     *
     * @param nodeIds 文件或文件夹id集（nodeId）
     * @return 返回删除成功的文件/夹和id
     */
    public List<NodeInfo> batchTrashFiles(long[] nodeIds);

    /**
     * 批量检查当前云端是否存在该文件名称
     *
     * @param parentId
     * @param file
     * @return
     */
    public List<FileCheckInfo> checkCloudExists(long parentId, String[] file) throws Exception;

    /**
     * 清空回收站文件或文件夹
     *
     * @return
     */
    public boolean clearRecyclebin();

    /**
     * 合成文件路径
     * @param dir
     * @param file    文件名称
     * @return 文件路径
     */
    public String combined(String dir, String path, String file);

    /**
     * 根据ID查询云端节点对象。
     *
     * @param nodeId 云端节点id
     * @return 成功返回对象，失败则返回null
     */
    public NodeInfo getCloudById(long nodeId);

    /**
     * 获取文件列表,默认path
     *
     * @param parentId 父节点id
     * @param path     偏移量
     * @return
     */
    public List<FileInfo> getCloudFileList(long parentId, String path);

    /**
     * 获取文件列表,默认path
     *
     * @param parentId 父节点id
     * @param path     偏移量
     * @return
     */
    public FileInfoListAndMarker getCloudFileListByPage(long parentId, String path, String marker, int pageSize);

    /*
    查询回收站文件信息
     */
    public FileInfoListAndMarker getRecyclebinListByPage(String marker, int pageSize);

    /**
     * 获取云节点id
     *
     * @param path 节点路径
     * @return 云节点id
     */
    public long getCloudIdByPath(String path);

    /**
     * 通过云id获取云端节点完整路径
     *
     * @param nodeId
     * @return 节点地址
     */
    public String getCloudPathById(long nodeId);

    /**
     * 通过云id获取云端节点地址
     *
     * @param nodeId
     * @return 节点地址
     */
    public String getCloudPathById(String nodeId);

    /**
     * 通过云端云盘节点地址或者文件夹地址。
     *
     * @param cloudPath 云盘创建节点的地址路径
     * @return 云端节点信息。
     */
    public NodeInfo getFileInfo(String cloudPath);

    /**
     * 通过云端云盘节点ID获取节点信息
     *
     * @param fileId 云盘创建后节点ID
     * @return 云端节点信息。
     */
    public NodeInfo getFileInfoByFileId(String fileId);


    /**
     * 查询云端空间信息
     *
     * @return
     */
    public DriverInfo getCloudSpaceInfo();

    /**
     * 根据关键字进行查询
     *
     * @param parentId
     * @param keyword
     * @param page
     * @param type
     * @return
     */
    public List<NodeInfo> searchKeyWorld(long parentId, String keyword, int page, int type);


    /**
     * 从回收站恢复文件
     *
     * @param fileId       id
     * @return 是否成功
     */
    boolean restoreFile(String fileId);

    /*删除文件
    @param fileId       id
     */
    boolean trashFile(String fileId);

    /**
     * 更新远程所属连接云空间信息
     *
     * @param cloudId
     * @return
     */
    public DriverInfo updateCloudSpaceInfo(long cloudId);

    /**
     *
     * @param thumbPath   文件缩略图地址
     * @param filePath 本地缓存地址
     */
    public void updateLocalThumbnail(String thumbPath, String filePath);
}
