/*
 * Declares the status codes and callbacks a transfer listener receives, either for the whole item
 * or for one indexed part with progress counts.
 */
package com.dranotec.sdk.bean.transfer;

public interface FileStatusListener<T> {

    /**
     * 任务状态
     */
    int FLAG_START = 101;
    /**
     * The flags count up from FLAG_START: pause 102, restore 103, in progress 104, error 105,
     * complete 106, cancel 107, while the file-exists error jumps to 110.
     */
    int FLAG_PAUSE = FLAG_START + 1;
    int FLAG_RESTORE = FLAG_PAUSE + 1;
    int FLAG_ING = FLAG_RESTORE + 1;
    int FLAG_ERROR = FLAG_ING + 1;
    int FLAG_COMPLETE = FLAG_ERROR + 1;
    int FLAG_CANCEL = FLAG_COMPLETE + 1;
    int FLAG_ERROR_FILE_EXIST = 110;

    /**
     * 任务状态回调
     * @param status
     */
    void onPartStatus(T file, int status, long now, long totalSize, int index);
    /**
     * 任务状态回调
     * @param status
     */
    void onStatus(T file, long now, long totalSize, int status);


}
