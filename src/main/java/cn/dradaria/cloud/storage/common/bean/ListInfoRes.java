/*
 * Holds one page of a file listing, a list of FileInfo entries and the marker for the next page,
 * and moves it across a Parcel after the base fields. The layout is the entry count, then each
 * entry in FileInfo's own layout, then nextMarker. readFromParcel reads these in that order
 * through FileInfo.CREATOR, so it depends on FileInfo reading exactly what it writes. The private
 * Parcel constructor, reached through CREATOR, rebuilds an instance this way.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ListInfoRes extends BaseBean implements Parcelable {

    /**
     * Starts empty rather than null, so toString and writeToParcel have a list to walk on a fresh
     * instance.
     */
    public List<FileInfo> list = new ArrayList<FileInfo>();

    public String nextMarker = null;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The count that writeToParcel put first. For example, 3 means three FileInfo records
        // follow, then the marker string.
        int length = in.readInt();

        // With a count of zero only nextMarker is read; with less nothing further is read. In both
        // cases the current list stays, and only a null list becomes empty.
        if (length > 0) {
            // Replaces the current list instead of adding to it, presized to the count. A count of
            // 2 therefore leaves exactly two entries, whatever the list held before.
            list = new ArrayList<FileInfo>(length);
            for (int i = 0; i < length; i++) {
                FileInfo fi = FileInfo.CREATOR.createFromParcel(in);
                list.add(fi);
            }
            nextMarker = in.readString();
        } else if (length == 0) {
            nextMarker = in.readString();
        }
        if (list == null) {
            list = new ArrayList<FileInfo>();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds one line: the base text, the list size, then each entry's index and FileInfo fields.
     * nextMarker is left out, and an empty list adds only " list size:0".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());

        if (list != null) {
            sb.append(" list size:");
            sb.append(list.size());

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
            // The reader uses this count to know how many FileInfo records to consume before it
            // reaches the marker.
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                FileInfo fileInfo = list.get(i);
                // Each entry writes its own fields inline, with the caller's flags passed through
                // unchanged.
                fileInfo.writeToParcel(dest, flags);
            }
            dest.writeString(nextMarker);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ListInfoRes> CREATOR = new Parcelable.Creator<ListInfoRes>() {
        public ListInfoRes createFromParcel(Parcel in) {
            return new ListInfoRes(in);
        }

        public ListInfoRes[] newArray(int size) {
            return new ListInfoRes[size];
        }
    };

    public ListInfoRes(int code, String message) {
        super(code, message);
    }

    /**
     * Starts from the base no-argument constructor, then fills the base fields, the list and the
     * marker from the parcel.
     */
    private ListInfoRes(Parcel in) {
        super();
        readFromParcel(in);
    }
}
