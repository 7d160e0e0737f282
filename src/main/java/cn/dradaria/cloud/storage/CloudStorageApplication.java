/*
 * Holds process-wide settings that the storage service reads when it starts: whether logging is
 * on, the environment name and a daily-mode flag. The holder class builds the single instance the
 * first time getInstance is called, and reset puts all three values back to their defaults.
 */
package cn.dradaria.cloud.storage;

import android.text.TextUtils;

public class CloudStorageApplication {

    /**
     * A null or empty value is ignored, so the environment set before, or the default "release",
     * stays in force.
     */
    public void setEnv(String env) {
        if (TextUtils.isEmpty(env)){
            return;
        }
        this.env = env;
    }


    private boolean logEnabled = false;

    private String env = "release";

    private boolean dailyMode = false;

    private static class InstanceHolder{
        private static final CloudStorageApplication INSTANCE = new CloudStorageApplication();
    }

    private CloudStorageApplication(){}
    public static CloudStorageApplication getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Back to the defaults, before the settings are read again.
     */
    public void reset() {
        logEnabled = false;
        env = "release";
        dailyMode = false;
    }

    public String getEnv() {
        return env;
    }

    public boolean getDailyMode() {
        return dailyMode;
    }

    public void setDailyMode(boolean dailyMode) {
        this.dailyMode = dailyMode;
    }

    public boolean getLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
