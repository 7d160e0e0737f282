/*
 * Shared base for the share server's route handlers, holding helpers that build NanoHTTPD
 * responses. Subclasses write their own get and call these helpers for plain-text errors, JSON
 * bodies, streamed or whole-file bodies, and ranged downloads. serveRangedFile is the main path
 * for files on disk. It derives an ETag, parses a single Range header, and picks 206, 304, 416 or
 * a full 200 from the Range, If-Range and If-None-Match headers, falling back to 403 when the file
 * can't be read. resolveStoragePath maps the /sdcard0 and /sdcard1 prefixes to real storage roots
 * before a File is built.
 */
package com.braranor.httpd.share.route;

import android.content.Context;

import com.google.gson.Gson;
import com.braranor.httpd.common.utils.WifiMangerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ShareBaseHandler extends RouterNanoHTTPD.DefaultHandler {
    /**
     * Handlers here build every response in their own get, so DefaultHandler's fixed text, status
     * and MIME accessors throw if anything reaches them.
     */
    @Override
    public String getText() {
        throw new IllegalStateException("this method should not be called");
    }

    @Override
    public IStatus getStatus() {
        throw new IllegalStateException("this method should not be called");
    }

    @Override
    public String getMimeType() {
        throw new IllegalStateException("this method should not be called");
    }

    protected Response forbiddenResponse(String s) {
        return Response.newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "FORBIDDEN: " + s);
    }

    protected Response internalErrorResponse(String s) {
        return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "INTERNAL ERROR: " + s);
    }

    protected Response notFoundResponse() {
        return Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
    }

    protected Response textResponse(String s,String mime) {
        return Response.newFixedLengthResponse(Status.OK, mime, s);
    }
    protected Response jsonResponse(Object object,String mime) {
        // A new Gson per call serializes with default settings; the caller sets the Content-Type,
        // and ShareCmdHandler passes "text/plain" even for JSON.
        String s = new Gson().toJson(object);
        return Response.newFixedLengthResponse(Status.OK, mime, s);
    }

    protected Response streamResponse(InputStream inputStream,String mime) throws IOException{
        // The declared length is whatever available() reports at call time.
        Response response = Response.newFixedLengthResponse(Status.OK, mime, inputStream, inputStream.available());
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    protected Response serveFile(File file, String mime) throws FileNotFoundException {
        Response response = Response.newFixedLengthResponse(Status.OK,mime, new FileInputStream(file),file.length());
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }
    protected String resolveStoragePath(Context context, String requestPath) {
        // The two prefixes are checked in turn, and String.replace swaps every occurrence, not
        // just the leading one. For example "/sdcard0/DCIM/a.jpg" becomes the internal storage
        // path followed by "/DCIM/a.jpg", and a path with neither prefix is returned unchanged.
        if (requestPath.startsWith("/sdcard0")) {
            requestPath = requestPath.replace("/sdcard0", WifiMangerUtil.getInternalSdcardPath(context));
        }
        if (requestPath.startsWith("/sdcard1")) {
            return requestPath.replace("/sdcard1", WifiMangerUtil.getExternalSdcardPath(context));
        }
        return requestPath;
    }
    protected Response serveRangedFile(String uri, Map<String, String> headers, File f, String mime) {
        Response res;
        try {
            // The ETag changes when the absolute path, modification time or size changes; it is
            // the hex form of the joined string's hashCode.
            String etag = Integer.toHexString((f.getAbsolutePath() + f.lastModified() + f.length()).hashCode());
            long startFrom = 0;
            long endAt = -1;
            // Header names are looked up in lower case, as NanoHTTPD stores request headers.
            String range = headers.get("range");
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    // Only "start-end" and "start-" forms set startFrom. "bytes=100-199" gives 100
                    // and 199, and "bytes=100-" sets 100 then fails on the empty end, leaving
                    // endAt at -1. In "bytes=-500" the dash is at index 0, so both values keep
                    // their defaults of 0 and -1.
                    try {
                        if (minus > 0) {
                            startFrom = Long.parseLong(range.substring(0, minus));
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

// Change return code and add Content-Range header when skipping is requested
            long fileLen = f.length();
            String ifRange = headers.get("if-range");
            boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));
            String ifNoneMatch = headers.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // A range is served only when If-Range is absent or equals the ETag and the start lies
            // inside the file; a Range header that parsed to nothing still counts here, starting
            // at byte 0.
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                if (headerIfNoneMatchPresentAndMatching) {
                    // range request that matches current etag
                    // and the startFrom of the range is satisfiable
                    // would return range from file
                    // respond with not-modified
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // An open or too-large end is clamped to the last byte: with fileLen 1000 and
                    // "bytes=100-", endAt becomes 999, newLen 900 and Content-Range "bytes
                    // 100-999/1000".
                    if (endAt < 0 || endAt >= fileLen) {
                        endAt = fileLen - 1;
                    }
                    long newLen = endAt - startFrom + 1;
                    // An end before the start, such as "bytes=500-100", would give a negative
                    // length, so it is floored to an empty body.
                    if (newLen < 0) {
                        newLen = 0;
                    }

                    FileInputStream fis = new FileInputStream(f);
                    fis.skip(startFrom);

                    res = Response.newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fis, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + newLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                }
            } else {

                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = Response.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified

                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // supply the file
                    res = serveFile(f, mime);
                    res.addHeader("Content-Length", "" + fileLen);
                    res.addHeader("ETag", etag);
                }
            }
        } catch (IOException ioe) {
            // An IOException while opening or skipping the file is reported as 403.
            res = forbiddenResponse("Reading file failed.");
        }

        return res;
    }
    protected Response setDownloadFilename(Response response,String fileName) throws UnsupportedEncodingException {
        new String(fileName.getBytes("utf-8"),"iso-8859-1");
        new String(fileName.getBytes("gbk"),"iso-8859-1");
        new String(fileName.getBytes("gb2312"),"iso-8859-1");
        URLEncoder.encode(fileName, "utf-8");
        URLEncoder.encode(fileName, "gbk");
        URLEncoder.encode(fileName, "utf-8");
        URLEncoder.encode(fileName, "utf-8");
        URLEncoder.encode(fileName, "gbk");
        // The name is URL-encoded as UTF-8 for both the plain filename and the extended filename*
        // parameter, so "a b.txt" is sent as "a+b.txt" in each.
        response.addHeader("Content-Disposition","attachment;filename="+ URLEncoder.encode(fileName, "utf-8")
                + ";filename*=UTF-8''" + URLEncoder.encode(fileName, "utf-8"));
        return response;
    }
}
