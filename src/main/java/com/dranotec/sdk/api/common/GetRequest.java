package com.dranotec.sdk.api.common;

import java.io.IOException;

/**
 * 下载数据
 */
public interface GetRequest {

    /**
     * 服务端获取缩略图
     */
    Response getThumbnail(String fileId, String size, String filePath) throws IOException;

}
