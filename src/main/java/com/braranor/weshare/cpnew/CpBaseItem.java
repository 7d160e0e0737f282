/*
 * Holds the per-item data shared by the transfer engines: type, count, title, app info, a random
 * identity, state, byte totals, timing, speed and the list of sub files. Gson writes and reads
 * only the fields marked @Expose when it is built to skip unannotated fields, as the old engine
 * does when it loads its saved list. So path, duration and progress are not carried through such
 * JSON. CpItem adds progress tracking on top of these fields.
 */
package com.braranor.weshare.cpnew;

import com.google.gson.annotations.Expose;
import com.braranor.backup.application.BackupAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CpBaseItem {
    @Expose
    protected int itemType;//类型UI
    @Expose
    protected int itemNum;//元素个数
    @Expose
    protected String title;
    @Expose
    protected BackupAppInfo appInfo;
    @Expose
    protected String uuid;
    @Expose
    protected int state;
    protected String path;
    @Expose
    protected long totalBytes;
    @Expose
    protected long transferred;
    @Expose
    protected boolean paused;
    @Expose
    protected long progressMax;
    @Expose
    protected long speed;

    protected long duration;
    protected long progress;

    @Expose
    protected List<SubFile> subFiles = new ArrayList<SubFile>();
    private static CpSpeed speedMeter = new CpSpeed();


    public CpBaseItem() {
        // Every new item gets a fresh random UUID, and the engines look items up and key transfer
        // records by it.
        uuid = UUID.randomUUID().toString();
        // initial state
        state = CpStateType.ST_INIT;
    }

    public synchronized void addSubFile(SubFile entity) {
        subFiles.add(entity);
    }

    public synchronized void setSubFiles(List<SubFile> subFiles) {
        this.subFiles = subFiles;
    }

    public void updateTiming(boolean paused, long timing) {
        this.paused = paused;
        this.duration = timing;
        // Speed is recomputed on every timing update by passing the type and the new duration to
        // CpType.getWeight; bytes moved play no part.
        speed = CpType.getWeight(itemType, duration);
    }

    public long getTransferred() {
        return transferred;
    }
    public long getDuration() {
        return duration;
    }


    public BackupAppInfo getAppInfo() {
        return this.appInfo;
    }

    public List<SubFile> getSubFiles() {
        return this.subFiles;
    }

    public String getUuid() {
        return this.uuid;
    }

    public int getItemNum() {
        return this.itemNum;
    }

    public String getTitle() {
        return this.title;
    }

    public int getItemType() {
        return this.itemType;
    }
    public String getPath() {
        return this.path;
    }

    public long getSpeed() {
        return this.speed;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isSupportedType() {
        // Only these five type codes count as supported. The new engine uses this, together with
        // APPS, to decide which items get a transfer record written.
        int type = getItemType();
        return type == 100 ||
                type == 130 ||
                type == 120 ||
                type == 110 ||
                type == 140;
    }
    public boolean isPaused() {
        return paused;
    }


    public void setTransferred(long transferred) {
        this.transferred = transferred;
    }

    public void setAppInfo(BackupAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        return "CpItem{" +
                "id='" + uuid + '\'' +
                ", itemType=" + itemType +
                ", itemNum=" + itemNum +
                ", itemTitle='" + title + '\'' +
                ", extObj='" + appInfo + '\'' +
                '}';
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }



}
