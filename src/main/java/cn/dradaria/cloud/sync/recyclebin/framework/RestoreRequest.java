/*
 * Asks the server to restore recycle bin items, then applies the restored records locally before
 * the result reaches the caller. create builds the entity for recycle_bin/recovery.zte. On an OK
 * reply, handlerResponse parses a PullResponse and restoreResponse finds the SyncModule for the
 * data type and pushes server data and sync version through the module's IPC client. It then
 * either deletes local attachment rows for the restored ids or downloads pending attachments and
 * sends their info back through the same client. The ipcClient field is shared by these steps and
 * is closed and cleared in finally blocks, and attachmentResult goes back in the response's
 * message field.
 */
package cn.dradaria.cloud.sync.recyclebin.framework;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import cn.dradaria.cloud.accounts.NBAccountInfo;
import cn.dradaria.cloud.accounts.NubiaAccountManager;
import cn.dradaria.cloud.common.ErrorCode;
import cn.dradaria.cloud.common.dev.CloudConfigCtrl;
import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.service.common.CloudManager;
import cn.dradaria.cloud.service.common.SyncModule;
import cn.dradaria.cloud.service.common.SyncType;
import cn.dradaria.cloud.sync.NBCloudResponse;
import cn.dradaria.cloud.sync.attachment.AttachServerOper;
import cn.dradaria.cloud.sync.attachment.AttachmentCtrl;
import cn.dradaria.cloud.sync.attachment.AttachmentDataUtil;
import cn.dradaria.cloud.sync.attachment.AttachmentItem;
import cn.dradaria.cloud.sync.common.ClosableEnumeration;
import cn.dradaria.cloud.sync.common.SyncModuleCtrl;
import cn.dradaria.cloud.sync.common.SyncModuleIPCClient;
import cn.dradaria.cloud.sync.common.SyncUtils;
import cn.dradaria.cloud.sync.framework.PullResponse;
import cn.dradaria.cloud.sync.framework.ServerData;
import cn.dradaria.cloud.sync.framework.SyncException;
import cn.dradaria.cloud.sync.service.SyncBatteryManager;
import cn.dradaria.cloud.utils.LogUtil;

