/*
 * Accepts POST bodies from the client and routes them by the type URL parameter. "cprecord" sets
 * or clears the engine's transfer record and "space" sets the client's free space. "app" stores
 * the remote package list JSON and posts a sticky EvtRrefresApp. Each branch reads the body with
 * readBody using the content-length header; a failure in a branch returns an internal error, and
 * an unknown type still answers success.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.braranor.httpd.share.route.ShareBaseHandler;
import com.braranor.log.ASlog;
import com.braranor.weshare.activity.select.MyPackagesData;
import com.braranor.weshare.cpnew.CpRecord;
import com.braranor.weshare.cpnew.cmd.ClientSpace;
import com.braranor.weshare.cpnew.evt.EvtRrefresApp;
import com.braranor.weshare.cpnew.send.SendEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * 接收客户端上传的数据（传输记录、空间、应用列表）
 */
public class CpRecvDataHandler extends ShareBaseHandler {

 
  /**
   * Reads in 1024-byte blocks until at least length bytes are collected or the stream returns -1,
   * then decodes them as UTF-8; e.g. length 2500 needs at least three reads, and an early end of
   * stream returns what was read.
   */
  private String readBody(InputStream in, long length) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] temp = new byte[1024];
    long total = 0;
    int len = -1;
    while (total < length){
      len = in.read(temp);
      if(len == -1){
        break;
      }
      os.write(temp, 0, len);
      total += len;
    }

    return os.toString("utf-8");
  }

  @Override
  public Response post(RouterNanoHTTPD.UriResource uriResource,
      Map<String, String> urlParams, IHTTPSession session) {
    SendEngine se = uriResource.initParameter(0, SendEngine.class);
    String type = urlParams.get("type");
    if (type == null ) {
      return internalErrorResponse("not right cmd");
    }

    String result = "";
    String key = "";
    ASlog.errorTagged("dd","drl CpRecvDataHandler type = " + type);
    if(type.equals("cprecord") ){
      try {
        // A missing content-length header makes Long.valueOf throw, which the catch below turns
        // into an error response.
        key = session.getHeaders().get("content-length");
        Long contentLength = Long.valueOf(key);
        result = readBody(session.getInputStream(),contentLength);
        ASlog.errorTagged("dd","drl CpRecvDataHandler cprecord result = " + result);

        // An empty body or the literal "success" clears the record with setRecord(null); anything
        // else must parse as CpRecord JSON or the request fails.
        if(!TextUtils.isEmpty(result) && !("success".equals(result))){
          CpRecord entity = new Gson().fromJson(result, CpRecord.class);
          se.setRecord(entity);
        }else{
          se.setRecord(null);
        }
      }  catch (Exception e) {
        e.printStackTrace();
        return internalErrorResponse("recv cprecord failed");
      }

    }else if(type.equals("space")){
      try {
        key = session.getHeaders().get("content-length");
        Long contentLength = Long.valueOf(key);
        
        result = readBody(session.getInputStream(),contentLength);
        // The body is parsed as ClientSpace JSON; a parse error lands in the catch and returns
        // "recv space failed".
        ClientSpace clientSpace = new Gson().fromJson(result, ClientSpace.class);
        se.setClientSpace(clientSpace);
      } catch (Exception e) {
        e.printStackTrace();
        return internalErrorResponse("recv space failed");
      }

    }else if(type.equals("app")){
      try {
        key = session.getHeaders().get("content-length");
        Long contentLength = Long.valueOf(key);
        
        result = readBody(session.getInputStream(),contentLength);
        MyPackagesData.getInstance().setRemotePackagesDataJson(result);
        ASlog.errorTagged("dd","drl CpRecvDataHandler setRemotePackagesDataJson");
        // Posting sticky keeps the latest EvtRrefresApp on the bus, so a subscriber that registers
        // later still receives it.
        EventBus.getDefault().postSticky(new EvtRrefresApp());
      } catch (Exception e) {
        e.printStackTrace();
        return internalErrorResponse("recv app failed");
      }

    }
    return Response.newFixedLengthResponse("{\"code\":\"Success\"}");
  }
}
