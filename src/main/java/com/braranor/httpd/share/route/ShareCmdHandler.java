/*
 * Answers command requests on the share server, picking a handler from the "cmdname" URL
 * parameter; a name matching no branch returns null. checkversion compares the caller's protocol
 * version with the local one and reports ok, highVersion or lowVersion as JSON. When the versions
 * differ it also posts an EvtZeroUpdate on the EventBus. listfolder and listfile both read a
 * record from server.getIp() and load the JSON file named by its content field. listfolder returns
 * that tree as it is, and listfile flattens it into one group of non-folder items, gathered in the
 * folderInfos field that persists between requests.
 */
package com.braranor.httpd.share.route;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.httpd.common.utils.WifiMangerUtil;
import com.braranor.httpd.common.vo.BaseFiles;
import com.braranor.httpd.common.vo.ExtShareFolderInfo;
import com.braranor.httpd.common.vo.ShareDataRecord;
import com.braranor.httpd.share.http.ShareServer;
import com.braranor.httpd.utils.JsonUtils;
import com.braranor.log.ASlog;
import com.braranor.share.evt.EvtZeroUpdate;
import com.braranor.share.sdk.platform.ASlinkNodeInfo;
import com.braranor.util.ApplicationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.router.RouterNanoHTTPD;

public class ShareCmdHandler extends ShareBaseHandler {
    private final String logTag = ShareCmdHandler.class.getSimpleName();
    private ArrayList<ExtShareFolderInfo> folderInfos = new ArrayList<>();

    /**
     * Returns null instead of throwing when org.json rejects a value.
     */
    private String buildStatusJson(String status, String remoteIp, int remotePort) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("remoteIp", remoteIp);
            json.put("remotePort", remotePort);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    /**
     * zeroUpdateReq chooses the event type: true sends TYPE_UPDATE_REQ, false sends
     * TYPE_NODE_INFO.
     */
    private void postZeroUpdate(String remoteIp, int remotePort, boolean zeroUpdateReq) {
        EvtZeroUpdate evtZeroUpdate = new EvtZeroUpdate(remoteIp, remotePort, zeroUpdateReq
                ? EvtZeroUpdate.TYPE_UPDATE_REQ : EvtZeroUpdate.TYPE_NODE_INFO);
        EventBus.getDefault().post(evtZeroUpdate);
    }

    /**
     * Walks the tree depth-first, adding each item whose isFolder() is false to folderInfos and
     * going into the children of the rest. It returns how many items were added, so a folder
     * holding two files plus one loose file gives 3, and a null list at any depth adds nothing.
     */
    private int collectLeafFolders(List<ExtShareFolderInfo> folders) {
        int count = 0;
        if (folders == null) {
            return count;
        }
        for (ExtShareFolderInfo item : folders) {
            if (!item.isFolder()) {
                count++;
                folderInfos.add(item);
            } else {
                count += collectLeafFolders(item.getChildren());
            }
        }
        return count;
    }

    private Response handleCheckVersion(IHTTPSession session, ShareServer server) {
        // startPowerWack runs before the parameters are read, so even a bare probe with no
        // parameters reaches it.
        server.startPowerWack();
        Map<String, String> parms = session.getParms();
        // A request without parameters is treated as a plain reachability check and gets "ok"
        // without JSON.
        if (parms.isEmpty()) {
            return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
        }
        ASlinkNodeInfo nodeInfo = ASlinkNodeInfo.getInstance();
        String remoteProtVersion = parms.get("protversion");
        String remoteAppVersion = parms.get("appversion");
        ASlog.errorTagged(logTag, "drl handleCheckVersion remoteProtVersion =" + remoteProtVersion);
        ASlog.errorTagged(logTag, "drl handleCheckVersion remoteAppVersion =" + remoteAppVersion);

        // The sign of remote minus local picks the answer: remote 3 against local 2 gives 1 and
        // "highVersion", while remote 2 against local 3 gives -1 and "lowVersion".
        int zeroUpdate = Integer.valueOf(remoteProtVersion) - nodeInfo.getProtocolVersion();
        if (zeroUpdate == 0) {
            // Both sides use the same protocol version
            return Response.newFixedLengthResponse(Status.OK, "text/plain", buildStatusJson("ok", null, 0));
        } else if (zeroUpdate > 0) {
            // The remote protocol version is higher
            String remoteIp = WifiMangerUtil.getHttpUrl(ApplicationHelper.getContext(), false);
            postZeroUpdate(remoteIp, 0, false);
            // server.getName() is parsed as the port reported in the JSON, so it must hold a
            // decimal integer.
            String remotePort = server.getName();
            return Response.newFixedLengthResponse(Status.OK, "text/plain",
                    buildStatusJson("highVersion", remoteIp, Integer.valueOf(remotePort)));
        } else {
            // The local protocol version is higher
            String remoteIp = WifiMangerUtil.getHttpUrl(ApplicationHelper.getContext(), false);
            postZeroUpdate(remoteIp, 0, true);
            String remotePort = server.getName();
            return Response.newFixedLengthResponse(Status.OK, "text/plain",
                    buildStatusJson("lowVersion", remoteIp, Integer.valueOf(remotePort)));
        }
    }

