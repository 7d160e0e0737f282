/*
 * Holds one page of recycle bin entries and the marker for the next page, and moves it across a
 * Parcel after the base fields. The layout is the count, then each RecyclebinFileInfo (its
 * FileInfo fields plus trashTime), then nextMarker. readFromParcel reads these in the same order
 * as writeToParcel writes them. toString treats the entries as plain FileInfo.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecyclebinListInfoRes extends BaseBean implements Parcelable {
    /**
     * Starts empty rather than null, so toString and writeToParcel can walk it on a fresh
     * instance.
     */
    public List<RecyclebinFileInfo> list = new ArrayList<RecyclebinFileInfo>();

    public String nextMarker = null;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The count written first by writeToParcel. For example, 2 means two trash entries follow,
        // then the marker.
        int length = in.readInt();

        // With a count of zero only nextMarker is read; with less nothing further is read. In both
        // cases the current list stays, and only a null list becomes empty.
        if (length > 0) {
            // Replaces the current list, presized to the count, rather than adding to what it
            // held.
            list = new ArrayList<RecyclebinFileInfo>(length);
            for (int i = 0; i < length; i++) {
                // Uses RecyclebinFileInfo's creator, not FileInfo's, because each record has
                // trashTime after the common fields. Reading with the base creator would leave
                // that long unread and misalign every later record.
                RecyclebinFileInfo fi = RecyclebinFileInfo.CREATOR.createFromParcel(in);
                list.add(fi);
            }
            nextMarker = in.readString();
        } else if (length == 0) {
            nextMarker = in.readString();
        }
        if (list == null) {
            list = new ArrayList<RecyclebinFileInfo>();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());

        if (list != null) {
            sb.append(" list size:");
            sb.append(list.size());

            // Entries are viewed as FileInfo here, so trashTime is not in this dump, though
            // RecyclebinFileInfo.toString would include it.
            FileInfo fileinfo = null;
            for (int i = 0; i < list.size(); i++) {
                fileinfo = list.get(i);
                sb.append(" index:");
                sb.append(i);
                sb.append(" path:");
                sb.append(fileinfo.path);
                sb.append(" mTime:");
                sb.append(fileinfo.mTime);
                sb.append(" cTime:");
                sb.append(fileinfo.cTime);
                sb.append(" blockList:");
                sb.append(fileinfo.blockList);
                sb.append(" size:");
                sb.append(fileinfo.size);
                sb.append(" isDir:");
                sb.append(fileinfo.isDir);
                sb.append(" hasSubFolder:");
                sb.append(fileinfo.hasSubFolder);
            }
        }

        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        if (list != null) {
            int size = list.size();
            // Tells the reader how many records to consume before the marker string.
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                RecyclebinFileInfo fileInfo = list.get(i);
                // Each entry writes FileInfo's fields and then its trashTime inline.
                fileInfo.writeToParcel(dest, flags);
            }
            dest.writeString(nextMarker);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RecyclebinListInfoRes> CREATOR = new Parcelable.Creator<RecyclebinListInfoRes>() {
        public RecyclebinListInfoRes createFromParcel(Parcel in) {
            return new RecyclebinListInfoRes(in);
        }

        public RecyclebinListInfoRes[] newArray(int size) {
            return new RecyclebinListInfoRes[size];
        }
    };

    public RecyclebinListInfoRes(int code, String message) {
        super(code, message);
    }

    /**
     * Starts from the base no-argument constructor, then reads the base fields, the entries and
     * the marker from the parcel.
     */
    private RecyclebinListInfoRes(Parcel in) {
        super();
        readFromParcel(in);
    }
}
