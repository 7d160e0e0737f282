/*
 * Describes one download task (source URL, save path, rate limit, timeout, callback, status,
 * creation time and a query result code) and moves it through an Android Parcel. The fields are
 * written after the superclass part and read back in the same order. The list response classes
 * call CREATOR to read these records one after another from a shared parcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDownloadInfo extends BaseBean implements Parcelable {
    /**
     * Numeric fields default to -1 and strings to null until they are assigned or read from a
     * parcel.
     */
    public int queryResult = -1;
    public String sourceUrl = null;
    public String savePath = null;
    public long rateLimit = -1;
    public long timeout = -1;
    public String callback = null;
    public int status = -1;
    public long createTime = -1;

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.queryResult = parcel.readInt();
        this.sourceUrl = parcel.readString();
        this.savePath = parcel.readString();
        this.rateLimit = parcel.readLong();
        this.timeout = parcel.readLong();
        this.callback = parcel.readString();
        this.status = parcel.readInt();
        this.createTime = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(queryResult);
        parcel.writeString(sourceUrl);
        parcel.writeString(savePath);
        parcel.writeLong(rateLimit);
        parcel.writeLong(timeout);
        parcel.writeString(callback);
        parcel.writeInt(status);
        parcel.writeLong(createTime);
    }

    public static final Parcelable.Creator<CloudDownloadInfo> CREATOR = new Parcelable.Creator<CloudDownloadInfo>() {
        @Override
        public CloudDownloadInfo createFromParcel(Parcel in) {
            return new CloudDownloadInfo(in);
        }

        @Override
        public CloudDownloadInfo[] newArray(int size) {
            return new CloudDownloadInfo[size];
        }
    };

    public CloudDownloadInfo() {
    }

    /**
     * Reads from the parcel's current position, so a caller can decode several records in a row
     * from one parcel.
     */
    private CloudDownloadInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
