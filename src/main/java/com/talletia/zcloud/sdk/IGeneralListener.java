/*
 * Result channel for SDK calls: a typed value on success, or an error code and message.
 */
package com.talletia.zcloud.sdk;

public interface IGeneralListener<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
