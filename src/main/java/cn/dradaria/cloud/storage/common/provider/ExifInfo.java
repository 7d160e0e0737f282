package cn.dradaria.cloud.storage.common.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.utils.CursorUtil;

/**
 * A row of StorageProvider's "exif_info" table: the EXIF data of a cached picture.
 */
public class ExifInfo implements Parcelable {
    public static final Uri CONTENT_URI = Uri.parse("content://" + CloudFile.AUTHORITY + "/exif_info");
    public static final String[] PROJECTION = new String[]{
            "_id", "file_id", "title", "location", "aperture", "datetime", "exposure_time", "duartion", "flash", "focal",
            "width", "height", "iso", "make", "model", "orientation", "white_balance"
    };

    public long id;
    public long fileId;
    public String title;
    public String location;
    public String aperture;
    public String datetime;
    public String exposureTime;
    public long duration;
    public String flash;
    public String focal;
    public int width;
    public int height;
    public String iso;
    public String make;
    public String model;
    public String orientation;
    public String whiteBalance;

    public ExifInfo() {
    }

    public void init(Cursor c) {
        id = CursorUtil.getLong(c, "_id");
        fileId = CursorUtil.getLong(c, "file_id");
        title = CursorUtil.getString(c, "title");
        location = CursorUtil.getString(c, "location");
        aperture = CursorUtil.getString(c, "aperture");
        datetime = CursorUtil.getString(c, "datetime");
        exposureTime = CursorUtil.getString(c, "exposure_time");
        duration = CursorUtil.getLong(c, "duartion");
        flash = CursorUtil.getString(c, "flash");
        focal = CursorUtil.getString(c, "focal");
        width = CursorUtil.getInt(c, "width");
        height = CursorUtil.getInt(c, "height");
        iso = CursorUtil.getString(c, "iso");
        make = CursorUtil.getString(c, "make");
        model = CursorUtil.getString(c, "model");
        orientation = CursorUtil.getString(c, "orientation");
        whiteBalance = CursorUtil.getString(c, "white_balance");
    }

    private ExifInfo(Parcel in) {
        id = in.readLong();
        fileId = in.readLong();
        title = in.readString();
        location = in.readString();
        aperture = in.readString();
        datetime = in.readString();
        exposureTime = in.readString();
        duration = in.readLong();
        flash = in.readString();
        focal = in.readString();
        width = in.readInt();
        height = in.readInt();
        iso = in.readString();
        make = in.readString();
        model = in.readString();
        orientation = in.readString();
        whiteBalance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fileId);
        dest.writeString(title);
        dest.writeString(location);
        dest.writeString(aperture);
        dest.writeString(datetime);
        dest.writeString(exposureTime);
        dest.writeLong(duration);
        dest.writeString(flash);
        dest.writeString(focal);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(iso);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(orientation);
        dest.writeString(whiteBalance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExifInfo> CREATOR = new Parcelable.Creator<ExifInfo>() {
        public ExifInfo createFromParcel(Parcel in) {
            return new ExifInfo(in);
        }

        public ExifInfo[] newArray(int size) {
            return new ExifInfo[size];
        }
    };
}
