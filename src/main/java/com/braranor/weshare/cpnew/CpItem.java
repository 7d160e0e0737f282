/*
 * Adds progress tracking to a transfer item and reports it to its parent item, an optional
 * listener and EventBus. There are two paths. setProgress clamps progress to progressMax and
 * reports at most every 300 ms. updateTransferred clamps bytes to totalBytes, feeds a speed meter
 * shared by all items and reports at most once a second. setState forwards state changes to the
 * parent, counting done, sent and received items for APPS parents, and posts EvtCpItemStChanged
 * for the engines; a parent must be set before it is called.
 */
package com.braranor.weshare.cpnew;

import com.google.gson.annotations.Expose;
import com.braranor.log.ASlog;
import com.braranor.weshare.cpnew.evt.EvtCpItemStChanged;
import com.braranor.weshare.cpnew.evt.EvtCpProgress;
import com.braranor.weshare.cpnew.util.ZipUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CpItem extends CpBaseItem
{
    @Expose
    protected CpParentItem parent;
    protected CpItemListener listener;
    private long currentBytes;
    public ZipUtil.TransRecord transRecord = new ZipUtil.TransRecord();
    private long lastReportedBytes = 0L;    // 上一次通知的大小

    private long lastNotifyTime = 0L;       // 上一次通知时间
    /**
     * Shared by all items; the engines read it through getGlobalSpeed and add samples through
     * resetGlobalSpeed.
     */
    private static CpSpeed globalSpeedMeter = new CpSpeed();
    /**
     * Set to whichever item last called updateProgress.
     */
    private static CpItem lastItem;
    private final FileProgress fileProgress = new FileProgress();

    /**
     * Count of the files of a multi-file item finished so far while receiving.
     */
    public static class FileProgress {
        private int finishedCount;
        private int curCount;

        public void setFinishedCount(int finishedCount) {
            this.finishedCount = finishedCount;
        }

        public void setCurCount(int curCount) {
            this.curCount = curCount;
        }
    }

    public CpItem() {
        super();
    }

    private void notifyParentProgress() {
        // Unlike notifyProgressUpdate, this tells both the parent and the listener, and the parent
        // receives progress rather than bytes.
        if (parent != null) {
            parent.onProgress(progress, progressMax);
        }
        if (listener != null) {
            listener.onProgressChanged();
        }
        EventBus.getDefault().post(new EvtCpProgress(this));
    }
    private synchronized void updateProgress(long progress) {
        lastItem = this;
        // With no maximum set, progress is neither stored nor reported.
        if (progressMax == 0) {
            return;
        }
        // Example: with progressMax 100, a call with 150 stores 100 and reports at once. A call
        // with 40 is stored but reported only if more than 300 ms have passed since the last
        // report.
        if (progress >= progressMax) {
            this.progress = progressMax;
        } else {
            this.progress = progress;
        }
        if (this.progress == progressMax) {
            notifyParentProgress();
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime > 300) {
            lastNotifyTime = now;
            notifyParentProgress();
        }
    }

    private void notifyProgressUpdate() {
        // The listener is told only when there is no parent.
        if (parent != null) {
            parent.onProgress(currentBytes, totalBytes);
        } else if (listener != null) {
            listener.onProgressChanged();
        }
        EventBus.getDefault().post(new EvtCpProgress(this));
    }

    private long calcSize(File file) {
        if (file == null) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            // Unreadable or empty directories count as zero, as does anything that is neither a
            // file nor a directory.
            if (files == null || files.length == 0) {
                return 0;
            }
            for (File f : files) {
                size += calcSize(f);
            }
            return size;
        }
        return 0;
    }

    /**
     * Returns the first sub file whose path, with one trailing slash dropped, equals
     * oldPrefix/entryName. For example, path "/a/b/" with oldPrefix "/a", entryName "b" and
     * replacement "/c" becomes "/c/b/". A file that keeps its original path is returned unchanged
     * unless force is set, and null means no match. String.replace changes every occurrence of
     * oldPrefix in the path.
     */
    public SubFile replacePath(String oldPrefix, String replacement, String entryName, boolean force) {
        ASlog.debugBuild("CpItem", "kto replacePath oldPrefix=" + oldPrefix + " newPrefix=" + replacement + " entryName=" + entryName);
        SubFile changed = null;
        for (SubFile file : subFiles) {
            String path = file.getPath();
            String trimmed = path;
            if (trimmed.endsWith("/")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
            }
            if (trimmed.equals(oldPrefix + "/" + entryName)) {
                if (!file.isSaveOrgPath() || force) {
                    file.setPath(path.replace(oldPrefix, replacement));
                }
                changed = file;
                break;
            }
        }

        return changed;
    }

    public void setProgress(long currentBytes, long progressMax) {
        this.progressMax = progressMax;
        updateProgress(currentBytes);
    }

    public synchronized void setState(int state) {
        this.state = state;
        // The parent is used without a null check, so it must be set.
        if (parent.getType() == CpType.APPS) {
            if (state == CpStateType.ST_FILE_EXPORT_END) {
                parent.addSent();
            } else if (state == CpStateType.ST_RESTRORE_END) {
                parent.addReceived();
            } else if (state == CpStateType.ST_SENT || state == CpStateType.ST_RECVED) {
                parent.incDone();
            }
            if (listener != null) {
                listener.onProgressChanged();
            }
        }

        parent.updateState(state);
        EventBus.getDefault().post(new EvtCpItemStChanged(this, state));
    }

    public synchronized int getState() {
        return state;
    }


    // 工作线程更新传输进度都会调到此函数
    public void updateTransferred(long bytes, boolean refreshSpeed) {
        // Without a total size nothing is tracked.
        if (totalBytes == 0) {
            lastReportedBytes = 0;
            return;
        }
        if (bytes == 0) {
            lastReportedBytes = 0;
        }
        long now = System.currentTimeMillis();
        // Bytes are clamped into the range from currentBytes to totalBytes, so progress never
        // moves backwards. With total 1000 and current 400, a call with 300 becomes 400 and one
        // with 1200 becomes 1000.
        if (bytes > this.totalBytes) {
            bytes = this.totalBytes;
        }
        if (bytes < currentBytes) {
            bytes = currentBytes;
        }
        if (refreshSpeed) {
            long duration = 0;
            if (bytes != 0) {
                // The sample is the growth in bytes since the last call, or zero when bytes is
                // zero.
                duration = (bytes - currentBytes);
            }
            globalSpeedMeter.addSample(duration, now);
        }
        currentBytes = bytes;
        if (bytes < lastReportedBytes) {
            lastReportedBytes = bytes;
        }
        if (bytes <= this.totalBytes && lastReportedBytes < this.totalBytes) {
            // Reports at most once a second, but always on reaching the total. After the total has
            // been reported, no further reports happen until a call with zero bytes resets the
            // mark.
            if ((now - lastNotifyTime > 1000) || (bytes == this.totalBytes)) {
                lastReportedBytes = bytes;
                lastNotifyTime = now;
                notifyProgressUpdate();
            }
        }
    }

    public void refreshTotalSize() {
        if (subFiles == null) {
            return;
        }
        long totalSize = 0;
        // Sums the on-disk size of every sub file, recursing into directories.
        for (SubFile file : subFiles) {
            String path = file.getPath();
            File docFile = new File(path);
            long size = calcSize(docFile);
            totalSize += size;
        }
        setTotalBytes(totalSize);
    }
    /**
     * Adds a sample of the given bytes at the current time; the engines pass zero.
     */
    public static void resetGlobalSpeed(long bytes) {
        long now = System.currentTimeMillis();
        globalSpeedMeter.addSample(bytes, now);
    }

    public static long getGlobalSpeed() {
        return globalSpeedMeter.averageSpeed();
    }

    public CpParentItem getParent() {
        return this.parent;
    }

    public long getProgress() {
        return this.progress;
    }

    public long getProgressMax() {
        return this.progressMax;
    }

    public long getCurrentBytes() {
        return this.currentBytes;
    }

    public long getSizeLimit() {
        return this.totalBytes;
    }
    public boolean isInProcess() {
        int state = getState();
        // Both bounds are exclusive: states 301 to 498 count as in process, and 101 to 298 as
        // preparing.
        return (300 < state && state < 499);
    }

    public boolean isPreparing() {
        int state = getState();
        return (100 < state && state < 299);
    }

    public void setListener(CpItemListener listener) {
        this.listener = listener;
    }

    public void setParent(CpParentItem parent) {
        this.parent = parent;
    }

    /**
     * An item is sent as several files when it holds more than one sub file.
     */
    public boolean isMultiFile() {
        return subFiles != null && subFiles.size() > 1;
    }

    public FileProgress getFileProgress() {
        return fileProgress;
    }

    /**
     * Marks the item's own progress complete.
     */
    public void markFinished() {
        // Does nothing when progressMax is zero, because updateProgress returns early.
        setProgress(progressMax, progressMax);
    }
}