import com.android.volley.ParseError;
import com.android.volley.http.RequestEntity;
import com.android.volley.http.StringEntity;
import com.android.volley.toolbox.ex.NBEntityRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RestoreRequest extends NBEntityRequest<NBCloudResponse> {

    private final Context context;
    private final SyncType syncType;
    /**
     * Opened by updateSyncVersion and reused by updateAttachData. Null means no module IPC is
     * open, and updateAttachData then skips the attachment update.
     */
    private SyncModuleIPCClient ipcClient;
    /**
     * The raw ids are kept so the attachment branch can delete the matching local rows.
     */
    private long[] serverIds;
    /**
     * Set only by the attachment download. It stays false for attachment-type modules, when
     * download conditions fail, or when the server reply is not OK.
     */
    private boolean attachmentResult = false;

    public static RestoreRequest create(Context context, String cloudSession, SyncType dataType, long version, long[] ids, RecyclebinListener<NBCloudResponse> recyclebinListener) {

        JSONArray serverIds = new JSONArray();
        for (long id : ids) {
            serverIds.put(id);
        }
        StringEntity entity = new StringEntity();
        entity.c("cloud_session", cloudSession);
        entity.c("data_type", String.valueOf(dataType.intValue()));
        entity.c("server_ids", serverIds.toString());
        // -1 marks no version, as the manager's restore call passes. Any other value, 0 included,
        // is sent.
        if (version != -1) {
            entity.c("sync_version", String.valueOf(version));
        }

        String cloudToken = NubiaAccountManager.getInstance(context).getUserToken();
        if (cloudToken != null) {
            entity.c("cloud_token", cloudToken);
        }

        String urlPath = CloudConfigCtrl.getServerAddress(context) + "/recycle_bin/recovery.zte";

        return new RestoreRequest(context, dataType, urlPath, entity, recyclebinListener, ids);
    }

    private RestoreRequest(Context context, SyncType syncType, String urlPath, RequestEntity requestEntity, RecyclebinListener<NBCloudResponse> recyclebinListener, long[] serverIds) {
        // The same RecyclebinListener object fills both listener parameters of NBEntityRequest.
        super(urlPath, requestEntity, recyclebinListener, recyclebinListener);
        this.context = context;
        this.syncType = syncType;
        this.serverIds = serverIds;

    }

    private void restoreResponse(PullResponse pullResponse) throws SyncException {
        // A fresh CloudManager looks up the module for this data type. Without a module nothing
        // can be applied locally, so a SyncException is thrown, which handlerResponse maps to
        // SERVER_ERROR.
        SyncModule syncModule = new CloudManager(context).findSyncModule(syncType);
        if (syncModule == null) {
            throw new SyncException("can not find sync module, type:" + syncType);
        }

        // Server data must be initialised against the module's cache path before hasNext can be
        // read.
        pullResponse.initServerData(context, syncModule.getModuleCachePath(context), syncModule.getSyncType());

        // The IPC client is opened and data pushed only when the server returned records. With
        // none, ipcClient stays null, so the later attachment info is not sent either.
        if (pullResponse.serverData.hasNext()) {
            updateSyncVersion(syncModule, pullResponse);
        }

        String trentType = syncModule.getTrentType();
        // Modules whose trentType is "attachment" only have local attachment rows for the restored
        // ids deleted. Every other module may download attachments instead.
        if (trentType.equals("attachment")) {
            if (serverIds.length > 0) {
                ContentResolver contentResolver = context.getContentResolver();
                AttachmentDataUtil.deleteByServerIds(contentResolver, serverIds, syncModule.getSyncType().intValue());
            }
        } else {

            // && binds tighter than ||, so this reads isAttachNoCondition() || (wifi && battery).
            // For example, a module without that flag on mobile data downloads nothing.
            boolean download = syncModule.isAttachNoCondition() || NetCtrl.isWifiConnected(context) && SyncBatteryManager.isBatteryEnough(context);
            if (download) {
                if (LogUtil.DEBUG) {
                    LogUtil.d("恢复文件下载......................");
                }

                List<AttachmentItem> downloadAttachmentItems = AttachmentCtrl.getAttachmentsToDownload(context, syncModule.getSyncType());
                String cachePath = SyncUtils.getAttachmentCachePath(syncModule.getToken(), SyncUtils.DOWNLOAD);

                // The boolean outcome of the download is kept and later written into the
                // response's message field.
                attachmentResult = AttachServerOper.downloadServerAttachments(context, cachePath, downloadAttachmentItems, 1);
                // After the download, local download info is read back. If the IPC client returns
                // updated data, it is written to the attachment database.
                ClosableEnumeration closableEnumeration = loadAttachments();
                if (closableEnumeration != null) {
                    AttachmentCtrl.updateDatabaseFromEnumeration(context, syncType, closableEnumeration);
                }
            }
        }
    }

    private ClosableEnumeration loadAttachments() throws SyncException {

        // The stored download info for this data type is wrapped as ServerData so it can travel
        // the same IPC path as pulled records. Empty info yields null and no update.
        JSONArray array = AttachmentDataUtil.queryDownloadInfoJson(context, syncType.intValue());
        ServerData data = new ServerData(array);
        if (LogUtil.DEBUG) {
            LogUtil.d("下载完成，开始附件信息下发--" + data.getCount());
        }
        if (data.hasNext()) {
            return updateAttachData(data);
        }
        return null;
    }

    private ClosableEnumeration updateAttachData(ClosableEnumeration serverData) throws SyncException {
        // Null when updateSyncVersion never ran, that is, when the pull had no records.
        if (ipcClient == null) {
            return null;
        }
        try {
            return ipcClient.updateAttachData(serverData);
        } catch (RemoteException e) {
            throw new SyncException("update data error", e);
        } finally {
            if (ipcClient != null) {
                ipcClient.close();
                ipcClient = null;
            }
        }
    }

    private void updateSyncVersion(SyncModule syncModule, PullResponse pullResponse) throws SyncException {
        SyncModuleCtrl moduleCtrl = syncModule.createModuleCtrl(context, SyncModuleCtrl.HANDLER);
        ipcClient = moduleCtrl.getIPCClient();
        try {
            NubiaAccountManager accountManager = NubiaAccountManager.getInstance(context);
            NBAccountInfo acountInfo = accountManager.getCurrentAccountInfo();

            // With no current account nothing is pushed and no error is raised.
            if (acountInfo != null) {
                String accountId = acountInfo.toJSON();
                // Below Android 13 the account id given to the module is the numeric user id as
                // text. From Android 13 on it is the account's JSON form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    accountId = String.valueOf(acountInfo.userId);
                }
                long syncVersion = ipcClient.getLastSyncVersion(accountId);
                long remoteSyncVersion = pullResponse.syncVersion;
                // If the server is more than one version ahead, the local version is kept instead.
                // For example, local 10 and remote 13 gives 10, while remote 11 stays 11.
                if (remoteSyncVersion - syncVersion > 1) {
                    remoteSyncVersion = syncVersion;
                }
                ipcClient.updateData(remoteSyncVersion, pullResponse.serverData);
            }
        } catch (Exception e) {
            // Any failure here, remote or runtime, is wrapped so that handlerResponse can map it
            // to SERVER_ERROR.
            throw new SyncException("update data error", e);
        }
    }

    @Override
    protected NBCloudResponse handlerResponse(String response) throws ParseError {
        NBCloudResponse result;

        try {
            // A reply that is not valid JSON becomes a SERVER_ERROR result rather than a thrown
            // ParseError.
            result = new NBCloudResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = new NBCloudResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
        }

        // The local restore runs only for an OK reply and within this parse step, so the result is
        // returned only after the module update and any attachment download finish.
        if (result.isOK()) {
            try {
                PullResponse pullResponse = new PullResponse(response);
                try {
                    restoreResponse(pullResponse);
                } finally {
                    // Closes the IPC client even when restoreResponse throws before
                    // updateAttachData could close it.
                    if (ipcClient != null) {
                        ipcClient.close();
                        ipcClient = null;
                    }
                }
                // The message field is overwritten with "true" or "false" from the attachment
                // download.
                result.put("message", String.valueOf(attachmentResult));
            } catch (JSONException | SyncException e) {
                e.printStackTrace();
                // Any JSON or local restore failure turns the whole result into SERVER_ERROR.
                result = new NBCloudResponse(ErrorCode.SERVER_ERROR.getCode(), ErrorCode.SERVER_ERROR.getMessage(null));
            }
        }
        return result;
    }
}
