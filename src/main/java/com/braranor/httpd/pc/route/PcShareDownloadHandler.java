/*
 * Serves files chosen on the phone for download by the PC. The downIdx query value selects a list
 * of paths from the server. A single regular file is sent with the inherited range support.
 * Anything else is zipped on a background ZipTransferThread that writes into a pipe, and the
 * pipe's read end becomes a chunked response, so the reply starts before the archive is complete.
 */
package com.braranor.httpd.pc.route;

import android.os.ParcelFileDescriptor;

import org.nanohttpd.protocols.http.NanoHTTPD;
import com.braranor.httpd.pc.ZipControl;
import com.braranor.httpd.pc.http.PcShareServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class PcShareDownloadHandler extends PcShareBaseHandler {
    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource,
                               Map<String, String> map, IHTTPSession iHttpSession) {
        boolean normalFileFlag = false;
        boolean fileOnly = true;

        String method = iHttpSession.getUri();
        PcShareServer mService = uriResource.initParameter(1, PcShareServer.class);
        String downIdx = map.get("downIdx");
        // Without downIdx there is no selection to look up, so the request ends with the inherited
        // internal error response.
        if (downIdx == null) {
            return internalErrorResponse("not right cmd");
        }
        String files[] = mService.getFilesByKey(downIdx);

        File file = null;
        // For several paths, or none, fileOnly stays true only when no path is a directory. file
        // stays null in that case, which later picks the fixed archive name.
        if(files.length!=1){
            //多选一律按zip处理
            for (String path : files) {
                File f = new File(path);
                if (f.isDirectory()) {
                    fileOnly = false;
                    break;
                }
            }
        }else {//单选情况
            file = new File(files[0]);
            if(file.isDirectory()){
                fileOnly = false;
            } else {
                normalFileFlag = true;
            }
        }

        InputStream fis;
        try {
            if (normalFileFlag) {
                String mimeTypeForFile = NanoHTTPD.getMimeTypeForFile(file.getName());
                Response response = serveRangedFile(method, iHttpSession
                        .getHeaders(), file, mimeTypeForFile);
                return setDownloadFilename(response, file.getName());
            }
            // The pipe links the zip thread to the response: the thread writes to pfd[1] and the
            // HTTP layer reads pfd[0]. The auto-close wrappers close each descriptor when their
            // stream is closed.
            ParcelFileDescriptor[] pfd = ParcelFileDescriptor.createPipe();
            ParcelFileDescriptor input = pfd[0];
            ParcelFileDescriptor output = pfd[1];

            ZipTransferThread transferThread = new ZipTransferThread(
                    new ParcelFileDescriptor.AutoCloseOutputStream(output),
                    files, fileOnly);
            transferThread.start();
            fis = new ParcelFileDescriptor.AutoCloseInputStream(input);
            // A single directory is named after itself, so Photos gives Photos.zip. Multiple
            // selections use ZBackupFiles.zip.
            String name = file != null ? file.getName() + ".zip" :
                    "ZBackupFiles.zip";
            return setDownloadFilename(createZipResponse(method, null, fis), name);
        } catch (IOException e) {
            e.printStackTrace();
            return forbiddenResponse("Reading file failed.");
        }
    }

    /**
     * Runs ZipControl.writeZip on its own daemon thread so the handler can return the pipe's read
     * end at once. An IOException here is only printed and is not reported to the client.
     */
    private class ZipTransferThread extends Thread {
        private boolean fileOnly;
        String[] files;

        final OutputStream outputStream;

        ZipTransferThread(OutputStream out, String[] files, boolean fileOnly) {

            super("ParcelFileDescriptor Transfer Thread");
            this.outputStream = out;
            this.files = files;
            this.fileOnly = fileOnly;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                ZipControl zipControl = new ZipControl();
                zipControl.writeZip(files, outputStream, "File zip", fileOnly);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses chunked encoding because the archive's length is unknown while it is still being
     * written.
     */
    protected Response createZipResponse(String method, Map<String, String>
            headers, InputStream inputStream) {
        return Response.newChunkedResponse(Status.OK, "application/zip", inputStream);
    }
}
