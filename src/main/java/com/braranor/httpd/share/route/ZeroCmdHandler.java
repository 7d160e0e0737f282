/*
 * Handles update commands named by the "cmdname" URL parameter and forwards them as EvtZeroUpdate
 * events on the default EventBus. notifyupdateapp passes the caller's remoteIp and remotePort
 * parameters on as a node-info event. finishupdate posts an event built with true. An unknown
 * command name still gets "ok", while a missing name gets 500.
 */
package com.braranor.httpd.share.route;

import android.text.TextUtils;

import com.braranor.httpd.share.http.ZeroUpServer;
import com.braranor.share.evt.EvtZeroUpdate;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ZeroCmdHandler extends ShareBaseHandler {

    private Response handleFinishUpdate(IHTTPSession session) {
        EvtZeroUpdate evtZeroUpdate = new EvtZeroUpdate(true);
        EventBus.getDefault().post(evtZeroUpdate);
        return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
    }

    private Response handleNotifyUpdate(IHTTPSession session) {
        Map<String, String> parms = session.getParms();
        // A request with no parameters is answered "ok" without posting anything.
        if (parms.isEmpty()) {
            return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
        }

        String remoteIp = parms.get("remoteIp");
        String remotePort = parms.get("remotePort");
        if (!TextUtils.isEmpty(remoteIp)) {
            // The event is posted only when remoteIp is non-empty, and remotePort must then parse
            // as an integer.
            EvtZeroUpdate evtZeroUpdate = new EvtZeroUpdate(remoteIp, Integer.valueOf(remotePort),
                    EvtZeroUpdate.TYPE_NODE_INFO);
            EventBus.getDefault().post(evtZeroUpdate);
        }
        return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
        ZeroUpServer server = uriResource.initParameter(1, ZeroUpServer.class);
        String cmd = urlParams.get("cmdname");
        if (cmd == null) {
            return internalErrorResponse("not right cmd");
        }
        if (cmd.equals("notifyupdateapp")) {
            return handleNotifyUpdate(session);
        } else if (cmd.equals("finishupdate")) {
            return handleFinishUpdate(session);
        }
        return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
    }
}
