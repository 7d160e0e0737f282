/*
 * Process-wide singleton holding launcher restore state. It checks the installed version of the
 * launcher package and prepares the file path a restore writes to. It hands that path to the
 * launcher either through a content-provider query or a broadcast intent. prepareRestoreFile must
 * run before generateNotifyIntent or queryRestoreResource, because both return null while
 * restoreFilePath is unset or its file does not exist. The constructor reads the version once
 * through the application context, so mifavorLauncher reflects the install at first use only.
 */
package com.braranor.backup.composer.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.braranor.log.ASlog;
import com.braranor.share.sdk.platform.ASlocalInfo;
import com.braranor.util.ApplicationHelper;

import java.io.File;

/**
 * Launcher master class
 */
public class LauncherInstance {

    /**
     * Created lazily by getInstance and never replaced, so every field below lives for the whole
     * process.
     */
    private static LauncherInstance instance = null;
    /**
     * Assigned only by prepareRestoreFile; null until then.
     */
    private String restoreFilePath;
    private boolean mifavorLauncher = false;
    private boolean available = true;
    private boolean initialized = false;
    /**
     * Never reassigned in this class, so prepareRestoreFile picks the XML name.
     */
    private int restoreType = 0;
    private boolean handled = false;

    private LauncherInstance() {
        Context context = ApplicationHelper.getAppContext();
        mifavorLauncher = isMifavorVersionAtLeast40083(context);
    }

    /**
     * A missing package prints the exception and returns false through the null check; otherwise
     * the version code is compared with 40083.
     */
    private boolean isMifavorVersionAtLeast40083(Context context) {
        ASlog.debugTagged("LauncherInstance", "isMifavorLauncher");
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ASlog.debugTagged("LauncherInstance",
                    "isMifavorLauncher packageInfo == null");
            return false;
        }
        return packageInfo.versionCode >= 40083 ? true : false;
    }

    /**
     * synchronized so two threads calling first at the same time cannot each construct an
     * instance.
     */
    public static synchronized LauncherInstance getInstance() {
        if (instance == null) {
            instance = new LauncherInstance();
        }
        return instance;
    }

    /**
     * Joins base directory and skipPath with exactly one separator between and after them, so base
     * "/sd/ws" and "launcher" give "/sd/ws/launcher/". A null skipPath returns the base unchanged,
     * without a trailing separator.
     */
    private String getLauncherPath(String skipPath) {
        String folder = ASlocalInfo.getWeShareDir();
        if (skipPath == null) {
            return folder;
        }
        String separator = File.separator;
        if (!folder.endsWith(separator)) {
            folder = folder + separator;
        }
        folder += skipPath;
        if (!folder.endsWith(separator)) {
            folder = folder + separator;
        }
        return folder;
    }

    /**
     * Returns null unless prepareRestoreFile has set a path and that file now exists; the intent
     * then carries the path and a fixed source version.
     */
    public Intent generateNotifyIntent() {
        String launcherPath;
        Intent intent = new Intent(
                "mifavor.launcher.LAYOUT_RESTORE");
        launcherPath = getRestoreFilePath();
        if (launcherPath == null)
            return null;

        if (!new File(launcherPath).exists()) {
            return null;
        }
        intent.putExtra("srcPath", launcherPath);
        intent.putExtra("srcVersion", "1.0");
        ASlog.debugTagged("LauncherInstance",
                "drl generateNotifyIntent success!");
        return intent;
    }

    /**
     * Returns the raw version code, or -1 when the package is not installed.
     */
    public int getMifavorVerCode(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ASlog.debugTagged("LauncherInstance",
                    "drl getMifavorVerCode packageInfo == null");
            return -1;
        }
        int versionCode = packageInfo.versionCode;
        ASlog.debugTagged("LauncherInstance",
                "drl getMifavorVerCode getMifavorVerCode="
                        + versionCode);
        return versionCode;
    }

    /**
     * exPath is not used: the file always goes under the launcher subfolder of the base directory,
     * whose entry is deleted and recreated first. With restoreType 0 the result is, for example,
     * "/sd/ws/launcher/default_workspace.xml".
     */
    public String prepareRestoreFile(String exPath) {
        String launcher_path;
        launcher_path = getLauncherPath("launcher");

        File launcherFilePath = new File(launcher_path);

        if (!launcherFilePath.exists()) {
            launcherFilePath.mkdirs();
        } else {
            launcherFilePath.delete();
            launcherFilePath.mkdirs();
        }
        String fileName;
        if (restoreType == 1) {
            fileName = "Launcherbackup.zip";
        } else {
            fileName = "default_workspace.xml";
        }
        ASlog.debugTagged("LauncherInstance",
                "drl getRestoreFilePath launcher_path == " + launcher_path + fileName);
        restoreFilePath = launcher_path + fileName;
        return restoreFilePath;
    }

    /**
     * Same lookup as the 40083 check with threshold 51003; it is not cached, so it reflects the
     * current install.
     */
    public boolean isMifavorVersionAtLeast51003(Context context) {
        ASlog.debugTagged("LauncherInstance",
                "isMifavorLauncher");
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ASlog.debugTagged("LauncherInstance",
                    "isMifavorLauncher packageInfo == null");
            return false;
        }
        return packageInfo.versionCode >= 51003 ? true : false;
    }

    /**
     * Same lookup again with threshold 60000; a missing package gives false.
     */
    public boolean isMifavorVersionAtLeast60000(Context context) {
        ASlog.debugTagged("LauncherInstance",
                "isMifavorLauncher");
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    "com.talletia.mifavor.launcher", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            ASlog.debugTagged("LauncherInstance",
                    "isMifavorLauncher packageInfo == null");
            return false;
        }
        return packageInfo.versionCode >= 60000 ? true : false;
    }

    /**
     * Sends the restore file path as the selection argument of a query to the launcher's resource
     * provider. Null means no prepared path, a missing file, a null cursor or an exception. The
     * caller must close a returned cursor.
     */
    public Cursor queryRestoreResource() {

        String launcherPath = getRestoreFilePath();
        if (launcherPath == null)
            return null;

        if (!new File(launcherPath).exists()) {
            return null;
        }
        try {
            Uri uri = Uri.parse("content://com.talletia.mifavor.launcher.resourceprovider/do_restore/1.0");
            ContentResolver cr = ApplicationHelper.getAppContext()
                    .getContentResolver();
            return cr.query(uri, null,
                    launcherPath, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getRestoreFilePath() {
        return restoreFilePath;
    }

    /**
     * Always returns 4, independent of restoreType.
     */
    public int getRestoreTypeCode() {
        return 4;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

}
