/*
 * Keeps process-wide feature switches and device facts in one shared instance that is created
 * eagerly. The constructor fixes the starting value of every switch, and the getter and setter
 * pairs let callers read or flip some of them at run time. Three refresh methods run platform
 * probes: reflection on system properties, reflection on an internal telephony class, and a query
 * through VersionInfo3G. They cache each answer in a field that isMsimByProperty, isMsimMarvell
 * and isVersionFlag return, and those getters report false until the matching refresh has run.
 */
package com.braranor.backup.utils;

import com.braranor.log.ASlog;

import java.lang.reflect.Method;

public class ApplicationConfig {
    /**
     * Built during class initialization, so getInstance never returns null and every caller works
     * on the same object.
     */
    private static ApplicationConfig configInstance = new ApplicationConfig();
    private boolean
        enableAlpha,
        enableBackup,
        enableBeta,
        enableCache,
        enableCheck,
        enableCompress,
        enableDefaultPath,
        enableDelta,
        enableDownload,
        enableEncrypt,
        enableEpsilon,
        enableEta,
        enableFlag,
        enableGamma,
        enableIota,
        enableKappa,
        enableLambda,
        enableLog,
        enableNotify,
        enableOmega,
        enableProgress;
    private boolean
        enableRestore,
        enableRetry,
        enableSdcard,
        enableTheta,
        enableUnderlying,
        enableUpload,
        enableVerify,
        enableZeta;
    private boolean
        enableDebug,
        msimByProperty,
        msimMarvell,
        versionFlag;
    private int retryCount;
    private String
        logTag,
        serverUrl,
        simMask;

    /**
     * Backup, restore, default path, SD card, upload and download start on. Debug and most
     * optional features start off, and the retry count starts at 7.
     */
    private ApplicationConfig() {
        this.enableBackup = true;
        this.enableRestore = true;
        this.enableDefaultPath = true;
        this.enableSdcard = true;
        this.serverUrl = "http://192.168.1.100:8080/";
        this.enableUpload = true;
        this.enableDownload = true;
        this.enableDebug = false;
        this.logTag = "VMSG";
        this.simMask = "1111111111";
        this.retryCount = 7;
        this.enableFlag = false;
        this.enableCache = false;
        this.enableCheck = false;
        this.enableNotify = false;
        this.enableLog = false;
        this.enableProgress = false;
        this.enableVerify = false;
        this.enableEncrypt = false;
        this.enableUnderlying = false;
        this.enableRetry = false;
        this.enableCompress = false;
        this.msimByProperty = false;
        this.msimMarvell = false;
        this.versionFlag = false;
        this.enableOmega = true;
        this.enableAlpha = true;
        this.enableBeta = false;
        this.enableGamma = false;
        this.enableDelta = true;
        this.enableEpsilon = false;
        this.enableZeta = false;
        this.enableEta = true;
        this.enableTheta = false;
        this.enableIota = false;
        this.enableKappa = false;
        this.enableLambda = false;
        // Runs after every assignment above; its body sets nothing, so the values assigned here
        // are the effective defaults.
        this.initDefaults();
    }

    public static ApplicationConfig getInstance() {
        return configInstance;
    }

