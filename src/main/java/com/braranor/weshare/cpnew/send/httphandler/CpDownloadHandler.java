/*
 * Streams the engine's next item to the client as a zip archive. get takes the item, marks it
 * ready and returns a response whose overridden send sets the item to ST_SENDING and writes
 * ZipUtil2's compressed subfiles through a ChunkedOutputStream. Each compression callback goes to
 * onChunkSent, which updates the item's progress. sentCount is instance state, reset at the start
 * of each sendZipFiles call and counted up by onChunkSent.
 */
package com.braranor.weshare.cpnew.send.httphandler;

import com.braranor.httpd.share.route.ShareBaseHandler;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.CpItem;
import com.braranor.weshare.cpnew.CpStateType;
import com.braranor.weshare.cpnew.SubFile;
import com.braranor.weshare.cpnew.send.SendEngine;
import com.braranor.weshare.cpnew.util.ZipUtil;
import com.braranor.weshare.cpnew.util.ZipUtil2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.response.ChunkedOutputStream;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

/**
 * zip包下载
 */
public class CpDownloadHandler extends ShareBaseHandler {

  private int sentCount = 0;

  /** 压缩过程中的回调：更新已发送数量或传输记录，并累加已传大小。 */
  private void onChunkSent(CpItem item, String path, long size, boolean advanceIdentity,
      ZipUtil.TransRecord record, boolean isLast) {
    // Only callbacks with advanceIdentity move the position forward: a supported type counts one
    // more finished file and mirrors the count to the parent, any other type copies offset, length
    // and index into transRecord, whose clone is the starting record for the next sendZipFiles
    // call.
    if (advanceIdentity) {
      if (item.isSupportedType()) {
        sentCount++;
        if (item.getParent() != null) {
          item.getParent().setSent(sentCount);
        }
      } else {
        item.transRecord.offset = record.offset;
        item.transRecord.length = record.length;
        item.transRecord.index = record.index;
      }
    }
    // Transferred bytes grow on every callback whatever advanceIdentity is; e.g. 4096 already
    // transferred plus a 1024-byte chunk gives 5120.
    long currentSize = item.getTransferred();
    item.updateTransferred(currentSize + size, true);
  }

  private Response buildZipResponse(String uri, Map<String, String> urlParams, CpItem item) {
    // Built with a null stream and length 0 because the whole body is produced inside the
    // overridden send.
    Response response = new Response(Status.OK, "application/zip", null, 0L) {
      @Override
      public void send(OutputStream outputStream) {
        super.b0(outputStream);
        try {
          ASlog.debugMsg("hjqst set ST_SENDING.....2");
          item.setState(CpStateType.ST_SENDING);
          ChunkedOutputStream chunkedOutputStream = new ChunkedOutputStream(outputStream);
          sendZipFiles(chunkedOutputStream, item);
          // finish writes the closing chunk so the client can see where the archive ends.
          chunkedOutputStream.finish();
          outputStream.flush();
        } catch (IOException ioe) {
          ASlog.errorWithThrowable("CpDownloadHandler","serveZipFile1 error:",ioe);
          // An I/O failure while streaming, such as the client dropping the connection, moves the
          // item to ST_FILE_SEND_END instead of leaving it in ST_SENDING.
          item.setState(CpStateType.ST_FILE_SEND_END);
        } finally {
          NanoHTTPD.safeClose(outputStream);
          try {
            outputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    };
    // Gzip stays off for this zip body, unlike the JSON handlers.
    response.setUseGzip(false);
    return response;
  }

  private void sendZipFiles(OutputStream ous, CpItem item) throws IOException {
    // Both counters start from zero on every download attempt, while transRecord is kept so its
    // clone sets where compression starts.
    sentCount = 0;
    item.updateTransferred(0, true);

    ZipUtil2.compressFiles(item.getSubFiles(), ous, item.transRecord.clone(),
        (path, size, advanceIdentity, record, isLast) ->
            onChunkSent(item, path, size, advanceIdentity, record, isLast));

    //发完再校对
    item.updateTransferred(item.getTotalBytes(), false);
  }

  @Override
  public Response get(RouterNanoHTTPD.UriResource uriResource,
      Map<String, String> urlParams,
      IHTTPSession session) {
    String uri = session.getUri();
    Map<String, String> header = session.getHeaders();
    SendEngine se = uriResource.initParameter(0, SendEngine.class);
    String itemId = urlParams.get("itemId");
    if (itemId == null) {
      return internalErrorResponse("not right cmd");
    }

    // The archive is for whatever takeNextItem returns; itemId is only checked for presence, and
    // no next item gives an internal error.
    CpItem item = se.takeNextItem();
    if (item == null) {
      return internalErrorResponse("not right cmd");
    }
    if (header != null) {
      try {
        String cii = header.get("curindex");
        String css = header.get("curtranssize");

        int ciint = Integer.parseInt(cii);
        long cslong = Long.parseLong(css);
        ASlog.debugTagged("CpDownloadHandler", "drl ciint;" + ciint + " cslong:" + cslong);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // markReady comes before the subfile check, so an item without subfiles is still marked ready
    // before the "no files" error.
    se.markReady(item);

    List<SubFile> items = item.getSubFiles();
    if (items == null || items.size() == 0) {
      return internalErrorResponse("no files");
    }

    return buildZipResponse(uri, null,item);
  }
}
