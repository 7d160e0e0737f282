/*
 * Wraps the Aliyun PDS client for one drive into the SDK's FileObject operations: listing folders
 * and the recycle bin, creating, fetching, renaming, copying, moving, trashing, restoring and
 * deleting nodes, and reading or resizing drive space. Operations build a request stamped with
 * mConfig.driverId, call the inherited mClient, and map the reply into FileInfo, DriverInfo, id
 * lists or a success flag wrapped in an AliResponse. Batch operations pack one sub-request per
 * item into a single batch call, tag each with "uuid1", "uuid2" and so on, and match the per-item
 * statuses back to the inputs by these ids or by returned file ids. Most methods share one error
 * policy: the expired-token code fires a TokenInvalidEvent and yields null, other service codes
 * become RequestCloudException, and any other exception is printed and yields null.
 */
package com.dranotec.sdk.ali.file;

import android.text.TextUtils;

import com.aliyun.pds20220301.Client;
import com.aliyun.pds20220301.models.BatchRequest;
import com.aliyun.pds20220301.models.BatchResponse;
import com.aliyun.pds20220301.models.BatchResponseBody;
import com.aliyun.pds20220301.models.ClearRecyclebinRequest;
import com.aliyun.pds20220301.models.ClearRecyclebinResponse;
import com.aliyun.pds20220301.models.CreateFileRequest;
import com.aliyun.pds20220301.models.CreateFileResponse;
import com.aliyun.pds20220301.models.DeleteFileRequest;
import com.aliyun.pds20220301.models.DeleteFileResponse;
import com.aliyun.pds20220301.models.File;
import com.aliyun.pds20220301.models.GetDriveRequest;
import com.aliyun.pds20220301.models.GetDriveResponse;
import com.aliyun.pds20220301.models.GetFileRequest;
import com.aliyun.pds20220301.models.GetFileResponse;
import com.aliyun.pds20220301.models.ListFileRequest;
import com.aliyun.pds20220301.models.ListFileResponse;
import com.aliyun.pds20220301.models.ListRecyclebinRequest;
import com.aliyun.pds20220301.models.ListRecyclebinResponse;
import com.aliyun.pds20220301.models.RestoreFileRequest;
import com.aliyun.pds20220301.models.RestoreFileResponse;
import com.aliyun.pds20220301.models.TrashFileRequest;
import com.aliyun.pds20220301.models.TrashFileResponse;
import com.aliyun.pds20220301.models.UpdateDriveRequest;
import com.aliyun.pds20220301.models.UpdateDriveResponse;
import com.aliyun.pds20220301.models.UpdateFileRequest;
import com.aliyun.pds20220301.models.UpdateFileResponse;
import com.aliyun.tea.TeaException;
import com.google.gson.Gson;
import com.dranotec.sdk.ali.common.AliResponse;
import com.dranotec.sdk.api.ApiConfig;
import com.dranotec.sdk.api.BusinessObject;
import com.dranotec.sdk.api.common.Response;
import com.dranotec.sdk.api.exception.RequestCloudException;
import com.dranotec.sdk.api.file.FileObject;
import com.dranotec.sdk.bean.DriverInfo;
import com.dranotec.sdk.bean.FileInfo;
import com.dranotec.sdk.bean.FileInfoListAndMarker;
import com.dranotec.sdk.common.NuLog;
import com.dranotec.sdk.common.event.EventDispatcher;
import com.dranotec.sdk.common.event.TokenInvalidEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件相关接口
 */
public class FileObjectImpl extends BusinessObject<Client> implements FileObject {
    public static final String TAG = "FileObjectImpl";
    /**
     * Service error codes, compared case-insensitively against TeaException.getCode(). A missing
     * file id is turned into an empty result only by getList and getListByPage; every other method
     * rethrows it.
     */
    public static final String NOT_FOUND_FILE_ID = "NotFound.FileId";
    public static final String TOKEN_INVALIDATE = "AccessTokenInvalid";

    private FileInfo fileInfo;
    // 最大值为 200
    private static final int MAX_LIMIT = 200;



    /**
     * Both constructors hand the client, and optionally the config, to BusinessObject. Every
     * request below reads its drive id from the inherited mConfig.driverId.
     */
    public FileObjectImpl(Client client) {
        super(client);
    }

    public FileObjectImpl(Client client, ApiConfig config) {
        super(client, config);
    }

