package com.braranor.httpd.share.route;

import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * Debug route "info" of DebugServer: tells the device and OS version as plain text.
 */
public class InfoHander extends RouterNanoHTTPD.DefaultHandler {

    @Override
    public String getText() {
        return android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public IStatus getStatus() {
        return Status.OK;
    }
}
