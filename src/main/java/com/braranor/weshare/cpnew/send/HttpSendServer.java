/*
 * Serves the sender's HTTP side of a copy session on one port. The constructor installs a pooled
 * async runner and the 404 and not-implemented handlers. It then adds five routes, each of whose
 * handlers receives the SendEngine and this server as init parameters, and a WebSocket
 * interceptor. shutdown closes the interceptor before stopping the server.
 */
package com.braranor.weshare.cpnew.send;

import android.content.Context;

import com.braranor.weshare.cpnew.send.httphandler.CpCheckHandler;
import com.braranor.weshare.cpnew.send.httphandler.CpCheckStartHandler;
import com.braranor.weshare.cpnew.send.httphandler.CpDoneHandler;
import com.braranor.weshare.cpnew.send.httphandler.CpDownloadHandler;
import com.braranor.weshare.cpnew.send.httphandler.CpRecvDataHandler;
import com.braranor.weshare.cpnew.send.httphandler.CpWsInterceptor;

import org.nanohttpd.protocols.http.threading.PooledAsyncRunner;
import org.nanohttpd.router.RouterNanoHTTPD;

public class HttpSendServer extends RouterNanoHTTPD {

    private Context context;
    private SendEngine sendEngine;
    private PooledAsyncRunner asyncRunner;
    private CpWsInterceptor wsInterceptor;

    public HttpSendServer(Context mContext, int port, SendEngine eng) {
        super(port);
        this.context = mContext;
        this.sendEngine = eng;

        // Kept in a field so getOpenConnections can count the client handlers it is running.
        asyncRunner = new PooledAsyncRunner();
        setAsyncRunner(asyncRunner);

        setNotImplementedHandler(NotImplementedHandler.class);
        setNotFoundHandler(Error404UriHandler.class);

        addRoute("/checkStart", CpCheckStartHandler.class, sendEngine, this);
        addRoute("/check", CpCheckHandler.class, sendEngine, this);
        // Segments prefixed with a colon are captured as URL parameters, here the item id and the
        // result.
        addRoute("/done/:itemId/:result", CpDoneHandler.class, sendEngine, this);
        addRoute("/download/:itemId", CpDownloadHandler.class, sendEngine, this);
        addRoute("/recvdata/:type", CpRecvDataHandler.class, sendEngine, this);

        wsInterceptor = new CpWsInterceptor(this);
        addHTTPInterceptor(wsInterceptor);
    }

    public void shutdown() {
        // The field is cleared after shutdown, so a repeated call only repeats stop.
        if (this.wsInterceptor != null) {
            this.wsInterceptor.shutdown();
            this.wsInterceptor = null;
        }

        super.stop();
    }

    public SendEngine getSendEngine() {
        return this.sendEngine;
    }

    public int getOpenConnections() {
        return this.asyncRunner.getRunning().size();
    }
}
