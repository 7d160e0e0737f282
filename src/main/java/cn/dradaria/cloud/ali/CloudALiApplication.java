/*
 * Holds one lazily created instance that keeps an Application reference supplied from outside
 * through setApplication. getContextApplication returns null until that call has been made. close
 * shuts the transfer provider's database.
 */
package cn.dradaria.cloud.ali;

import android.app.Application;

import cn.dradaria.cloud.ali.provider.ALiTransferProvider;

public class CloudALiApplication {
    private Application mApplication;
    /**
     * The holder class is loaded only on the first getApplication call, and JVM class
     * initialization creates the instance exactly once, even under concurrent calls.
     */
    private  static  class SingletonHolder {
        private static final CloudALiApplication instance = new CloudALiApplication();
    }
    private CloudALiApplication() {}
    public static CloudALiApplication getApplication() {
        return SingletonHolder.instance;
    }
    public void setApplication(Application mContext) {
        mApplication = mContext;
    }
    public void onCreate()
    {

    }

    public Application getContextApplication() {
        return mApplication;
    }

    public void close() {
        ALiTransferProvider.closeDB();
    }

}
