/*
 * Abstract factory contract: set up from an ApiConfig, start, tear down, and look up API
 * implementations by class.
 */
package com.dranotec.sdk.api;

/**
 * CloudFactory.
 */
public abstract class ApiCloudFactory {

    public ApiCloudFactory() {
    }

    public abstract void init(ApiConfig config) throws Exception;

    public abstract void destory();

    public abstract void start();

    public abstract <T> T get(Class<T> api);

}
