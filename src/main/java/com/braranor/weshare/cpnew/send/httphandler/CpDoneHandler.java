/*
 * Takes the client's report that one item's download succeeded or failed, passes it to
 * SendEngine.onItemDone and answers with a fixed success JSON.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import com.braranor.httpd.share.route.ShareBaseHandler;
import com.braranor.weshare.cpnew.send.SendEngine;

import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * 客户端下载成功/失败会调用
 */
public class CpDoneHandler  extends ShareBaseHandler {
  @Override
  public Response get(RouterNanoHTTPD.UriResource uriResource,
      Map<String, String> urlParams,
      IHTTPSession session) {
    SendEngine se = uriResource.initParameter(0, SendEngine.class);
    String itemId = urlParams.get("itemId");
    if ( itemId == null ) {
      return internalErrorResponse("not right cmd");
    }

    String result = urlParams.get("result");
    if ( result == null ) {
      return internalErrorResponse("not right cmd");
    }
    // Only the exact string "true" counts as success; "TRUE", "1" or any other value is passed on
    // as a failure.
    se.onItemDone(itemId, result.equals("true"));
    return Response.newFixedLengthResponse("{\"code\":\"Success\"}");
  }
}
