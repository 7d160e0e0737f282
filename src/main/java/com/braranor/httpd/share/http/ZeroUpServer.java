/*
 * Bare router on port 0, which lets the system choose any free port when the server starts.
 */
package com.braranor.httpd.share.http;

import android.content.Context;

import org.nanohttpd.router.RouterNanoHTTPD;

public class ZeroUpServer extends RouterNanoHTTPD {
    private Context context;

    public Context getContext() {
        return context;
    }

    protected ZeroUpServer() {
        super(0);
    }
}
