/*
 * Serves thumbnails and stored files for the share server. Requests under /small, /videoThumbnail
 * and /appIcon ask the server's data provider for image, video or app-icon data. Each one blocks
 * its request thread until the provider's callback stores the data or ten seconds pass. Every
 * other URI is resolved to a storage path and served with range support. thumbnailCache and
 * waitLocks are keyed by the stripped URI and shared between the waiting request and the callback.
 */
package com.braranor.httpd.share.route;

import android.content.Context;

import com.braranor.httpd.common.utils.CommonUtil;
import com.braranor.httpd.common.vo.BaseStreamRsp;
import com.braranor.httpd.share.http.ShareServer;
import com.braranor.log.ASlog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ShareStaticHandler extends ShareBaseHandler {

    private final Map<String, BaseStreamRsp> thumbnailCache = new HashMap<>();
    private Map<String, Object> waitLocks = new HashMap<>();
    private ShareServer shareServer;

    /**
     * Any command other than the three listed requests nothing.
     */
    private void requestThumbnail(String cmd, String param) {
        switch (cmd){
            case "query_thumbnail_image":
                shareServer.getDataProvider().loadImageThumbnail(param, it -> storeThumbnail(it));
                break;
            case "query_thumbnail_video":
                shareServer.getDataProvider().loadVideoThumbnail(param, it -> storeThumbnail(it));
                break;
            case "query_app_icon":
                shareServer.getDataProvider().loadAppIcon(param, it -> storeThumbnail(it));
                break;
        }
    }

    private void storeThumbnail(BaseStreamRsp baseStreamRsp) {
        if (baseStreamRsp != null) {
            synchronized (thumbnailCache) {
                // Keying by getMessage() wakes a waiter only if the provider reports the exact key
                // used in the request.
                thumbnailCache.put(baseStreamRsp.getMessage(), baseStreamRsp);
            }
            Object lock = waitLocks.get(baseStreamRsp.getMessage());
            if (lock != null) {
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    private byte[] fetchThumbnailData(String cmd, String requestUri) {
        ASlog.debugTagged("drl", "drl tryGetThumbStreamData uri=" + requestUri);
        BaseStreamRsp streamRsp = null;
        synchronized (thumbnailCache) {
            streamRsp = thumbnailCache.get(requestUri);
        }
        if (streamRsp == null) {
            Object lock = waitLocks.get(requestUri);
            if (lock == null) {
                lock = new Object();
                waitLocks.put(requestUri, lock);
            }
            requestThumbnail(cmd, requestUri);
            try {
                // The cache is checked again while holding the lock, because the callback may
                // already have stored the data and called notify before this thread began waiting.
                // Without that check the request would sit through the full wait.
                synchronized (lock) {
                    streamRsp = thumbnailCache.get(requestUri);
                    if (streamRsp == null) {
                        // 10 × 1000 ms caps the wait at ten seconds; if nothing arrives by then,
                        // null is returned and get answers 404.
                        lock.wait(10 * 1000);
                        streamRsp = thumbnailCache.get(requestUri);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        byte[] resultData = null;
        if (streamRsp != null) {
            resultData = streamRsp.getData();
            synchronized (thumbnailCache) {
                // A delivered thumbnail is removed from both maps once read, so each result serves
                // one request and a repeat request asks the provider again.
                thumbnailCache.remove(requestUri);
            }
            waitLocks.remove(requestUri);
        }
        return resultData;
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
        ASlog.debugTagged("drl", "drl ShareStaticHandler get");
        shareServer = uriResource.initParameter(1, ShareServer.class);
        String uri = session.getUri();
        Response response = null;

        // The MIME type comes from the original URI, before any normalizing or prefix stripping.
        String mime = NanoHTTPD.getMimeTypeForFile(uri);

        if (uri.startsWith("/static")) {
            uri = CommonUtil.normalizePath(uri, 100);
        }

        if (uri.startsWith("/small")) {
            // Stripping the prefix forms the key, so "/small/sdcard0/a.jpg" looks up
            // "/sdcard0/a.jpg".
            byte[] resultData = fetchThumbnailData("query_thumbnail_image", uri.replaceFirst("/small", ""));
            response = resultData != null ? Response.newFixedLengthResponse(Status.OK, mime, resultData) : notFoundResponse();
        } else if (uri.startsWith("/videoThumbnail")) {
            byte[] resultData = fetchThumbnailData("query_thumbnail_video", CommonUtil.stripThumbnailSuffix(uri));
            response = resultData != null ? Response.newFixedLengthResponse(Status.OK, mime, resultData) : notFoundResponse();
        } else if (uri.startsWith("/appIcon")) {
            byte[] resultData = fetchThumbnailData("query_app_icon", uri.replaceFirst("/appIcon", ""));
            response = resultData != null ? Response.newFixedLengthResponse(Status.OK, mime, resultData) : notFoundResponse();
        } else {
            try {
                Context appContext = shareServer.getContext();
                // The URI is treated as a storage path with /sdcard0 and /sdcard1 mapped, and the
                // file is offered as an attachment under its own name. Any exception here leaves
                // response null.
                File file = new File(resolveStoragePath(appContext, uri));
                response = serveRangedFile(uri, session.getHeaders(), file, mime);
                response.addHeader("Content-Disposition", "attachment;filename=" + file.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
