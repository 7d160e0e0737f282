package com.dranotec.sdk.repository.ido;

/**
 * Pairs cloud keys with local ones. nodeId and nodeParentId come from the cloud, and id and
 * parentId are the local numeric equivalents. The Long fields are boxed and can be null.
 */
public class NodeInfo {

    /**
     * from cloud.
     */
    private String nodeId;

    /**
     * fileName.
     */
    private String name;

    /**
     * from cloud.
     */
    private String driverId;

    /**
     * from cloud.
     */
    private String domainId;


    /**
     * from cloud.
     */
    private Long size;

    /**
     * from cloud.
     */
    private String createTime;

    /**
     * from cloud。
     */
    private String updateTime;

    /**
     * category.
     */
    private String category;

    /**
     * file from cloud .
     */
    private String type;

    /**
     * from cloud.
     */
    private String nodeParentId;


    /**
     * from cloud. (nodeParentId -> id)
     */
    private Long parentId;


    /**
     * from local.
     */
    private String serverPath;

    /**
     * from local.
     */
    private String localPath;

    /**
     * file hash.
     */
    private String hash;

    /**
     * from local.
     */
    private String thumbnail;

    /**
     * from local.
     */
    private Long id;


}
