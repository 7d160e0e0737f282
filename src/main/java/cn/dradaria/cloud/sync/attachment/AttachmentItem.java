/*
 * Holds the metadata of one attachment and converts it to and from a JSON object with the keys
 * fid, attachment_id, cloud_path, size, md5 and ctime. Local path, extra info, row id and type
 * never pass through JSON. fromJson takes type and row id as arguments and leaves local path and
 * extra info null. Several accessors are aliases over the same fields, so a write through one name
 * shows through the other.
 */
package cn.dradaria.cloud.sync.attachment;

import cn.dradaria.cloud.utils.ParcelableJson;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentItem {

    private String fileId; // 文件id
    private String localPath; // 文件本地路径
    private String cloudPath; // 云服务器上的存储路径
    private long size; // 文件大小
    private String md5; // 文件md5校验值
    private long createTime; // 文件创建时间
    private long rowId;
    private int type;
    private long attachmentId; // 附件的云盘id
    private String extraInfo; // 附加信息

    /**
     * Keys are read in order, and the first missing or mistyped one stops the reading. Without
     * md5, for example, fid, attachment_id, cloud_path and size are kept, while md5 stays null and
     * ctime 0. The exception is only printed, so a partial item is still returned.
     */
    public static AttachmentItem fromJson(JSONObject json, int type, long rowid) {
        String fid = null;
        long attachment_id = 0;
        long size = 0;
        String md5 = null;
        long ctime = 0;
        String cloud_path = null;
        try {
            fid = json.getString("fid");
            attachment_id = json.getLong("attachment_id");
            cloud_path = json.getString("cloud_path");
            size = json.getLong("size");
            md5 = json.getString("md5");
            ctime = json.getLong("ctime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new AttachmentItem(fid, attachment_id, null, null, cloud_path, size, md5, ctime,
                type, rowid);
    }

    public ParcelableJson toJson() {
        ParcelableJson json = new ParcelableJson();
        try {
            json.put("fid", fileId);
            json.put("attachment_id", attachmentId);
            json.put("cloud_path", cloudPath);
            json.put("size", size);
            json.put("md5", md5);
            json.put("ctime", createTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Shorter form for items with no cloud record yet: attachmentId becomes 0 and cloudPath null.
     */
    public AttachmentItem(String fileId, String localPath, String extraInfo, long size,
            String md5, long ctime, int type, long rowId) {
        this(fileId, 0, localPath, extraInfo, null, size, md5, ctime, type, rowId);
    }

    public AttachmentItem(String fileId, long attachmentId, String localPath,
            String extraInfo, String cloudPath, long size, String md5, long ctime, int type,
            long rowId) {
        this.fileId = fileId;
        this.attachmentId = attachmentId;
        this.localPath = localPath;
        this.cloudPath = cloudPath;
        this.size = size;
        this.md5 = md5;
        this.createTime = ctime;
        this.type = type;
        this.extraInfo = extraInfo;
        this.setRowId(rowId);
        // A null file id is replaced by head_photo, so getFileId and getRecordKey never return
        // null.
        if (this.fileId == null) {
            this.fileId = "head_photo";
        }
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getFileId() {
        return fileId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }

    public long getRowId() {
        return rowId;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Alias of getRowId: the server id and the row id are one stored value.
     */
    public long getServerId() {
        return rowId;
    }

    public int getSyncType() {
        return type;
    }

    public String getRecordKey() {
        return fileId;
    }

    /**
     * Cache path and extra info share the extraInfo field, so setCachePath replaces whatever
     * setExtraInfo stored, and the other way round.
     */
    public String getCachePath() {
        return extraInfo;
    }

    public void setCachePath(String cachePath) {
        this.extraInfo = cachePath;
    }

    /**
     * Writes attachmentId, the same value that getAttachmentId returns and toJson writes as
     * attachment_id.
     */
    public void setFsId(long fsId) {
        this.attachmentId = fsId;
    }

}
