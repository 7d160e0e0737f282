package com.dranotec.sdk.api.transfer;

/**
 * Progress is an int and speed a long; a pause reports the slice number as a long.
 */
public interface UploadTaskListener {
    /**
     * 上传中
     * @param speed 速度
     * @param process 进度
     */
    void onUploading(int process, long speed);


    /**
     * 上传成功
     */

    void onUploadSuccess(String fileId);

    /**
     * 上传失败
     */

    void onError(int error);

    /**
     * 上传暂停
     */
    void onPause(long sliceNo);
}
