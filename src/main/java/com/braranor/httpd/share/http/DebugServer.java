/*
 * Debug HTTP router on fixed port 8080 that uses a pooled async runner, the router's default
 * mappings, and two extra routes for debug and info handlers.
 */
package com.braranor.httpd.share.http;

import com.braranor.httpd.share.route.InfoHander;

import org.nanohttpd.protocols.http.threading.PooledAsyncRunner;
import org.nanohttpd.router.RouterNanoHTTPD;

public class DebugServer extends RouterNanoHTTPD {

    public DebugServer() {
        super(8080);
        setAsyncRunner(new PooledAsyncRunner());
        addMappings();

        // add routes for debugging and demo purpose
        addRoute("debug", GeneralHandler.class);
        addRoute("info", InfoHander.class);

    }
}
