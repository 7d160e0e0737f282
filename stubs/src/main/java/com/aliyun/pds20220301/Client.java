/*
 * Stand-in for the Aliyun PDS 2022-03-01 SDK client (com.aliyun:pds20220301, not served by any registry): the calls the
 * app makes, answered from the loopback drive of com.talletia.stubs.server.PdsApi. Errors come as TeaException with the
 * service's codes (AccessTokenInvalid, NotFound.FileId, QuotaExhausted.Drive ...).
 */
package com.aliyun.pds20220301;

import com.aliyun.pds20220301.models.*;
import com.talletia.stubs.server.PdsApi;
import com.talletia.stubs.server.PdsApi.Drive;
import com.talletia.stubs.server.PdsApi.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Client {

    private final String mDomainId;
    private final String mAccessToken;

    public Client(String domainId, String accessToken) {
        mDomainId = domainId;
        mAccessToken = accessToken;
    }

    private Drive drive(String driveId) {
        return PdsApi.drive(mAccessToken, driveId);
    }

    private static Node node(Drive d, String fileId, boolean trashedToo) {
        Node n = d.nodes.get(fileId);
        if (n == null || n.uploading || (!trashedToo && trashed(d, n))) {
            throw PdsApi.error("NotFound.FileId", "The resource file_id cannot be found. file_id " + fileId, 404);
        }
        return n;
    }

    private static boolean trashed(Drive d, Node n) {
        for (Node x = n; x != null; x = d.nodes.get(x.parentId)) {
            if (x.trashedAt != null) {
                return true;
            }
        }
        return false;
    }

    private static void checkParent(Drive d, String parentId) {
        if (!PdsApi.ROOT.equals(parentId)) {
            Node p = node(d, parentId, false);
            if (!"folder".equals(p.type)) {
                throw PdsApi.error("NotFound.ParentFileId", "parent is not a folder", 404);
            }
        }
    }

    private static com.aliyun.pds20220301.models.File model(Drive d, Node n) {
        com.aliyun.pds20220301.models.File f = new com.aliyun.pds20220301.models.File();
        f.driveId = d.id;
        f.fileId = n.id;
        f.parentFileId = n.parentId;
        f.name = n.name;
        f.type = n.type;
        f.createdAt = n.createdAt;
        f.updatedAt = n.updatedAt;
        f.trashedAt = n.trashedAt;
        if ("file".equals(n.type)) {
            f.size = n.size;
            f.category = category(n.name);
            f.downloadUrl = PdsApi.url("download", d, n);
            if ("image".equals(f.category)) {
                f.thumbnail = PdsApi.url("thumbnail", d, n);
            }
        }
        return f;
    }

    private static String category(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpg|jpeg|png|gif|bmp|webp|heic")) {
            return "image";
        } else if (ext.matches("mp4|3gp|mkv|avi|mov")) {
            return "video";
        } else if (ext.matches("mp3|aac|wav|amr|flac|ogg")) {
            return "audio";
        } else if (ext.matches("txt|doc|docx|pdf|xls|xlsx|ppt|pptx|vcf")) {
            return "doc";
        }
        return "others";
    }

    private static <T> T status(T response, int code) {
        try {
            response.getClass().getField("statusCode").set(response, code);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private static Node newNode(Drive d, String parentId, String name, String type) {
        Node n = new Node();
        n.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        n.parentId = parentId;
        n.name = name;
        n.type = type;
        n.createdAt = n.updatedAt = PdsApi.now();
        d.nodes.put(n.id, n);
        return n;
    }

    private static Node sameName(Drive d, String parentId, String name) {
        for (Node n : PdsApi.children(d, parentId)) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    public ListFileResponse listFile(ListFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            checkParent(d, request.parentFileId);
            List<com.aliyun.pds20220301.models.File> all = new ArrayList<>();
            for (Node n : PdsApi.children(d, request.parentFileId)) {
                if (request.type == null || request.type.equals(n.type)) {
                    all.add(model(d, n));
                }
            }
            int from = request.marker == null || request.marker.isEmpty() ? 0 : Integer.parseInt(request.marker);
            int limit = request.limit == null ? 100 : request.limit;
            int to = Math.min(all.size(), from + limit);
            ListFileResponseBody body = new ListFileResponseBody();
            body.items = new ArrayList<>(all.subList(Math.min(from, to), to));
            body.nextMarker = to < all.size() ? String.valueOf(to) : "";
            return status(new ListFileResponse().setBody(body), 200);
        }
    }

    public CreateFileResponse createFile(CreateFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            checkParent(d, request.parentFileId);
            CreateFileResponseBody body = new CreateFileResponseBody();
            Node same = sameName(d, request.parentFileId, request.name);
            Node n;
            if (same != null && "refuse".equals(request.checkNameMode)) {
                n = same;
                body.exist = true;
            } else {
                String name = request.name;
                for (int i = 1; same != null && "auto_rename".equals(request.checkNameMode); i++) {
                    int dot = request.name.lastIndexOf('.');
                    name = dot > 0 ? request.name.substring(0, dot) + "(" + i + ")" + request.name.substring(dot) : request.name + "(" + i + ")";
                    same = sameName(d, request.parentFileId, name);
                }
                if ("file".equals(request.type)) {
                    long size = request.size == null ? 0 : request.size;
                    if (d.usedSize() + size > d.totalSize) {
                        throw PdsApi.error("QuotaExhausted.Drive", "Drive has exceeded the quota", 400);
                    }
                }
                n = newNode(d, request.parentFileId, name, request.type);
                if ("file".equals(request.type)) {
                    n.uploading = true;
                    n.uploadId = UUID.randomUUID().toString().replace("-", "");
                    UploadPartInfo part = new UploadPartInfo();
                    part.partNumber = 1;
                    part.uploadUrl = PdsApi.partUrl(d, n, 1);
                    body.uploadId = n.uploadId;
                    body.partInfoList = new ArrayList<>(Collections.singletonList(part));
                }
            }
            body.driveId = d.id;
            body.fileId = n.id;
            body.parentFileId = n.parentId;
            body.fileName = n.name;
            body.type = n.type;
            return status(new CreateFileResponse().setBody(body), 201);
        }
    }

    private Node upload(Drive d, String fileId, String uploadId) {
        Node n = d.nodes.get(fileId);
        if (n == null || !n.uploading || !n.uploadId.equals(uploadId)) {
            throw PdsApi.error("NotFound.UploadId", "The resource upload_id cannot be found.", 404);
        }
        return n;
    }

    public GetUploadUrlResponse getUploadUrl(GetUploadUrlRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = upload(d, request.fileId, request.uploadId);
            GetUploadUrlResponseBody body = new GetUploadUrlResponseBody();
            body.driveId = d.id;
            body.fileId = n.id;
            body.uploadId = n.uploadId;
            body.partInfoList = new ArrayList<>();
            for (GetUploadUrlRequest.GetUploadUrlRequestPartInfoList p : request.partInfoList) {
                UploadPartInfo part = new UploadPartInfo();
                part.partNumber = p.partNumber;
                part.uploadUrl = PdsApi.partUrl(d, n, p.partNumber);
                body.partInfoList.add(part);
            }
            return status(new GetUploadUrlResponse().setBody(body), 200);
        }
    }

    public ListUploadedPartsResponse listUploadedParts(ListUploadedPartsRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = upload(d, request.fileId, request.uploadId);
            ListUploadedPartsResponseBody body = new ListUploadedPartsResponseBody();
            body.fileId = n.id;
            body.uploadId = n.uploadId;
            body.uploadedParts = new ArrayList<>();
            for (Map.Entry<Integer, String> e : n.parts.entrySet()) {
                UploadPartInfo part = new UploadPartInfo();
                part.partNumber = e.getKey();
                part.etag = e.getValue();
                part.partSize = d.part(n, e.getKey()).length();
                body.uploadedParts.add(part);
            }
            return status(new ListUploadedPartsResponse().setBody(body), 200);
        }
    }

    /** Joins the uploaded parts in part order into the file. */
    public CompleteFileResponse completeFile(CompleteFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = upload(d, request.fileId, request.uploadId);
            long size = 0;
            try (OutputStream out = new FileOutputStream(d.data(n))) {
                for (Integer number : n.parts.keySet()) {
                    File part = d.part(n, number);
                    size += Files.copy(part.toPath(), out);
                    part.delete();
                }
            }
            n.parts.clear();
            n.size = size;
            n.uploading = false;
            n.uploadId = null;
            n.updatedAt = PdsApi.now();
            CompleteFileResponseBody body = new CompleteFileResponseBody();
            body.driveId = d.id;
            body.fileId = n.id;
            body.name = n.name;
            body.size = n.size;
            return status(new CompleteFileResponse().setBody(body), 200);
        }
    }

    public GetFileResponse getFile(GetFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            return status(new GetFileResponse().setBody(model(d, node(d, request.fileId, false))), 200);
        }
    }

    public GetDownloadUrlResponse getDownloadUrl(GetDownloadUrlRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = node(d, request.fileId, false);
            GetDownloadUrlResponseBody body = new GetDownloadUrlResponseBody();
            body.url = PdsApi.url("download", d, n);
            body.size = n.size;
            return status(new GetDownloadUrlResponse().setBody(body), 200);
        }
    }

    public UpdateFileResponse updateFile(UpdateFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = node(d, request.fileId, false);
            if (request.name != null) {
                Node same = sameName(d, n.parentId, request.name);
                if (same != null && same != n) {
                    throw PdsApi.error("AlreadyExist.File", "The resource file has already exists.", 409);
                }
                n.name = request.name;
                n.updatedAt = PdsApi.now();
            }
            return status(new UpdateFileResponse().setBody(model(d, n)), 200);
        }
    }

    public TrashFileResponse trashFile(TrashFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            node(d, request.fileId, false).trashedAt = PdsApi.now();
            return status(new TrashFileResponse(), 204);
        }
    }

    public RestoreFileResponse restoreFile(RestoreFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            Node n = node(d, request.fileId, true);
            if (n.trashedAt == null) {
                throw PdsApi.error("NotFound.FileId", "not in the recycle bin", 404);
            }
            n.trashedAt = null;
            return status(new RestoreFileResponse(), 204);
        }
    }

    private static void remove(Drive d, Node n) {
        for (Node c : new ArrayList<>(d.nodes.values())) {
            if (n.id.equals(c.parentId)) {
                remove(d, c);
            }
        }
        d.nodes.remove(n.id);
        d.data(n).delete();
    }

    public DeleteFileResponse deleteFile(DeleteFileRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            remove(d, node(d, request.fileId, true));
            return status(new DeleteFileResponse(), 204);
        }
    }

    public ListRecyclebinResponse listRecyclebin(ListRecyclebinRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            List<com.aliyun.pds20220301.models.File> all = new ArrayList<>();
            for (Node n : d.nodes.values()) {
                if (n.trashedAt != null) {
                    all.add(model(d, n));
                }
            }
            int from = request.marker == null || request.marker.isEmpty() ? 0 : Integer.parseInt(request.marker);
            int to = Math.min(all.size(), from + (request.limit == null ? 100 : request.limit));
            ListRecyclebinResponseBody body = new ListRecyclebinResponseBody();
            body.items = new ArrayList<>(all.subList(Math.min(from, to), to));
            body.nextMarker = to < all.size() ? String.valueOf(to) : "";
            return status(new ListRecyclebinResponse().setBody(body), 200);
        }
    }

    public ClearRecyclebinResponse clearRecyclebin(ClearRecyclebinRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            for (Node n : new ArrayList<>(d.nodes.values())) {
                if (n.trashedAt != null && d.nodes.containsKey(n.id)) {
                    remove(d, n);
                }
            }
            return status(new ClearRecyclebinResponse(), 202);
        }
    }

    public GetDriveResponse getDrive(GetDriveRequest request) throws Exception {
        synchronized (PdsApi.class) {
            return status(new GetDriveResponse().setBody(driveModel(drive(request.driveId))), 200);
        }
    }

    public UpdateDriveResponse updateDrive(UpdateDriveRequest request) throws Exception {
        synchronized (PdsApi.class) {
            Drive d = drive(request.driveId);
            if (request.totalSize != null) {
                d.totalSize = request.totalSize;
            }
            return status(new UpdateDriveResponse().setBody(driveModel(d)), 200);
        }
    }

    private com.aliyun.pds20220301.models.Drive driveModel(Drive d) {
        com.aliyun.pds20220301.models.Drive m = new com.aliyun.pds20220301.models.Drive();
        m.domainId = mDomainId;
        m.driveId = d.id;
        m.totalSize = d.totalSize;
        m.usedSize = d.usedSize();
        return m;
    }

    /** Runs each sub-request: /file/delete, /file/move, /file/copy, /recyclebin/trash, /recyclebin/restore. */
    public BatchResponse batch(BatchRequest request) throws Exception {
        synchronized (PdsApi.class) {
            BatchResponseBody body = new BatchResponseBody();
            body.responses = new ArrayList<>();
            for (BatchRequest.BatchRequestRequests r : request.requests) {
                BatchResponseBody.BatchResponseBodyResponses out = new BatchResponseBody.BatchResponseBodyResponses();
                out.id = r.id;
                out.body = new HashMap<>();
                try {
                    Drive d = drive(r.body.get("drive_id"));
                    String fileId = r.body.get("file_id");
                    out.body.put("drive_id", d.id);
                    out.body.put("file_id", fileId);
                    switch (r.url) {
                        case "/file/delete":
                            remove(d, node(d, fileId, true));
                            out.status = 204;
                            break;
                        case "/recyclebin/trash":
                            node(d, fileId, false).trashedAt = PdsApi.now();
                            out.status = 204;
                            break;
                        case "/recyclebin/restore":
                            node(d, fileId, true).trashedAt = null;
                            out.status = 204;
                            break;
                        case "/file/move": {
                            Node n = node(d, fileId, false);
                            String to = r.body.get("to_parent_file_id");
                            checkParent(d, to);
                            if (sameName(d, to, n.name) != null && !to.equals(n.parentId)) {
                                throw PdsApi.error("AlreadyExist.File", "The resource file has already exists.", 409);
                            }
                            n.parentId = to;
                            out.status = 200;
                            break;
                        }
                        case "/file/copy": {
                            String to = r.body.get("to_parent_file_id");
                            checkParent(d, to);
                            Node copy = copy(d, node(d, fileId, false), to);
                            out.body.put("file_id", copy.id);
                            out.status = 201;
                            break;
                        }
                        default:
                            throw PdsApi.error("InvalidParameter.Url", "unknown url " + r.url, 400);
                    }
                } catch (com.aliyun.tea.TeaException e) {
                    out.status = e.getStatusCode() == null ? 400 : e.getStatusCode();
                    out.body.put("code", e.getCode());
                    out.body.put("message", e.getMessage());
                }
                body.responses.add(out);
            }
            return status(new BatchResponse().setBody(body), 200);
        }
    }

    private static Node copy(Drive d, Node src, String parentId) throws Exception {
        String name = src.name;
        for (int i = 1; sameName(d, parentId, name) != null; i++) {
            int dot = src.name.lastIndexOf('.');
            name = dot > 0 ? src.name.substring(0, dot) + "(" + i + ")" + src.name.substring(dot) : src.name + "(" + i + ")";
        }
        Node n = newNode(d, parentId, name, src.type);
        n.size = src.size;
        if ("file".equals(src.type)) {
            Files.copy(d.data(src).toPath(), d.data(n).toPath());
        } else {
            for (Node c : PdsApi.children(d, src.id)) {
                copy(d, c, n.id);
            }
        }
        return n;
    }
}
