/*
 * Base holder pairing a client of type T with an optional ApiConfig; the one-argument constructor
 * leaves the config null.
 */
package com.dranotec.sdk.api;

public class BusinessObject<T> {

    protected T mClient;

    protected ApiConfig mConfig;

    public BusinessObject(T client) {
        this.mClient = client;
    }

    public BusinessObject(T client, ApiConfig config) {
        this.mClient = client;
        this.mConfig = config;
    }
}
