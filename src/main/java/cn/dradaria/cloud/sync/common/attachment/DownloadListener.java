package cn.dradaria.cloud.sync.common.attachment;

/**
 *
 *下载任务进度
 * @param <Result>
 */
public interface DownloadListener<Result> {

    /**
     * Task state codes. The values are not contiguous, so do not treat them as a range or an
     * index.
     */
    public static final int STATE_TASK_RUNNING = 101;
    public static final int STATE_TASK_DONE = 106;
    public static final int STATE_TASK_FAILED = 103;
    public static final int STATE_TASK_CANCELLED = 110;
    public static final int STATE_TASK_REMOVE = 112;

    /**
     * 下载状态更新,<p>
     * @param id
     * @param cur
     * @param max
     * @param result 处理的结果
     */
    void onStatus(int id, long cur, long max, Result result);
}
