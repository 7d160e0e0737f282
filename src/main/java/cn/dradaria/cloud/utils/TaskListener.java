package cn.dradaria.cloud.utils;

/**
 * Lifecycle of a task run for one target: start, progress, result or error.
 */
public interface TaskListener<Target, Progress, Result> {
    void onStart(Target target);

    void onProgress(Progress progress, Target target);

    void onComplete(Result result, Target target);

    void onException(int errorCode, String message, Target target);
}
