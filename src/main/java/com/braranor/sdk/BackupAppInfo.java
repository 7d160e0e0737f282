package com.braranor.sdk;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an app offering its own backup service tells about itself: package, shown name, item count
 * and icon. Written to meta.dat with Gson.
 */
public class BackupAppInfo implements Parcelable {
    private String packageName;
    private String name;
    private long count;
    private Bitmap icon;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeLong(count);
        dest.writeParcelable(icon, flags);
    }

    public static final Creator<BackupAppInfo> CREATOR = new Creator<BackupAppInfo>() {
        @Override
        public BackupAppInfo createFromParcel(Parcel in) {
            BackupAppInfo info = new BackupAppInfo();
            info.packageName = in.readString();
            info.name = in.readString();
            info.count = in.readLong();
            info.icon = in.readParcelable(Bitmap.class.getClassLoader());
            return info;
        }

        @Override
        public BackupAppInfo[] newArray(int size) {
            return new BackupAppInfo[size];
        }
    };
}
