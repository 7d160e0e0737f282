package com.braranor.share.sdk.handler;

/**
 * WIFI AP连接观察类
 */
public interface ASwifiApConnObserver {

}
