/*
 * Maps transfer task kinds to the integer codes used across calls: 0 for all, 1 for download, 2
 * for upload.
 */
package cn.dradaria.cloud.storage.common;

public enum FileTaskType {
    ALL(0), DOWNLOAD(1), UPLOAD(2);
    private final int mValue;

    private FileTaskType(int value) {
        mValue = value;
    }

    /**
     * Scans the constants for a matching code. For example, 2 gives UPLOAD, and any code other
     * than 0, 1 or 2 throws IllegalArgumentException.
     */
    public static FileTaskType valueOf(int value) {
        for (FileTaskType taskType : FileTaskType.values()) {
            if (taskType.mValue == value) {
                return taskType;
            }
        }
        throw new IllegalArgumentException("unknown task type:" + value);
    }

    public int intValue() {
        return mValue;
    }
}
