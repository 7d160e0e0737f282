/*
 * Sends the app's own installed APK as a download. The path comes from the package's
 * ApplicationInfo.publicSourceDir, and the file goes through serveRangedFile, so Range and ETag
 * headers are honoured. Any exception, such as a missing package, gives 404 "Apk Not Found".
 */
package com.braranor.httpd.share.route;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.braranor.httpd.share.http.ZeroUpServer;

import java.io.File;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ZeroUpApkHandler extends ShareBaseHandler {

    private Response buildApkResponse(Context context, String packageName,
                                      Map<String, String> requestHeaders) throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        File apkFile = new File(applicationInfo.publicSourceDir);
        Response response = serveRangedFile("", requestHeaders, apkFile, "application/octet-stream");
        // The download name includes the installed versionName, so version "2.1" yields a name
        // ending in "_2.1.apk".
        String apkName = "ZBackup_" + packageInfo.versionName + ".apk";
        response.addHeader("Content-Disposition", "attachment;filename=" + apkName);
        return response;
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
        ZeroUpServer server = uriResource.initParameter(1, ZeroUpServer.class);
        try {
            Context context = server.getContext();
            String packageName = context.getPackageName();
            return buildApkResponse(context, packageName, session.getHeaders());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/html", "Apk Not Found");
        }
    }

}
