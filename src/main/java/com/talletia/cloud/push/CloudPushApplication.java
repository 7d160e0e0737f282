/*
 * Process-wide holder for the Application, created lazily through the holder-class idiom;
 * setApplication must run before callers such as CloudPushMessageReceiver, since getApplication
 * returns null until then.
 */
package com.talletia.cloud.push;

import android.app.Application;

/**
 * 推送需要单例application
 *
 */
public class CloudPushApplication {

    private Application application;
    private static class SingletonHolder{
        private final static CloudPushApplication INSTANCE = new CloudPushApplication();
    }

    private CloudPushApplication(){

    }

    public static CloudPushApplication getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
