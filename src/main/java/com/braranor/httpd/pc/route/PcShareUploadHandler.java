/*
 * Receives one file per POST from the PC client and saves it on the phone. post derives a relative
 * directory and a file name from the x-file-path header and creates the directory through the
 * service's fileType. It then copies content-length bytes through one of two RandomAccessFile
 * subclasses, and these push throttled progress JSON to the service. States and the pending file
 * count go to notifyFileState and the server's uploadEvent. A short or failed copy deletes the
 * partial file.
 */
package com.braranor.httpd.pc.route;

import android.net.Uri;

import com.google.gson.Gson;
import com.braranor.httpd.PcUploadInfo;
import com.braranor.httpd.pc.http.PcShareServer;
import com.braranor.httpd.utils.FileOperationUtil;
import com.braranor.log.ASlog;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.sdk.MediaScaner2;
import com.braranor.util.ApplicationHelper;
import com.braranor.zte6939.Zte6939Client;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareUploadHandler extends PcShareBaseHandler {

    private final String tag = PcShareUploadHandler.class.getSimpleName();
    PcShareServer server;
    /**
     * Holds the upload start time in milliseconds. Both inner file classes divide their bytes
     * written by the whole seconds elapsed since this time.
     */
    private long startTime;
    /**
     * Copies through an 8 KB buffer and returns as soon as the running total reaches fileToRead. A
     * 20000-byte body can take reads of 8192, 8192 and 3616 bytes. If the stream ends first, the
     * smaller count is returned, and a null argument gives -1.
     */
    private long copyStreamToFile(InputStream fis,
                                 RandomAccessFile randomAccessFile,
                                 long fileToRead) throws IOException {
        long byteCount = 0;
        if (fis == null || randomAccessFile == null)
            return -1;
        byte[] buf = new byte[8192];
        BufferedInputStream bis = new BufferedInputStream(fis, 8192);
        int readSize = -1;
        while ((readSize = bis.read(buf, 0, buf.length)) != -1) {
            randomAccessFile.write(buf, 0, readSize);
            byteCount = byteCount + readSize;
            if (byteCount >= fileToRead)
                return byteCount;
        }
        ASlog.verboseTagged(tag,"tnw saveFile file downloadSize="+byteCount);
        return byteCount;
    }

    /**
     * Picks ZteUploadFile when ASconstant.debugEnabled is set and LocalUploadFile otherwise. A
     * FileNotFoundException reaches post, which answers 500.
     */
    private RandomAccessFile openUploadFile(File file, String mode, long
            offset, long size) throws FileNotFoundException {
        if (ASconstant.debugEnabled) {
            return new ZteUploadFile(file, mode, offset, size);
        }

        try {
            return new LocalUploadFile(file, mode, offset, size);
        } catch (FileNotFoundException e) {
            throw e;
        }
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none. For example,
     * "docs/a.txt" gives "a.txt", and a path ending in a slash gives an empty name.
     */
    private String getFileName(String relativeFilePath) {
        return relativeFilePath.substring(relativeFilePath
                .lastIndexOf('/') + 1, relativeFilePath.length());
    }

    /**
     * Decodes the percent-encoded x-file-path header, treats a null result as an empty path, and
     * drops one leading slash before normalizing.
     */
    private String getFilePath(Map<String, String> headers) {
        String encodedPath = headers.get("x-file-path");
        String filePath = Uri.decode(encodedPath);
        if (filePath == null) {
            filePath = "";
        }
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        return normalizeRelativePath(filePath);
    }

    /**
     * Keeps only the non-empty segments, discarding "." and ".." rather than resolving them, and
     * restores a trailing slash only if something remains. For example, "a/./b/../c/" becomes
     * "a/b/c/" and "../" becomes an empty string.
     */
    private String normalizeRelativePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        if (path.endsWith("/") && sb.length() > 0) {
            sb.append('/');
        }
        return sb.toString();
    }

    @Override
    public Response post(RouterNanoHTTPD.UriResource uriResource, Map<String,
            String> urlParams, IHTTPSession session) {
        server = uriResource.initParameter(1, PcShareServer.class);
        String filePath;

        Map<String, String> map = session.getHeaders();

        getFileType(map);
        long fileSize;
        filePath = getFilePath(map);
        fileSize = getContentLength(map);
        long offset = 0;

        String mFileName = getFileName(filePath);
        // Removes the name so that filePath keeps only the directory part; "docs/a.txt" leaves
        // "docs/".
        filePath = filePath.substring(0, filePath.length() - mFileName.length
                ());

        //判断文件类型
        String destPath = FileOperationUtil.createDirectoryPath(server
                .getContext(), server.service.fileType, filePath);
        File destDir = new File(destPath);
        String realname = FileOperationUtil.getUniqueFileName(destDir.getAbsolutePath
                (), mFileName);
        File file = new File(destDir, realname);

        // start of this upload, used for the speed
        startTime = System.currentTimeMillis();
        RandomAccessFile fos = null;
        boolean failed = false;
        try {
            // offset is 0 here, so writing starts at the beginning of the file. Opening or seeking
            // failures return 500 before any state is reported.
            fos = openUploadFile(file, "rw", offset, fileSize);
            fos.seek(offset);
        } catch (Exception e) {
            e.printStackTrace();
            return addCorsHeaders(session.getHeaders(), Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "failed"), "*");
        }

        if (fos != null) {
            int stateCode;
            server.uploadEvent.setFileName(realname);
            try {
                server.service.notifyFileState(realname, fileSize, file.getAbsolutePath(),
                        stateCode = 0, server.pendingCount);
                server.uploadEvent.setFileCount(server.pendingCount);
                server.uploadEvent.setState(stateCode);
                long bytesCopied = 0;
                // With a fileSize of 0 no body is read and bytesCopied stays 0, so an empty file
                // still takes the state 2 branch.
                if (fileSize > 0) {
                    InputStream inputStream = session.getInputStream();
                    bytesCopied = copyStreamToFile(inputStream, fos, fileSize);
                }
                if (bytesCopied == fileSize) {
                    // pendingCount is incremented only after a complete copy, inside a lock on the
                    // server, so the report and the uploadEvent count use the same value.
                    synchronized (server) {
                        server.service.notifyFileState(realname, fileSize, file.getAbsolutePath(),
                                stateCode = 2, ++server.pendingCount);
                        server.uploadEvent.setFileCount(server.pendingCount);
                    }
                    server.uploadEvent.setState(stateCode);
                    MediaScaner2.getInstance().scanFile(file.getAbsolutePath());
                } else if (bytesCopied < fileSize) {
                    server.service.notifyFileState(realname, fileSize, file.getAbsolutePath(),
                            stateCode = 3, server.pendingCount);
                    server.uploadEvent.setFileCount(server.pendingCount);
                    server.uploadEvent.setState(stateCode);
                    boolean isDel = FileOperationUtil.deleteFile
                            (ApplicationHelper.getContext(),
                                    file.getAbsolutePath());
                    ASlog.debugTagged("kpm", "delete fail file = " +
                            isDel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                server.service.notifyFileState(realname, fileSize, file.getAbsolutePath(),
                        3, server.pendingCount);
                server.uploadEvent.setState(3);
            }
        }

        // Closing comes before the failed check, so the delete runs on a closed file. A close
        // error is rethrown unchecked instead of producing a response.
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        if (failed) {
            FileOperationUtil.deleteFile(ApplicationHelper.getContext(), file.getAbsolutePath());
            return addCorsHeaders(session.getHeaders(), Response.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", "failed"), "*");
        }
        return addCorsHeaders(session.getHeaders(), Response.newFixedLengthResponse("success"), "*");
    }

    @Override
    public Response other(String method, RouterNanoHTTPD.UriResource resource,
                      Map<String, String> urlParams, IHTTPSession session) {
        // Preflight OPTIONS requests get only the CORS headers, which lets the browser send the
        // POST that follows. Other methods fall through to the inherited handling.
        if (method.equalsIgnoreCase("options")) {
            return addCorsHeaders(session.getHeaders(), Response.newFixedLengthResponse(""),
                    "*");
        } else {
            return super.other(method, resource, urlParams,
                    session);
        }
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String,
            String> map, IHTTPSession session) {
        String method = session.getUri();
        return Response.newFixedLengthResponse("");
    }

    /**
     * Writes straight to the local file. After each write it advances offset, the absolute
     * position, and bytesWritten, the bytes of this upload, which are used for progress.
     */
    private final class LocalUploadFile extends RandomAccessFile {

        private long offset = 0;
        private long totalSize;
        private String filePath;
        private long bytesWritten = 0;
        private long lastReportTime;

        public LocalUploadFile(File file, String mode, long
                offset, long totalSize) throws FileNotFoundException {
            super(file, mode);
            this.filePath = file.getAbsolutePath();
            this.offset = offset;
            this.totalSize = totalSize;
            this.lastReportTime = System.currentTimeMillis();
        }

        @Override
        public void write(byte[] buf, int
                offset, int length) throws IOException {
            super.write(buf, offset, length);
            this.offset = this.offset + length;
            bytesWritten += length;
            long curTime = System.currentTimeMillis();
            // Counts whole seconds since startTime, raised to 1 during the first second to avoid
            // dividing by zero. For example, 3,000,000 bytes after 2.5 s gives a timeCost of 2 and
            // a speed of 1,500,000 bytes per second.
            long timeCost = (curTime - startTime) / 1000;
            timeCost = timeCost == 0 ? timeCost + 1 : timeCost;
            long speed = bytesWritten / timeCost;
            float percent = this.offset * 1.0f / totalSize;
            //  控制每 300ms 更新一次
            if ((System.currentTimeMillis() - lastReportTime) >= 300 || percent == 1.0f) {
                lastReportTime = System.currentTimeMillis();
                PcUploadInfo pcUploadInfo = new PcUploadInfo(filePath, this
                                .offset,
                        speed, percent);
                server.service.notifyProgress(new Gson().toJson(pcUploadInfo));
            }
        }
    }

    /**
     * Used when ASconstant.debugEnabled is set. The superclass still opens the local file, but
     * every write goes to the stream from Zte6939Client.openWriteStreamWithSize, opened at offset
     * with the parsed mode.
     */
    private final class ZteUploadFile extends RandomAccessFile {
        private long offset = 0;
        private long totalSize=0;
        private long bytesWritten = 0;
        private OutputStream outputStream;
        private long lastReportTime=0;
        private String filePath;

        public ZteUploadFile(File file, String mode, long offset, long size)
                throws FileNotFoundException {
            super(file, mode);
            this.filePath = file.getAbsolutePath();
            this.offset = offset;
            this.totalSize=size;

            lastReportTime=System.currentTimeMillis();
            outputStream = Zte6939Client.getInstance().openWriteStreamWithSize(
                    file.getAbsolutePath(), android.os.ParcelFileDescriptor.parseMode(mode), this.offset);
        }

        /**
         * The position is fixed when the write stream is opened, so post's seek(0) has no effect
         * here.
         */
        @Override
        public void seek(long offset) throws IOException {
            //do nothing here
        }

        @Override
        public void write(byte[] buf, int
                offset, int length) throws IOException {
            // The bytes go only to outputStream and never to the RandomAccessFile itself. Progress
            // is computed the same way as in LocalUploadFile.
            outputStream.write(buf, offset, length);
            this.offset = this.offset + length;
            bytesWritten += length;

            long curTime = System.currentTimeMillis();
            long timeCost = (curTime - startTime) / 1000;
            timeCost = timeCost == 0 ? timeCost + 1 : timeCost;
            long speed = bytesWritten / timeCost;
            float percent = this.offset * 1.0f / totalSize;

            //  控制每 300ms 更新一次
            if ((System.currentTimeMillis() - lastReportTime) >= 300 || percent == 1.0f) {
                lastReportTime = System.currentTimeMillis();
                PcUploadInfo pcUploadInfo = new PcUploadInfo(filePath, this
                                .offset,
                        speed, percent);
                server.service.notifyProgress(new Gson().toJson
                        (pcUploadInfo));
            }
        }

        /**
         * The finally block closes the underlying file even if closing the stream throws.
         */
        @Override
        public void close() throws IOException {
            try {
                outputStream.close();
            } finally {
                super.close();
            }
        }
    }

    private String getFileType(Map<String, String> map) {
        String mFileType = map.get("x-file-type");
        if (mFileType == null) {
            mFileType = "";
        }
        return mFileType;
    }

    /**
     * Long.valueOf throws NumberFormatException on a missing or non-numeric content-length header,
     * and post does not catch it around this call.
     */
    private long getContentLength(Map<String, String> map) {
        return Long.valueOf(map.get("content-length"));
    }
}
