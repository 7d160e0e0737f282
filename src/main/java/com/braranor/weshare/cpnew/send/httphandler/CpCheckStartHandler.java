/*
 * Returns the engine's list of items to send as gzip-compressed JSON, writing only @Expose fields,
 * and posts EvtItemsGot on the default EventBus when that list is not empty.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braranor.httpd.share.route.ShareBaseHandler;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.evt.EvtItemsGot;
import com.braranor.weshare.cpnew.send.SendEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * 返回要发送的项目列表
 */
public class CpCheckStartHandler  extends ShareBaseHandler {

  @Override
  public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams,
      IHTTPSession session) {
    SendEngine se = uriResource.initParameter(0, SendEngine.class);

    List<CpItem> list = se.getSendItems();
    // A null list is replaced by an empty one, so the client receives "[]" rather than Gson's
    // "null" and no event is posted.
    if(list == null){
      list = new ArrayList<>();
    }

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    String json = gson.toJson(list);

    Response response = Response.newFixedLengthResponse(Status.OK,
        "text/plain", json);
    response.setUseGzip(true);

    // The event is posted after the response body is built, and only for a non-empty list.
    if(list.size() > 0){
      EventBus.getDefault().post(new EvtItemsGot());
    }

    return response;
  }
}
