/*
 * Describes one upload or download as a source and target pair, plus progress, status, timing and
 * a same-name policy. The task type decides which of source and target is the cloud path and which
 * is the local path. The constructors build a FileInfo from those resolved paths, so type must be
 * set before that FileInfo is made. Tasks are copied field by field through init and carried
 * through a Parcel in a fixed order that readFromParcel and writeToParcel share.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.utils.FileUtil;

/***
 * a file task contains all fields needed during task run upload or download
 *
 */
public class FileTransferTask extends FromToInfo {
    //upload or download status
    public static final int STATE_TASK_PENDING = 100;
    public static final int STATE_TASK_RUNNING = 101;
    public static final int STATE_TASK_PAUSE = 102;
    public static final int STATE_TASK_FAILED = 103;

    public static final int STATE_TASK_CREATE = 104;
    public static final int STATE_TASK_CREATE_FAILED = 105;
    public static final int STATE_TASK_DONE = 106;

    /**
     * Status codes are not contiguous (110 and 112 to 114 follow 106), so compare against the
     * named constants rather than numeric ranges.
     */
    public static final int STATE_TASK_REMOVE = 112;

    public static final int STATE_TASK_CANCELLED = 110;
    public static final int STATE_TASK_DOWN_REMOVE = 113;

    public static final int STATE_TASK_FAILED_FILE_EXIST = 114;


    public static final int TYPE_TASK_UPLOAD = 1;
    public static final int TYPE_TASK_DOWNLOAD = 2;
    /**
     * Types 3 and 4 resolve paths exactly like 1 and 2 in getCloudPath, getLocalPath, isDownload
     * and isUpload.
     */
    public static final int TYPE_TASK_UPLOAD_NO_SHOW_Notification = 3;
    public static final int TYPE_TASK_DOWNLOAD_NO_SHOW_Notification = 4;
    public FileInfo fileInfo;                           // property for cloud file
    public boolean isDir;
    private String fileName;
    /**
     * Stays -1 until setStatusTaskCode is called; no STATE_TASK constant equals -1.
     */
    private int statusTaskCode = -1;
    private long totalSize = 0L;
    private long currentSize = 0L;
    private long bytesPerSecond = 0L;
    private int type;//1、3表示上传，2、4表示下载

    private long taskTimeSecond;

    /**
     * Must be non-null whenever the task is parceled, because writeToParcel calls intValue on it.
     * The second constructor keeps this OTHER default.
     */
    public UpDownloadPolicy uPolicy = UpDownloadPolicy.OTHER;

    public static final Parcelable.Creator<FileTransferTask> CREATOR = new Parcelable.Creator<FileTransferTask>() {

        @Override
        public FileTransferTask createFromParcel(Parcel source) {
            return new FileTransferTask(source);
        }

        @Override
        public FileTransferTask[] newArray(int size) {
            return new FileTransferTask[size];
        }

    };

    public FileTransferTask(String from, String to, boolean isDir, UpDownloadPolicy policy, int taskType) {
        super(from, to);
        this.isDir = isDir;
        this.uPolicy = policy;
        this.type = taskType;
        // This runs after type is assigned because getCloudPath and getLocalPath both read type.
        // With type still 0, both would resolve to the target.
        fileInfo = new FileInfo(getCloudPath(), getLocalPath());
    }

    public FileTransferTask(String from, String to, boolean isDir, int taskType, int id, String userId) {
        super(from, to, id, userId);
        this.type = taskType;
        this.isDir = isDir;
        fileInfo = new FileInfo(getCloudPath(), getLocalPath());
    }


    /**
     * Copies every field from src through init; the copy shares src's FileInfo object.
     */
    public FileTransferTask(FileTransferTask src) {
        init(src);
    }

    private FileTransferTask(Parcel in) {
        super();
        readFromParcel(in);
    }

    public String getCloudPath() {
        // Example: a task of type 2 or 4 returns getSource() here. Type 1, type 3 or any other
        // value returns getTarget().
        if (type == TYPE_TASK_DOWNLOAD || type == TYPE_TASK_DOWNLOAD_NO_SHOW_Notification) {
            return getSource();
        } else {
            return getTarget();
        }
    }

    public String getFileName() {
        // Derived once from the target and cached, so a later renameTarget does not change the
        // result. For a download this is the local file's name, and for an upload it is the cloud
        // file's name.
        if (fileName == null) {
            fileName = FileUtil.getName(getTarget());
        }
        return fileName;
    }

