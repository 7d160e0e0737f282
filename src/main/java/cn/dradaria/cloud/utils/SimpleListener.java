package cn.dradaria.cloud.utils;

/**
 * Result of one asynchronous call: the result, or an error code and message.
 */
public interface SimpleListener<Result> {
    void onComplete(Result result);

    void onException(int code, String message);
}
