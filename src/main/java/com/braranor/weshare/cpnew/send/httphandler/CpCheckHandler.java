/*
 * Answers a client poll for the next item to send: the SendEngine from the route's first init
 * parameter supplies the item, which goes back with a status code in an HttpResp as
 * gzip-compressed JSON. When no item is left, the code tells the client whether every item has
 * reached a final state or it should keep polling.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braranor.httpd.share.route.ShareBaseHandler;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.send.SendEngine;

import java.util.List;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * 获取下一个要传送的项目
 */
public class CpCheckHandler extends ShareBaseHandler {
  @Override
  public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams,
      IHTTPSession session) {
    SendEngine se = uriResource.initParameter(0, SendEngine.class);
    HttpResp resp = new HttpResp();
     
    int code = 0;
 
    CpItem item = se.takeNextItem();

    if (item == null) {
      //没有了,则再判断是否真的全部结束了
      // 只有全部项目的状态都是 120 或 210 时才返回 200
      code = 200;
      // Example: states [ST_SENT, ST_BACKUP_FAIL] keep code 200, but one item in any other state
      // drops it to 100 and the loop stops there; a null list also gives 100.
      List<CpItem> list = se.getCpItems();
      if(list != null){
        for (CpItem cpItem : list) {
          if (cpItem.getState() != CpStateType.ST_BACKUP_FAIL &&
              cpItem.getState() != CpStateType.ST_SENT) {
            code = 100;
            break;
          }
        }
      } else {
        code = 100;
      }

      ASlog.errorTagged("CpCheckHandler","drl CpCheckHandler code = " + code);
      resp.setCode(code);
    } else {
      // A failed-backup item is still handed out, but with code 110 instead of 0 so the client can
      // tell it apart.
      if(item.getState() == CpStateType.ST_BACKUP_FAIL){
        code = 110;
      }
      resp.setCode(code);
      resp.setItem(item);
    }

    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    String json = gson.toJson(resp);

    Response response = Response.newFixedLengthResponse(Status.OK,
        "text/plain", json);
    response.setUseGzip(true);
    return response;
  }
}