    /**
     * Returns the children of parentFileId, optionally filtered by type, as one list by letting
     * getAllFileList follow page markers. The walk stops once 5000 or more items are collected, so
     * larger folders come back truncated. A missing parent (NotFound.FileId) yields an empty list
     * instead of an exception.
     */
    @Override
    public Response getList(String parentFileId, String type) throws RequestCloudException {
        try {
            List<FileInfo> fileInfos = new ArrayList<>();
            getAllFileList(parentFileId, type, null, fileInfos);
            NuLog.dDebug(TAG, "getList size=" + fileInfos.size());
            return new AliResponse<>(fileInfos);
        } catch (TeaException e) {
            e.printStackTrace();
            NuLog.i(TAG, "getList code=" + e.getCode() + ",msg=" + e.getMessage());
            // The token check runs first so that an expired token never surfaces as
            // RequestCloudException. The caller gets null, and handling is left to whatever
            // listens for TokenInvalidEvent.
            if (!TextUtils.isEmpty(e.getCode()) && e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)) {
                NuLog.i(TAG, "EventDispatcher");
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else if (!TextUtils.isEmpty(e.getCode()) && e.getCode().equalsIgnoreCase(NOT_FOUND_FILE_ID)) {
                NuLog.i(TAG, "file id not found");
                return new AliResponse<List<FileInfo>>(new ArrayList<FileInfo>());
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a single page. The marker is the nextMarker of the previous page, or null for the
     * first page, and getFileList clamps limit. The reply pairs the page with the marker for the
     * following page, which is empty when no page follows.
     */
    @Override
    public Response getListByPage(String parentFileId, String type, String marker, int limit) throws RequestCloudException {
        try {
            List<FileInfo> fileInfos = new ArrayList<>();
            // 每页最多取200个
            String nextMarker = getFileList(parentFileId, type, marker, limit, fileInfos);

            NuLog.dDebug(TAG, "getListByPage size=" + fileInfos.size());
            // nextMarker is null when the service returned no items, because getFileList returns
            // before reading the marker in that case.
            return new AliResponse<FileInfoListAndMarker>(new FileInfoListAndMarker(fileInfos, nextMarker));

        } catch (TeaException e) {
            e.printStackTrace();
            NuLog.i(TAG, "getList code=" + e.getCode() + ",msg=" + e.getMessage());
            if (!TextUtils.isEmpty(e.getCode()) && e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)) {
                NuLog.i(TAG, "EventDispatcher");
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else if (!TextUtils.isEmpty(e.getCode()) && e.getCode().equalsIgnoreCase(NOT_FOUND_FILE_ID)) {
                NuLog.i(TAG, "file id not found");
                // On NotFound.FileId this wraps a bare empty List rather than a
                // FileInfoListAndMarker, so callers reading the page result must allow for either
                // type.
                return new AliResponse<List<FileInfo>>(new ArrayList<FileInfo>());
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recursive pager that adds up to MAX_LIMIT items per call to the shared fileList and recurses
     * with the returned marker. With full 200-item pages, the 25th call brings the list to 5000,
     * the size check fails and recursion stops even though a marker remains. At 4900 items another
     * page is still fetched, so the total can exceed 5000 by at most one page.
     */
    private void getAllFileList(String parentFileId, String type, String marker, List<FileInfo> fileList) throws Exception {
        String nextMarker = getFileList(parentFileId, type, marker, MAX_LIMIT, fileList);
        // A null or empty marker means the service has no further page.
        if (!TextUtils.isEmpty(nextMarker) && fileList.size() < 5000) {
            getAllFileList(parentFileId, type, nextMarker, fileList);
        }
    }

    /**
     * Issues one ListFile call, appends the mapped items to fileList and returns the marker for
     * the next page. The fields copied here match those in getRecyclebinListByPage except trash
     * time, so a change to the FileInfo mapping belongs in both places.
     */
    private String getFileList(String parentFileId, String type, String marker, int limit, List<FileInfo> fileList) throws Exception {
        ListFileRequest listFileRequest = new ListFileRequest();
        listFileRequest.setDriveId(mConfig.driverId);
        listFileRequest.setParentFileId(parentFileId);
        listFileRequest.setMarker(marker);
        // Any limit outside 1..200 falls back to 200. For example, 50 stays 50, while 0, -1 and
        // 500 all become 200.
        listFileRequest.setLimit(limit > 0 && limit <= MAX_LIMIT ? limit : MAX_LIMIT);
        // Only the exact strings "folder" and "file" act as a filter. Null or any other value
        // leaves the type unset, so both kinds are listed.
        if ("folder".equals(type)) {
            listFileRequest.setType("folder");
        } else if ("file".equals(type)) {
            listFileRequest.setType("file");
        }

        ListFileResponse listFileResponse = mClient.listFile(listFileRequest);
        NuLog.dDebug(TAG, "size=" + (listFileResponse.body.items == null ? 0 : listFileResponse.body.items.size()) + ",nextMarker" + listFileResponse.body.nextMarker);
        List<File> fileInfoList = listFileResponse.body.items;
        // With no items the marker is discarded and null is returned, which also ends the
        // recursion in getAllFileList.
        if (fileInfoList == null) {
            return null;
        }
        for (File rawFile : fileInfoList) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setNodeId(rawFile.fileId);
            fileInfo.setNodeParentId(rawFile.parentFileId);
            fileInfo.setNodeName(rawFile.name);
            fileInfo.setType(rawFile.type);
            fileInfo.setSize(rawFile.size);
            fileInfo.setCategory(rawFile.category);
            fileInfo.setDownloadUrl(rawFile.downloadUrl);
            fileInfo.setCreateTime(rawFile.createdAt);
            fileInfo.setUpdateTime(rawFile.updatedAt);
            fileInfo.setThumbnail(rawFile.thumbnail);
            fileList.add(fileInfo);
        }
        return listFileResponse.body.nextMarker;
    }

    /**
     * synchronized makes creations on this instance reach the service one at a time. type is
     * passed through unchanged. The returned FileInfo carries only the id, type, drive id, parent
     * id and name from the create reply.
     */
    @Override
    public synchronized Response createFileOrDir(String fileName, String type, String parentFileId) throws RequestCloudException {
        try {
            CreateFileRequest createFileRequest = new CreateFileRequest();
            createFileRequest.setDriveId(mConfig.driverId);
            createFileRequest.setParentFileId(parentFileId);
            createFileRequest.setName(fileName);
            createFileRequest.setType(type);
            // The name-clash mode "refuse" is sent with the request. Any error the service reports
            // for it arrives as a TeaException, which is handled below.
            createFileRequest.setCheckNameMode("refuse");

            CreateFileResponse createFileResponse = mClient.createFile(createFileRequest);
            NuLog.dDebug(TAG, "createFileOrDir =" + new Gson().toJson(createFileResponse.body));
            FileInfo fileInfo = new FileInfo();
            fileInfo.setNodeId(createFileResponse.body.fileId);
            fileInfo.setType(createFileResponse.body.type);
            fileInfo.setDriverId(createFileResponse.body.driveId);
            fileInfo.setNodeParentId(createFileResponse.body.parentFileId);
            fileInfo.setNodeName(createFileResponse.body.fileName);
            return new AliResponse<FileInfo>(fileInfo);
        } catch (TeaException e) {
            e.printStackTrace();
            NuLog.i(TAG, "createFileOrDir e=" + e.getMessage() + " code=" + e.getCode() + " data" + e.getData());
            // There is no NotFound.FileId case here: every code other than the token code becomes
            // a RequestCloudException.
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            }else{
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }

        } catch (Exception e) {
            NuLog.i(TAG, "createFileOrDir e =" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up one node by id in the configured drive and returns only its id, type, parent id and
     * name. The size, times and URLs in the reply are not copied.
     */
    @Override
    public Response getFileInfo(String id) throws RequestCloudException {
        {
            try {
                GetFileRequest getFileRequest = new GetFileRequest();
                getFileRequest.setDriveId(mConfig.driverId);
                getFileRequest.setFileId(id);
                GetFileResponse getFileResponse = mClient.getFile(getFileRequest);
                NuLog.dDebug(TAG, "getFileInfo =" + new Gson().toJson(getFileResponse.body));
                File fileInfoRaw = getFileResponse.body;
                FileInfo result = new FileInfo();
                result.setNodeId(fileInfoRaw.fileId);
                result.setType(fileInfoRaw.type);
                result.setNodeParentId(fileInfoRaw.parentFileId);
                result.setNodeName(fileInfoRaw.name);
                return new AliResponse<FileInfo>(result);
            } catch (TeaException e) {
                e.printStackTrace();
                // The token code gives null plus a TokenInvalidEvent. Any other code, including a
                // missing file, is rethrown as RequestCloudException.
                if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                    EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                    return null;
                } else {
                    throw new RequestCloudException(e.getCode(), e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Renames through UpdateFile with only the name set on the request. The result holds just the
     * node id and type from the reply, not the new name, so callers that need the name should use
     * newName.
     */
    @Override
    public Response renameFileOrFolder(String id, String newName) throws RequestCloudException {
        try {
            UpdateFileRequest updateFileRequest = new UpdateFileRequest();
            updateFileRequest.setDriveId(mConfig.driverId);
            updateFileRequest.setFileId(id);
            updateFileRequest.setName(newName);
            UpdateFileResponse updateFileResponse = mClient.updateFile(updateFileRequest);
            NuLog.dDebug(TAG, "renameNode= " + new Gson().toJson(updateFileResponse.body));
            FileInfo fileInfo = new FileInfo();
            fileInfo.setNodeId(updateFileResponse.body.fileId);
            fileInfo.setType(updateFileResponse.body.type);

            return new AliResponse<FileInfo>(fileInfo);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public Response batchRestoreOrDeleteFiles(List<String> fileIds, boolean restore) throws RequestCloudException {
            // restore=true routes to "/recyclebin/restore" and false to "/file/delete". For
            // example, restore=false sends every id to "/file/delete", and the reply lists the ids
            // whose sub-request succeeded.
            return batchRestoreOrDeleteCmd(fileIds, restore ? "/recyclebin/restore" : "/file/delete");
    }

    /**
     * This method has no throws clause. Unlike the other batch methods, a service error, including
     * the token code, never reaches the caller as an exception; the caller just gets null.
     */
    @Override
    public Response batchCopyFiles(List<String> selectedList, String targetPath, String subPaths) {
        // One /file/copy per node id into the target folder; the ids of the new copies come back.
        if (selectedList == null || selectedList.isEmpty()) {
            // A null or empty selection returns null without calling the service.
            return null;
        }
        try {
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRequests(new ArrayList<BatchRequest.BatchRequestRequests>());
            batchRequest.setResource("file");
            int i = 0;
            for (String fileId : selectedList) {
                Map<String, String> body = new HashMap<>();
                body.put("drive_id", mConfig.driverId);
                body.put("file_id", fileId);
                body.put("to_parent_file_id", targetPath);
                BatchRequest.BatchRequestRequests batchRequestRequests = new BatchRequest.BatchRequestRequests();
                batchRequestRequests.setBody(body);
                batchRequestRequests.setMethod("POST");
                batchRequestRequests.setUrl("/file/copy");
                // Pre-increment numbers the sub-requests from 1, so three ids become "uuid1",
                // "uuid2" and "uuid3". These ids are not kept, because results are read from each
                // reply body instead.
                batchRequestRequests.setId("uuid" + (++i));
                batchRequest.requests.add(batchRequestRequests);
            }
            BatchResponse batchResponse = mClient.batch(batchRequest);
            NuLog.dDebug(TAG, "batchCopyFiles= " + new Gson().toJson(batchResponse));
            List<String> result = new ArrayList<>();
            for (BatchResponseBody.BatchResponseBodyResponses response : batchResponse.getBody().getResponses()) {
                // Statuses 201 and 202 count as copied and every other sub-response is skipped. A
                // partly failed batch therefore returns fewer ids than were selected, in reply
                // order.
                if (response.status == 201 || response.status == 202) {
                    result.add(response.getBody().get("file_id"));
                }
            }
            return new AliResponse<>(result);
        } catch (TeaException e) {
            e.printStackTrace();
            // Putting the constant first makes equalsIgnoreCase accept a null code. Null is
            // returned after this either way.
            if (TOKEN_INVALIDATE.equalsIgnoreCase(e.getCode())) {
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * Sends one POST to cmd per id and returns the input ids whose sub-request answered 204 or
     * 202. cmdResult is a local table pairing each generated request id with its file id, so
     * replies are matched by id rather than by position. For example, ids [a, b] become uuid1→a
     * and uuid2→b; if uuid2 answers 204 and uuid1 fails, the result is [b].
     */
    private Response batchRestoreOrDeleteCmd(List<String> fileIds, String cmd) throws RequestCloudException {
        // Null or empty input returns null without a service call. A token failure also returns
        // null, so callers cannot tell the two apart.
        if (fileIds == null || fileIds.isEmpty()) {
            return null;
        }
        List<FileInfo> cmdResult = new ArrayList<>();
        try {
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRequests(new ArrayList<BatchRequest.BatchRequestRequests>());
            batchRequest.setResource("file");
            int i = 0;
            for (String fileId : fileIds) {
                // i is incremented before use, so request ids start at "uuid1".
                i++;
                Map<String, String> body = new HashMap<>();
                BatchRequest.BatchRequestRequests batchRequestRequests = new BatchRequest.BatchRequestRequests();
                body.put("drive_id", mConfig.driverId);
                body.put("file_id", fileId);
                batchRequestRequests.setBody(body);
                batchRequestRequests.setMethod("POST");
                batchRequestRequests.setUrl(cmd);
                String id = "uuid" + i;
                batchRequestRequests.setId(id);
                batchRequest.requests.add(batchRequestRequests);

                FileInfo fileInfo = new FileInfo();
                fileInfo.setUuid(id);
                fileInfo.setNodeId(fileId);
                cmdResult.add(fileInfo);
            }
            // The whole batch is one client call. A TeaException here fails every item together,
            // while per-item failures arrive as statuses in the reply.
            BatchResponse batchResponse = mClient.batch(batchRequest);
            NuLog.dDebug(TAG, "batchRestoreOrDeleteCmd= " + new Gson().toJson(batchResponse));
            List<BatchResponseBody.BatchResponseBodyResponses> responses = batchResponse.getBody().getResponses();
            List<String> resultIds = new ArrayList<>();
            for (BatchResponseBody.BatchResponseBodyResponses response : responses) {
                // Both 204 and 202 count as done. Each accepted reply scans cmdResult linearly, so
                // matching grows with the square of the batch size.
                if(response.status == 204 || response.status == 202) {
                    for (FileInfo fileInfo : cmdResult) {
                        if (fileInfo.getUuid().equals(response.getId())) {
                            resultIds.add(fileInfo.getNodeId());
                        }
                    }
                }
            }
            return new AliResponse<>(resultIds);

        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Same endpoint as batchRestoreOrDeleteFiles with restore=false, but it takes FileInfo objects
     * and returns FileInfo records of the deleted entries instead of bare ids.
     */
    @Override
    public Response batchDeleteFiles(List<FileInfo> fileInfos) throws RequestCloudException {
        return batchDeleteCmd(fileInfos, "/file/delete");
    }

    /**
     * Sends one POST to cmd per FileInfo, keyed by its node id. It returns fresh FileInfo records
     * copying the id, name, type and node id of each entry answered 204 or 202. The request id is
     * written into the caller's FileInfo objects through setUuid, so the input list is modified
     * and any earlier uuid on those objects is overwritten.
     */
    private Response batchDeleteCmd(List<FileInfo> fileInfos, String cmd) throws RequestCloudException {
        if (fileInfos == null || fileInfos.isEmpty()) {
            return null;
        }
        List<FileInfo> cmdResult = new ArrayList<>();
        try {
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRequests(new ArrayList<BatchRequest.BatchRequestRequests>());
            batchRequest.setResource("file");
            int i = 0;
            for (FileInfo fileInfo : fileInfos) {
                i++;
                Map<String, String> body = new HashMap<>();
                BatchRequest.BatchRequestRequests batchRequestRequests = new BatchRequest.BatchRequestRequests();
                body.put("drive_id", mConfig.driverId);
                body.put("file_id", fileInfo.getNodeId());
                batchRequestRequests.setBody(body);
                batchRequestRequests.setMethod("POST");
                batchRequestRequests.setUrl(cmd);
                String uuid = "uuid" + i;
                batchRequestRequests.setId(uuid);
                batchRequest.requests.add(batchRequestRequests);

                // Matching below relies on this tag. If the same FileInfo instance appears twice,
                // it keeps only the later id, and the earlier reply finds no input.
                fileInfo.setUuid(uuid);
                cmdResult.add(fileInfo);
            }
            BatchResponse batchResponse = mClient.batch(batchRequest);
            NuLog.dDebug(TAG, "batchCmd= " + new Gson().toJson(batchResponse));
            List<BatchResponseBody.BatchResponseBodyResponses> responses = batchResponse.getBody().getResponses();
            List<FileInfo> result = new ArrayList<>();
            for (BatchResponseBody.BatchResponseBodyResponses response : responses) {
                if(response.status == 204 || response.status == 202) {
                    // The record is added even when no input carries the reply id; in that case it
                    // stays empty.
                    FileInfo fileInfo = new FileInfo();
                    String uuid = response.getId();
                    for (FileInfo file : cmdResult) {
                        if (file.getUuid().equals(uuid)) {
                            fileInfo.setId(file.getId());
                            fileInfo.setNodeName(file.getNodeName());
                            fileInfo.setType(file.getType());
                            fileInfo.setNodeId(file.getNodeId());
                        }
                    }
                    result.add(fileInfo);
                }
            }
            return new AliResponse<>(result);

        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 文件移动
     * @param fileInfoList
     * @param toParentId
     * @throws RequestCloudException
     */
    @Override
    public Response batchMoveFiles(List<FileInfo> fileInfoList, String toParentId) throws RequestCloudException {
        // Every item goes to "/file/move" with toParentId as its new parent.
        return batchMoveCmd(fileInfoList, toParentId, "/file/move");
    }

    /**
     * Builds one move sub-request per FileInfo and keeps only replies with status 200, whereas
     * delete and trash accept 204 and 202. Replies are matched to inputs by the "file_id" in the
     * reply body rather than by request id, so the input objects are not modified. If several
     * inputs share a node id, the last match fills the record.
     */
    private Response batchMoveCmd(List<FileInfo> fileInfoList, String toParentId, String cmd) throws RequestCloudException {
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            return null;
        }
        try {
            BatchRequest batchRequest = new BatchRequest();
            List<BatchRequest.BatchRequestRequests> requests = new ArrayList<>();
            batchRequest.setRequests(requests);
            batchRequest.setResource("file");
            int i = 0;
            for (FileInfo fileInfo : fileInfoList) {
                i++;
                Map<String, String> body = new HashMap<>();
                BatchRequest.BatchRequestRequests batchRequestRequests = new BatchRequest.BatchRequestRequests();
                body.put("drive_id", mConfig.driverId);
                body.put("file_id", fileInfo.getNodeId());
                body.put("to_parent_file_id", toParentId);
                batchRequestRequests.setBody(body);
                batchRequestRequests.setMethod("POST");
                batchRequestRequests.setUrl(cmd);
                String id = "uuid" + i;
                batchRequestRequests.setId(id);
                requests.add(batchRequestRequests);
            }
            BatchResponse batchResponse = mClient.batch(batchRequest);
            NuLog.dDebug(TAG, "batchMoveCmd= " + new Gson().toJson(batchResponse));
            List<BatchResponseBody.BatchResponseBodyResponses> responses = batchResponse.getBody().getResponses();
            List<FileInfo> result = new ArrayList<>();
            for (BatchResponseBody.BatchResponseBodyResponses response : responses) {
                if(response.status == 200) {
                    FileInfo fileInfo = new FileInfo();
                    // The record takes the node id from the reply plus the server path, type and
                    // id of the matching input. An unmatched id yields a record holding only the
                    // node id.
                    String fileId = response.getBody().get("file_id");
                    fileInfo.setNodeId(fileId);
                    for (FileInfo file : fileInfoList) {
                        if (file.getNodeId().equals(fileId)) {
                            fileInfo.setServerPath(file.getServerPath());
                            fileInfo.setType(file.getType());
                            fileInfo.setId(file.getId());
                        }
                    }
                    result.add(fileInfo);
                }
            }
            return new AliResponse<>(result);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves one node to the recycle bin through the TrashFile call. The response wraps a flag
     * instead of file data.
     */
    @Override
    public Response trashFile(String fileId) throws RequestCloudException {
        try {
            TrashFileRequest trashFileRequest = new TrashFileRequest();
            trashFileRequest.setFileId(fileId);
            trashFileRequest.setDriveId(mConfig.driverId);
            TrashFileResponse response = mClient.trashFile(trashFileRequest);
            NuLog.dDebug(TAG, "trashFileOrDir response:" + (response!=null ? new Gson().toJson(response) : null) + ",driverId=" + mConfig.driverId);
            // A 202 or 204 reply gives true. A 200 reply or a null response gives false.
            boolean success = response != null && (response.getStatusCode() == 202 || response.getStatusCode() == 204);
            return new AliResponse<>(success);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 批量把文件移动到回收站
     * @throws RequestCloudException
     */
    @Override
    public Response batchTrashFiles(List<FileInfo> fileInfos) throws RequestCloudException {
        // Trashes all items in one batch call to "/recyclebin/trash" instead of calling trashFile
        // per item.
        return batchTrashCmd(fileInfos, "/recyclebin/trash");
    }

    /**
     * Same structure as batchDeleteCmd: request ids "uuid1" and so on are stamped onto the
     * caller's FileInfo objects, 204 or 202 counts as trashed, and each success yields a fresh
     * FileInfo with the id, name, type and node id of the matched input. A change to one of these
     * two helpers usually needs mirroring in the other.
     */
    private Response batchTrashCmd(List<FileInfo> fileInfos, String cmd) throws RequestCloudException {
        if (fileInfos == null || fileInfos.isEmpty()) {
            return null;
        }
        List<FileInfo> cmdResult = new ArrayList<>();
        try {
            BatchRequest batchRequest = new BatchRequest();
            batchRequest.setRequests(new ArrayList<BatchRequest.BatchRequestRequests>());
            batchRequest.setResource("file");
            int i = 0;
            for (FileInfo fileInfo : fileInfos) {
                i++;
                Map<String, String> body = new HashMap<>();
                BatchRequest.BatchRequestRequests batchRequestRequests = new BatchRequest.BatchRequestRequests();
                body.put("drive_id", mConfig.driverId);
                body.put("file_id", fileInfo.getNodeId());
                batchRequestRequests.setBody(body);
                batchRequestRequests.setMethod("POST");
                batchRequestRequests.setUrl(cmd);
                String uuid = "uuid" + i;
                batchRequestRequests.setId(uuid);
                batchRequest.requests.add(batchRequestRequests);

                fileInfo.setUuid(uuid);
                cmdResult.add(fileInfo);
            }
            BatchResponse batchResponse = mClient.batch(batchRequest);
            NuLog.dDebug(TAG, "batchTrashCmd= " + new Gson().toJson(batchResponse));
            List<BatchResponseBody.BatchResponseBodyResponses> responses = batchResponse.getBody().getResponses();
            List<FileInfo> result = new ArrayList<>();
            for (BatchResponseBody.BatchResponseBodyResponses response : responses) {
                if (response.status == 204 || response.status == 202) {
                    FileInfo fileInfo = new FileInfo();
                    String uuid = response.getId();
                    for (FileInfo file : cmdResult) {
                        if (file.getUuid().equals(uuid)) {
                            fileInfo.setId(file.getId());
                            fileInfo.setNodeName(file.getNodeName());
                            fileInfo.setType(file.getType());
                            fileInfo.setNodeId(file.getNodeId());
                        }
                    }
                    result.add(fileInfo);
                }
            }
            return new AliResponse<>(result);

        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one page of the configured drive's recycle bin. The marker works as in getListByPage
     * and the limit is clamped to 1..200 the same way. Items also carry trash time, which plain
     * listings do not set.
     */
    @Override
    public Response getRecyclebinListByPage(String marker, int limit) throws RequestCloudException {

        try {

            ListRecyclebinRequest request = new ListRecyclebinRequest();
            request.setDriveId(mConfig.driverId);
            request.setMarker(marker);
            request.setLimit(limit > 0 && limit <= MAX_LIMIT ? limit : MAX_LIMIT);
            ListRecyclebinResponse response = mClient.listRecyclebin(request);
            NuLog.dDebug(TAG, "getRecyclebinListByPage response:" + (response!=null ? new Gson().toJson(response):null));
            // A null response or body skips the mapping and reaches the final return null. A body
            // without items yields a page with a null list and a null marker. Callers must handle
            // both forms.
            if (response != null && response.getBody() != null) {
                List<File> fileInfoListRaw = response.getBody().getItems();
                if (fileInfoListRaw == null) {
                    return new AliResponse<FileInfoListAndMarker>(new FileInfoListAndMarker(null, null));
                }
                List<FileInfo> fileInfoList = new ArrayList<>();

                for (File rawFile : fileInfoListRaw) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setNodeId(rawFile.fileId);
                    fileInfo.setNodeParentId(rawFile.parentFileId);
                    fileInfo.setNodeName(rawFile.name);
                    fileInfo.setType(rawFile.type);
                    fileInfo.setSize(rawFile.size);
                    fileInfo.setCategory(rawFile.category);
                    fileInfo.setDownloadUrl(rawFile.downloadUrl);
                    fileInfo.setCreateTime(rawFile.createdAt);
                    fileInfo.setUpdateTime(rawFile.updatedAt);
                    fileInfo.setThumbnail(rawFile.thumbnail);
                    fileInfo.setTrashTime(rawFile.trashedAt);
                    fileInfoList.add(fileInfo);
                }

                // nextMarker is passed back unchanged so the caller can request the following
                // page.
                return new AliResponse<FileInfoListAndMarker>(new FileInfoListAndMarker(fileInfoList, response.body.getNextMarker()));
            }

        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从回收站恢复单个文件
     * @param fileId
     * @throws RequestCloudException
     */
    @Override
    public Response restoreFile(String fileId) throws RequestCloudException {

        // Restores one node from the recycle bin. As in trashFile, the wrapped flag is true only
        // for status 202 or 204.
        try {
            RestoreFileRequest request = new RestoreFileRequest();
            request.setFileId(fileId);
            request.setDriveId(mConfig.driverId);
            RestoreFileResponse response = mClient.restoreFile(request);
            NuLog.dDebug(TAG, "restoreFileOrDir response:" + (response!=null ? new Gson().toJson(response) : null) + ",driverId=" + mConfig.driverId);
            boolean success = response != null && (response.getStatusCode() == 202 || response.getStatusCode() == 204);
            return new AliResponse<>(success);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the configured drive's recycle bin. Success here means status 200 or 202, a
     * different pair from trashFile and restoreFile, so these checks cannot be merged into one.
     */
    @Override
    public Response clearRecyclebin() throws RequestCloudException {
        try {
            ClearRecyclebinRequest request = new ClearRecyclebinRequest();
            request.setDriveId(mConfig.driverId);
            ClearRecyclebinResponse response = mClient.clearRecyclebin(request);
            NuLog.dDebug(TAG, "clearRecyclebin response:" + (response!=null ? new Gson().toJson(response) : null) + ",driverId=" + mConfig.driverId);
            boolean success = response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 202);
            return new AliResponse<>(success);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes one node through DeleteFile and wraps the reply body as it is, rather than a
     * FileInfo or a flag.
     */
    @Override
    public Response deleteFileOrDir(String fileId) throws RequestCloudException {
        try {
            DeleteFileRequest request = new DeleteFileRequest();
            request.setDriveId(mConfig.driverId);
            request.setFileId(fileId);
            DeleteFileResponse response = mClient.deleteFile(request);
            NuLog.dDebug(TAG, "deleteFileOrDir response:" + new Gson().toJson(response.body));
            return new AliResponse<>(response.body);
        } catch (TeaException e) {
            e.printStackTrace();
            if (e.getCode().equalsIgnoreCase(TOKEN_INVALIDATE)){
                EventDispatcher.getInstance().dispatch(new TokenInvalidEvent());
                return null;
            } else {
                throw new RequestCloudException(e.getCode(), e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the configured drive's quota into DriverInfo: domain id, drive id, total size and used
     * size. Every exception, including a TeaException carrying the token code, is only logged and
     * turned into null; no TokenInvalidEvent is sent here.
     */
    @Override
    public Response getCloudSpace() {
        NuLog.i("DriverObjectImpl", "DriverObjectImpl getCloudSpace");
        GetDriveRequest request = new GetDriveRequest();
        request.setDriveId(mConfig.driverId);
        try {
          GetDriveResponse response =  mClient.getDrive(request);
            DriverInfo driverInfo = new DriverInfo();
            driverInfo.setDomainId(response.getBody().getDomainId());
            driverInfo.setDriverId(response.getBody().getDriveId());
            driverInfo.setTotalSize(response.getBody().getTotalSize());
            driverInfo.setUseSize(response.getBody().getUsedSize());
            NuLog.dDebug("DriverObjectImpl", "DriverObjectImpl getCloudSpace driverId:" + new Gson().toJson(driverInfo));
            return new AliResponse<>(driverInfo);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.i("DriverObjectImpl", "DriverObjectImpl getCloudSpace e:" + e.getMessage());
        }
        return null;
    }
    @Override
    public Response updateCloudSpace(long totalSize) {
        NuLog.i("DriverObjectImpl", "DriverObjectImpl updateCloudSpace");
        UpdateDriveRequest request = new UpdateDriveRequest();
        request.setDriveId(mConfig.driverId);
        request.setTotalSize(totalSize);
        try {
            UpdateDriveResponse response =  mClient.updateDrive(request);
            DriverInfo driverInfo = new DriverInfo();
            driverInfo.setDomainId(response.getBody().getDomainId());
            driverInfo.setDriverId(response.getBody().getDriveId());
            driverInfo.setTotalSize(response.getBody().getTotalSize());
            driverInfo.setUseSize(response.getBody().getUsedSize());
            NuLog.dDebug("DriverObjectImpl", "DriverObjectImpl updateCloudSpace driverId:" + new Gson().toJson(driverInfo));
            return new AliResponse<>(driverInfo);
        } catch (Exception e) {
            e.printStackTrace();
            NuLog.i("DriverObjectImpl", "DriverObjectImpl updateCloudSpace e:" + e.getMessage());
        }
        return null;
    }
}
