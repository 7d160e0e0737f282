/*
 * Serves files packed in the app's assets under the "share" folder. The request URI is added to
 * that folder and opened through the AssetManager given as init parameter 0. The file is then
 * streamed back through the base class, with a MIME type guessed from the file name, and a failed
 * open gives 404. Cache-Control lifetimes are chosen from FileTypesUtil's type id and the file
 * name.
 */
package com.braranor.httpd.share.route;

import android.content.res.AssetManager;

import com.braranor.share.util.FileTypesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ShareAssetHandler extends ShareBaseHandler {
    private String assetDir = "share";


    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
        AssetManager am = uriResource.initParameter(0, AssetManager.class);
        String localfile = session.getUri();
        // A root request is mapped to index.html, so "/" opens "share/index.html".
        if (localfile.equals("/") || localfile.equalsIgnoreCase("")) {
            localfile += "index.html";
        }
        InputStream fis = null;
        try {
            // The URI keeps its leading slash, so "/css/a.css" becomes "share/css/a.css".
            String fullPath = assetDir != null ? assetDir + localfile : localfile;
            fis = am.open(fullPath);
        } catch (IOException e) {
            // a missing asset is answered with 404 below
        }
        if (fis == null) {
            return notFoundResponse();
        } else {
            Response response = null;
            String mime = NanoHTTPD.getMimeTypeForFile(localfile);
            try {
                response = streamResponse(fis, mime);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int type = FileTypesUtil.getFileTypeIdByMime(mime);
            if (type == 51
                    || type == 62
                    || localfile.endsWith("Roboto-Regular.woff")) {
                // 3600 seconds is one hour, for type ids 51 and 62 and the Roboto font; 2592000
                // below is 30 days (30 × 86400) for image types.
                response.addHeader("Cache-Control","max-age=3600");
            }else if(FileTypesUtil.isImageType(type)){
                response.addHeader("Cache-Control","max-age=2592000");
            }
            return response;
        }
    }

}
