/*
 * Receives a task's errors and progress totals, and sets the report interval.
 */
package cn.dradaria.cloud.utils;

public interface ProgressListener<T> {
    void onException(int errorCode, String message);

    void onStatus(int totalCount, long totalSent, long totalSize, T extraData);

    long progressInterval();
}
