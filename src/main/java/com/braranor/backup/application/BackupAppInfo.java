/*
 * Carries one app's identity, paths, version and size between backup steps: across processes as a
 * Parcelable, and through Gson for the fields marked with Expose. AppsGetAppsInfo fills it through
 * the setters, and setIcon keeps a quarter-size copy of the given drawable. writeToParcel and
 * CREATOR must list the same fields in the same order, since the parcel carries no field names.
 */
package com.braranor.backup.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.util.XmlParseUtils;

import java.util.ArrayList;
import java.util.List;

public class BackupAppInfo implements Parcelable {
    /**
     * When Gson is built to exclude fields without Expose, only the marked fields are written, so
     * icon, apkPath, sourceDir, dataDir and sizes are left out.
     */
    @Expose
    private String appName = "";
    /**
     * Holds the scaled icon from setIcon, never the original, and is not written to the parcel.
     */
    private Drawable icon;
    @Expose
    private String category = null;

    private String sourceDir = null;

    @Expose
    private List<String> splitApkPaths = null;

    private double weight = 0;
    private float scale = 0;
    @Expose
    private String packageName = null;
    private String apkPath = null;

    private String dataDir = null;
    private int uid = 0;
    private String versionName = "";
    @Expose
    private int versionCode = 0;
    private long fileSize = 0;
    private int targetSdkVersion;
    private boolean enabled = false;
    /**
     * Defaults to 1; getMode is the only reader here.
     */
    private int mode = 1;
    private XmlParseUtils.StrategyEnum strategy;
    private boolean systemFlag = false;
    private boolean selectable = false;
    private int level;

    /**
     * Draws the drawable into a new bitmap at its intrinsic size, using 192 pixels for any side
     * that reports zero or less. Opaque drawables, whose getOpacity returns -1
     * (PixelFormat.OPAQUE), get RGB_565 without alpha; all others get ARGB_8888.
     */
    Bitmap toBitmap(Drawable icon) {
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 192;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 192;
        Bitmap.Config config = icon.getOpacity() != -1 ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Shrinks the bitmap to a quarter in each direction with filtering, e.g. a 192 by 192 icon
     * becomes 48 by 48.
     */
    Drawable scaleIcon(Drawable icon) {
        Bitmap bitmap = toBitmap(icon);
        Matrix matrix = new Matrix();
        float scaleWidht = 0.25f, scaleHeight = 0.25f;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return new BitmapDrawable(resizeBitmap);
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Expects a non-null drawable, since scaling reads its size straight away.
     */
    public void setIcon(Drawable icon) {
        this.icon = scaleIcon(icon);
    }

    public void setTargetSdkVersion(int targetSdkVersion) {
        this.targetSdkVersion = targetSdkVersion;
    }

    public int getMode() {
        return mode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSplitApkPaths(List<String> splitApkPaths) {
        this.splitApkPaths = splitApkPaths;
    }

    public List<String> getSplitApkPaths() {
        return splitApkPaths;
    }

    public void setStrategy(XmlParseUtils.StrategyEnum strategy) {
        this.strategy = strategy;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** Bytes under the data directory as far as this app can read them. */
    public long getDataSize() {
        return dataDir == null ? 0 : com.braranor.backup.common.CommonFunctions.folderSize(new java.io.File(dataDir));
    }

    /** Apps whose data is known not to survive a restore keep only their APK. */
    public boolean isDataSkipped() {
        return AppsAction.problemAppList.contains(packageName);
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public String toString() {
        return "BackupAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", appFileSize='" + fileSize + '\'' +
                ", apkPath='" + apkPath + '\'' +
                ", dataDir='" + dataDir + '\'' +
                '}';
    }

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean hasSplitApks() {
        return splitApkPaths != null && !splitApkPaths.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format and createFromParcel reads in the same order, so
        // a new field must be added at the same position in both.
        dest.writeString(appName);
        dest.writeString(apkPath);
        dest.writeString(packageName);
        dest.writeString(dataDir);
        dest.writeInt(versionCode);
        dest.writeInt(uid);
        dest.writeString(versionName);
        dest.writeLong(fileSize);
        dest.writeInt(targetSdkVersion);
        dest.writeString(category);
        dest.writeString(sourceDir);
        // An empty list comes back as null after unparcelling, because the reader keeps the list
        // only when it is non-empty.
        dest.writeStringList(splitApkPaths);
        dest.writeBooleanArray(new boolean[]{enabled});
        dest.writeInt(mode);
        // The int written after mode is this method's flags argument; the reader stores it in
        // level.
        dest.writeInt(flags);
        // Booleans travel as 1 or 0, and the reader treats any value other than 1 as false.
        dest.writeInt(systemFlag ? 1:0);
        dest.writeInt(selectable ? 1:0);
    }

    /**
     * Raw Creator, so createFromParcel returns Object and callers cast it to BackupAppInfo.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            BackupAppInfo info = new BackupAppInfo();
            info.appName = source.readString();
            info.apkPath = source.readString();
            info.packageName = source.readString();
            info.dataDir = source.readString();
            info.versionCode = source.readInt();
            info.uid = source.readInt();
            info.versionName = source.readString();
            info.fileSize = source.readLong();
            info.targetSdkVersion = source.readInt();
            info.category = source.readString();
            info.sourceDir = source.readString();
            List<String> apkPaths = new ArrayList<String>();
            source.readStringList(apkPaths);
            if (apkPaths.size() > 0) {
                info.splitApkPaths = apkPaths;
            }
            // enabled travels as a one-element boolean array, matching writeBooleanArray on the
            // writer side.
            boolean[] boolAry = new boolean[1];
            source.readBooleanArray(boolAry);
            info.enabled = boolAry[0];
            info.mode = source.readInt();
            info.level = source.readInt();
            if (source.readInt() == 1) {
                info.systemFlag = true;
            } else {
                info.systemFlag = false;
            }
            if (source.readInt() == 1) {
                info.selectable = true;
            } else {
                info.selectable = false;
            }
            return info;
        }

        @Override
        public Object[] newArray(int size) {
            return new BackupAppInfo[size];
        }
    };
}
