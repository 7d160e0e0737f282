/*
 * Reports the progress of one download task (start, finish and creation times, bytes finished,
 * total file size, status and a query result code) and moves it through an Android Parcel. The
 * superclass part goes first, then the fields in a fixed order that readFromParcel repeats
 * exactly. CloudDownloadQueryProgressRes calls CREATOR to read these records back to back.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDownloadProgressInfo extends BaseBean implements Parcelable {
    public int queryResult = -1;
    public long startTime = -1;
    public long finishedSize = -1;
    public long fileSize = -1;
    public long finishedTime = -1;
    public long createTime = -1;
    public int status = -1;

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.queryResult = parcel.readInt();
        this.startTime = parcel.readLong();
        this.finishedSize = parcel.readLong();
        this.fileSize = parcel.readLong();
        this.finishedTime = parcel.readLong();
        this.createTime = parcel.readLong();
        this.status = parcel.readInt();
    }

    /**
     * The order here must match readFromParcel. Two longs swapped in one method but not the other
     * would still decode without error but give wrong values, since the parcel carries no names or
     * types.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(queryResult);
        parcel.writeLong(startTime);
        parcel.writeLong(finishedSize);
        parcel.writeLong(fileSize);
        parcel.writeLong(finishedTime);
        parcel.writeLong(createTime);
        parcel.writeInt(status);
    }

    public static final Parcelable.Creator<CloudDownloadProgressInfo> CREATOR = new Parcelable.Creator<CloudDownloadProgressInfo>() {
        @Override
        public CloudDownloadProgressInfo createFromParcel(Parcel in) {
            return new CloudDownloadProgressInfo(in);
        }

        @Override
        public CloudDownloadProgressInfo[] newArray(int size) {
            return new CloudDownloadProgressInfo[size];
        }
    };

    public CloudDownloadProgressInfo() {
    }

    private CloudDownloadProgressInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