    public long getBytesPerSecond() {
        return bytesPerSecond;
    }

    public void setBytesPerSecond(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public String getLocalPath() {
        // Mirrors getCloudPath. Uploads read the local file from the source, while downloads and
        // any other type treat the target as local.
        if (type == TYPE_TASK_UPLOAD || type == TYPE_TASK_UPLOAD_NO_SHOW_Notification) {
            return getSource();
        } else {
            return getTarget();
        }
    }

    public int getStatusTaskCode() {
        return statusTaskCode;
    }

    public void setStatusTaskCode(int statusTaskCode) {
        this.statusTaskCode = statusTaskCode;
    }

    public long getTaskTimeSecond() {
        return taskTimeSecond;
    }

    public void setTaskTimeSecond(long taskTimeSecond) {
        this.taskTimeSecond = taskTimeSecond;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getType() {
        return type;
    }

    public boolean isDownload() {
        return type == TYPE_TASK_DOWNLOAD || type == TYPE_TASK_DOWNLOAD_NO_SHOW_Notification;
    }

    public boolean isUpload() {
        return type == TYPE_TASK_UPLOAD || type == TYPE_TASK_UPLOAD_NO_SHOW_Notification;
    }

    /**
     * Overwrites all of this task's fields with those of src and returns this for chaining.
     * fileInfo is copied by reference.
     */
    public FileTransferTask init(FileTransferTask src) {
        super.init(src);
        this.type = src.type;
        this.isDir = src.isDir;
        this.fileName = src.fileName;
        this.statusTaskCode = src.statusTaskCode;
        this.totalSize = src.totalSize;
        this.currentSize = src.currentSize;
        this.bytesPerSecond = src.bytesPerSecond;
        this.uPolicy = src.uPolicy;
        this.taskTimeSecond = src.taskTimeSecond;
        this.fileInfo = src.fileInfo;
        return this;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // The order must match writeToParcel exactly: FromToInfo's fields, then the nested
        // FileInfo, then the scalars below.
        super.readFromParcel(in);
        // A fresh FileInfo is filled in place because writeToParcel writes it inline, not as a
        // separate Parcelable.
        this.fileInfo = new FileInfo();
        this.fileInfo.readFromParcel(in);
        this.fileName = in.readString();
        this.totalSize = in.readLong();
        this.currentSize = in.readLong();
        this.bytesPerSecond = in.readLong();
        this.type = in.readInt();
        this.statusTaskCode = in.readInt();
        this.taskTimeSecond = in.readLong();
        // Throws IllegalArgumentException if the stored number matches no policy.
        this.uPolicy = UpDownloadPolicy.valueOf(in.readInt());
        this.isDir = in.readInt() == 1;
    }

    @Override
    public String toString() {
        return new StringBuilder(512)
                .append("fileName:").append(fileName)
                .append(" totalSize:").append(totalSize)
                .append(" currentSize:").append(currentSize)
                .append(" bytesPerSecond:").append(bytesPerSecond)
                .append(" type:").append(type)
                .append(" statusTaskCode:").append(statusTaskCode)
                .append(" uploadSameFilePolicy:").append(uPolicy)
                .append(" taskTimeSecond:").append(taskTimeSecond)
                .append(" ")
                .append(super.toString())
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Needs fileInfo to be non-null; both path constructors set it and init copies it.
        this.fileInfo.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeLong(this.totalSize);
        dest.writeLong(this.currentSize);
        dest.writeLong(this.bytesPerSecond);
        dest.writeInt(this.type);
        dest.writeInt(this.statusTaskCode);
        dest.writeLong(this.taskTimeSecond);
        dest.writeInt(this.uPolicy.intValue());
        dest.writeInt(this.isDir ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum UpDownloadPolicy {
        OVERWRITE(0),
        RENAME(1),
        OTHER(2);

        private final int mValue;

        private UpDownloadPolicy(int value) {
            mValue = value;
        }

        /**
         * Searches the three constants one by one; any other number, such as 5, throws instead of
         * returning null.
         */
        public static UpDownloadPolicy valueOf(int value) {
            for (UpDownloadPolicy p : values()) {
                if (p.mValue == value) {
                    return p;
                }
            }

            throw new IllegalArgumentException("unknown policy:" + value);
        }

        public int intValue() {
            return mValue;
        }
    }

}
