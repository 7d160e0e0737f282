package com.dranotec.sdk.api.thumbnail;

import com.dranotec.sdk.api.common.Response;

/**
 * 缩略图接口
 */
public interface ThumbnailObject {
    /**
     * 获取文件缩略图
     *
     * @param fileId 文件ID
     */
    Response getThumbnailUrl(String fileId, int width, int height);

}
