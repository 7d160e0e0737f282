package com.dranotec.sdk.api;

/**
 * CloudFactory.
 */
public abstract class ApiCloudFactory {

    public ApiCloudFactory() {
    }

    /**
     * Any exception from setup propagates to the caller unchanged.
     */
    public abstract void init(ApiConfig config) throws Exception;

    public abstract void destory();

    public abstract void start();

    /**
     * Takes a raw Class, so no generic check ties the argument to the returned object.
     */
    public abstract BusinessObject get(Class api);

}