    /**
     * Reads the multi-SIM configuration system property through reflection on
     * android.os.SystemProperties, because that class is not part of the public SDK. This method
     * only probes; refreshMsimByProperty caches its answer.
     */
    public boolean isMsimByProperty2() {
            boolean isDualSim = false;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Class[] arrayOfClass = { String.class };
            Method getMethod = systemProperties.getMethod("get", arrayOfClass);
            String multisimConfig = (String)
                getMethod.invoke(null, "persist.multisim.config");
            // Falls back to the second property name only when the first one is null or empty.
            if (multisimConfig == null
                || multisimConfig.equals(""))
                multisimConfig = (String)
                    getMethod.invoke(null, "persist.radio.multisim.config");
            ASlog.debugMsg("isMSimByReflection isDualSim = " + multisimConfig);
            // Only these three values count as multi-SIM. Any other value, including an empty
            // string, leaves the result false.
            if (multisimConfig.equals("dsds")
                || multisimConfig.equals("dsda")
                || multisimConfig.equals("tsts"))
                isDualSim = true;
        }
        catch (Exception e) {
                // A reflection failure, or a null value reaching equals, is printed here and the
                // result stays false.
                e.printStackTrace();
        }
        return isDualSim;
    }

    /**
     * Asks the internal Dsds telephony class whether the device is a dual-SIM solution. The method
     * is invoked as a static method, and Java ignores the receiver argument for static methods.
     */
    public boolean isMsimMarvell2() {
        boolean isDualSim = false;
        try {
            Class dsdsClass = Class.forName("com.android.internal.telephony.Dsds");
            Method isDualSimSolution = dsdsClass.getMethod("isDualSimSolution", new Class[0]);
            isDualSim = (Boolean) isDualSimSolution.invoke(dsdsClass);
            ASlog.debugMsg("isMsimMarvell isDualSim = " + isDualSim);
        }
        catch (ClassNotFoundException cnfe) {
            // class absent: not a Dsds dual-SIM platform
        }
        catch (Exception e) {
            // Any failure other than a missing class is logged and printed, and the result stays
            // false.
            ASlog.debugMsg("isMsimMarvell Exception");
            e.printStackTrace();
        }
        return isDualSim;
    }

    /**
     * Each refresher reruns its probe and overwrites the cached flag. The plain getters below
     * return the last cached value, which is false before the first refresh.
     */
    public synchronized void refreshVersionFlag() {
        this.versionFlag = VersionInfo3G.getInstance2().isVersionFlag();
    }

    public synchronized void refreshMsimMarvell() {
        this.msimMarvell = isMsimMarvell2();
    }

    public synchronized void refreshMsimByProperty() {
        this.msimByProperty = isMsimByProperty2();
    }

    private void initDefaults() {
    }

    /** Which SIM columns the message providers have, probed by CommonFunctions. */
    private boolean smsHasSubId, smsHasSimId, smsHasSimIndex, smsHasPhoneId, smsHasServiceDate,
        mmsHasSubId, mmsHasSimId, mmsHasSimIndex, mmsHasPhoneId;

    public void setSmsHasSubId(boolean has) { smsHasSubId = has; }

    public void setSmsHasSimId(boolean has) { smsHasSimId = has; }

    public void setSmsHasSimIndex(boolean has) { smsHasSimIndex = has; }

    public void setSmsHasPhoneId(boolean has) { smsHasPhoneId = has; }

    public void setSmsHasServiceDate(boolean has) { smsHasServiceDate = has; }

    public void setMmsHasSubId(boolean has) { mmsHasSubId = has; }

    public void setMmsHasSimId(boolean has) { mmsHasSimId = has; }

    public void setMmsHasSimIndex(boolean has) { mmsHasSimIndex = has; }

    public void setMmsHasPhoneId(boolean has) { mmsHasPhoneId = has; }

    /** A restored SMS equal to one already stored is skipped. */
    public boolean isSkipRepeatSms() {
        return true;
    }

    /**
     * These switches are plain fields on the single shared instance, so a change made through any
     * setter applies to every caller.
     */
    public void setEnableNotify(boolean enable) {
        this.enableNotify = enable;
    }

    public void setEnableVerify(boolean enable) {
        this.enableVerify = enable;
    }

    public void setEnableLog(boolean enable) {
        this.enableLog = enable;
    }

    public boolean isEnableUnderlying() {
        return this.enableUnderlying;
    }

    public boolean isEnableCompress() {
        return this.enableCompress;
    }

    public void setEnableProgress(boolean enable) {
        this.enableProgress = enable;
    }

    public boolean isEnableEncrypt() {
        return this.enableEncrypt;
    }

    public boolean isVersionFlag() {
        return this.versionFlag;
    }

    public void setEnableCheck(boolean enable) {
        this.enableCheck = enable;
    }

    public boolean isMsimMarvell() {
        return this.msimMarvell;
    }

    public boolean isMsimByProperty() {
        return this.msimByProperty;
    }

    public boolean isEnableNotify() {
        return this.enableNotify;
    }

    public boolean isEnableVerify() {
        return this.enableVerify;
    }

    public boolean isEnableLog() {
        return this.enableLog;
    }

    public boolean isEnableProgress() {
        return this.enableProgress;
    }

    public boolean isEnableCheck() {
        return this.enableCheck;
    }

    /**
     * The log tag is fixed at construction and has no setter, so it is always the constructor
     * value.
     */
    public String getLogTag() {
        return this.logTag;
    }

    /**
     * Has no setter here, so it keeps the true value set by the constructor.
     */
    public boolean isEnableDefaultPath() {
        return this.enableDefaultPath;
    }

    public boolean isEnableRetry() {
        return this.enableRetry;
    }

    public boolean isEnableCache() {
        return this.enableCache;
    }

    public void setEnableRetry(boolean enable) {
        this.enableRetry = enable;
    }

    public void setEnableUnderlying(boolean enable) {
        this.enableUnderlying = enable;
    }

    public void setEnableCompress(boolean enable) {
        this.enableCompress = enable;
    }

    public void setEnableEncrypt(boolean enable) {
        this.enableEncrypt = enable;
    }
}