    private Response handleListFile(IHTTPSession session, ShareServer server) {
        // The value from server.getIp() is parsed as JSON for a ShareDataRecord, whose content
        // field holds the path of the shared-list file.
        String extShareListJson = server.getIp();
        if (extShareListJson == null || extShareListJson.isEmpty()) {
            return null;
        }

        ShareDataRecord shareDataRecord = new Gson().fromJson(extShareListJson, new TypeToken<ShareDataRecord>() {
        }.getType());
        if (shareDataRecord == null) {
            return null;
        }
        String extShareListPath = shareDataRecord.content;

        String listJson = JsonUtils.readFileByPath(extShareListPath);
        List<ExtShareFolderInfo> list = new Gson().fromJson(listJson, new TypeToken<List<ExtShareFolderInfo>>() {
        }.getType());

        // Clearing first keeps items from earlier listfile requests out of the result, since
        // folderInfos is an instance field.
        folderInfos.clear();
        collectLeafFolders(list);

        BaseFiles baseFiles = new BaseFiles();
        ArrayList<ExtShareFolderInfo> folderInfoList = new ArrayList<>();
        // The collected items become children of one new, otherwise empty ExtShareFolderInfo, so
        // the response's file list holds exactly one entry.
        ExtShareFolderInfo item = new ExtShareFolderInfo();
        item.setChildren(folderInfos);
        folderInfoList.add(item);
        baseFiles.setFileList(folderInfoList);
        return jsonResponse(baseFiles, "text/plain");
    }

    private Response handleListFolder(IHTTPSession session, ShareServer server) {
        ASlog.debugTagged(logTag, "handleListFolder");
        String extShareListJson = server.getIp();
        if (extShareListJson == null || extShareListJson.isEmpty()) {
            return null;
        }
        ASlog.debugTagged(logTag, "extShareListJson=" + extShareListJson);

        ShareDataRecord shareDataRecord = new Gson().fromJson(extShareListJson, new TypeToken<ShareDataRecord>() {
        }.getType());
        if (shareDataRecord == null) {
            return null;
        }
        String extShareListPath = shareDataRecord.content;

        String listJson = JsonUtils.readFileByPath(extShareListPath);
        ASlog.debugTagged(logTag, "extShareListPath=" + extShareListPath + ", listJson=" + listJson);
        // Unlike listfile, the parsed tree is returned unchanged, with its folders kept.
        ArrayList<ExtShareFolderInfo> list = new Gson().fromJson(listJson,
                new TypeToken<List<ExtShareFolderInfo>>() {
                }.getType());
        BaseFiles baseFiles = new BaseFiles();
        baseFiles.setFileList(list);
        return jsonResponse(baseFiles, "text/plain");
    }

    @Override
    public Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, IHTTPSession session) {
        ShareServer server = uriResource.initParameter(1, ShareServer.class);
        String cmd = urlParams.get("cmdname");
        if (cmd == null) {
            return internalErrorResponse("not right cmd");
        }
        if (cmd.equals("quit")) {
            return handleQuit(session);
        } else if (cmd.equals("listfile")) {
            return handleListFile(session, server);
        } else if (cmd.equals("listfolder")) {
            return handleListFolder(session, server);
        } else if (cmd.equals("checkversion")) {
            return handleCheckVersion(session, server);
        } else if (cmd.equals("isconnect")) {
            return handleIsConnect();
        }
        return null;
    }

    private Response handleIsConnect() {
        return Response.newFixedLengthResponse(Status.OK, "text/plain", "ok");
    }

    private Response handleQuit(IHTTPSession session) {
        // quit only answers "ok" with NanoHTTPD's default status and takes no other action here.
        return Response.newFixedLengthResponse("ok");
    }

}
