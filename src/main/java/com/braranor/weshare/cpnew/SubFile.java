/*
 * Describes one file inside a transfer item: its path, its preview, thumbnail, icon, cache and
 * backup paths, its size, an optional display path and two flags that steer deletion.
 * DeleteFileEngine removes paths flagged deleteWhenSent for the old engine and skips paths flagged
 * saveOrgPath otherwise. Only the fields carrying @Expose have short serialized names for Gson.
 */
package com.braranor.weshare.cpnew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class SubFile {
    /**
     * Boxed, so it stays null until setFileId or deserialization supplies it.
     */
    @Expose
    @SerializedName("e")
    private Long fileId;
    private String previewPath;
    private String thumbPath;
    private String iconPath;
    @Expose
    @SerializedName("a")
    private String path;
    @Expose
    @SerializedName("c")
    private boolean deleteWhenSent;
    /**
     * Zero unless the four-argument constructor supplies it.
     */
    private long fileSize;
    @Expose
    @SerializedName("d")
    private boolean saveOrgPath = false;
    @Expose
    @SerializedName("l")
    private String displayPath;
    private String cachePath;
    private String backupPath;
    private JSONArray extraJson;

    public SubFile(String path, boolean deleteWhenSent, boolean saveOrgPath) {
        this.path = path;
        this.deleteWhenSent = deleteWhenSent;
        this.saveOrgPath = saveOrgPath;
    }

    public SubFile(String path, boolean deleteWhenSent, boolean saveOrgPath, long fileSize) {
        this.path = path;
        this.deleteWhenSent = deleteWhenSent;
        this.saveOrgPath = saveOrgPath;
        this.fileSize = fileSize;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getPath() {
        return this.path;
    }

    public Long getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return this.path;
    }



    public String getBackupPath() {
        return backupPath;
    }

    /**
     * Falls back to path while no display path is set; hasDisplayPath tells the two cases apart.
     */
    public String getDisplayPath() {
        return displayPath == null ? this.path : displayPath;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public JSONArray getExtraJson() {
        return this.extraJson;
    }

    public String getCachePath() {
        return this.cachePath;
    }

    public boolean isDeleteWhenSent() {
        return this.deleteWhenSent;
    }

    public boolean hasDisplayPath() {
        return displayPath != null;
    }

    public boolean isSaveOrgPath() {
        return this.saveOrgPath;
    }

    public void setPreviewPath(String s) {
        this.previewPath = s;
    }

    public void setThumbPath(String s) {
        this.thumbPath = s;
    }

    public void setIconPath(String s) {
        this.iconPath = s;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public SubFile setFileId(Long id) {
        this.fileId = id;
        return this;
    }

    public void setPath(String s) {
        this.path = s;
    }

    public void setBackupPath(String s) {
        this.backupPath = s;
    }

    /**
     * Prints only the path and the two flags, not ids, sizes or the other paths.
     */
    @Override
    public String toString() {
        return "SubFile{" +
                "path='" + path + '\'' +
                ", deleteWhenSent=" + deleteWhenSent +
                ", saveOrgPath=" + saveOrgPath +
                '}';
    }

    public void setExtraJson(JSONArray jsonArray) {
        this.extraJson = jsonArray;
    }

    public void setCachePath(String s) {
        this.cachePath = s;
    }
}
