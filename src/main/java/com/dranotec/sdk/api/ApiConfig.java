/*
 * Plain mutable holder of identity and credential strings; every field stays null until assigned.
 */
package com.dranotec.sdk.api;

/**
 * 存储配置信息
 */
public class ApiConfig {

    public String domainId;

    public String driverId = null;

    public String accessToken;

    public String accessKeyId;

    public String accessKeySecret = null;

    public ApiConfig() {
    }
}
