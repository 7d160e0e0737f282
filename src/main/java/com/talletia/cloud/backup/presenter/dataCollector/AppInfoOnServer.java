package com.talletia.cloud.backup.presenter.dataCollector;

/**
 * An app backed up to the cloud, read from its object name "appName#[versionCode#]packageName".
 */
public class AppInfoOnServer {
    private final String appName;
    private final String packageName;
    private final int versionCode;

    public AppInfoOnServer(String appName, String packageName) {
        this(appName, packageName, 0);
    }

    public AppInfoOnServer(String appName, String packageName, int versionCode) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }
}
