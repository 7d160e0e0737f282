/*
 * A FileInfo entry for an item in the recycle bin, adding the time it was trashed. Its parcel
 * layout is FileInfo's fields followed by trashTime as a long, and toString appends trashTime to
 * FileInfo's text. RecyclebinListInfoRes reads lists of these through CREATOR.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecyclebinFileInfo extends FileInfo {

    /**
     * Stays 0 until it is set or read; this class fixes no unit for it.
     */
    public long trashTime;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after all the base fields, to match writeToParcel, which writes it last.
        trashTime = in.readLong();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" trashTime:");
        sb.append(trashTime);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(trashTime);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RecyclebinFileInfo> CREATOR = new Parcelable.Creator<RecyclebinFileInfo>() {
        public RecyclebinFileInfo createFromParcel(Parcel in) {
            return new RecyclebinFileInfo(in);
        }

        public RecyclebinFileInfo[] newArray(int size) {
            return new RecyclebinFileInfo[size];
        }
    };

    public RecyclebinFileInfo() {
        super();
    }

    private RecyclebinFileInfo(Parcel in) {
        super();
        readFromParcel(in);
    }

    public long getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }
}
