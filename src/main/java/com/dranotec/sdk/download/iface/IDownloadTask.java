package com.dranotec.sdk.download.iface;

/**
 * 工作任务接口
 */
public interface IDownloadTask {

    /**
     * 启动任务
     */
    void run();
}
