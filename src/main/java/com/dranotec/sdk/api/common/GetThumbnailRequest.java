/*
 * Fetches a thumbnail from a URL, returning a Response or throwing IOException.
 */
package com.dranotec.sdk.api.common;

import java.io.IOException;

public interface GetThumbnailRequest {
    /**
     * 服务端获取缩略图
     */
    public Response getThumbnail(String url) throws IOException;
}
