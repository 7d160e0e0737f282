package com.braranor.share.sdk.handler;

/**
 * wifi 客户端观察类
 */
public interface ASwifiClinetConnObserver {

}
