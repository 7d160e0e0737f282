package com.dranotec.sdk.api.common;

/**
 * Reponse base, define common verify.
 */
public interface Response<T> {

    /**
     * 返回网络请求错误码。
     */
    int getErrorCode();

    /**
     * 返回网络请求错误信息。
     */
    String getErrorMsg();

    /**
     * 返回网络请求对象。
     */
    T getResponse();
}
