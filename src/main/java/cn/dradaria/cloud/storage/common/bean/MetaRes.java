/*
 * Describes a single stored item: its media type plus a FileInfo with path, times, block list,
 * size and folder flags, sent across a Parcel after the base fields. The layout is the type as an
 * int, followed by the FileInfo in its own layout. ImageMetaRes and VideoMetaRes append their own
 * fields after this, so this layout is the leading part of theirs. toString flattens the type and
 * every FileInfo field into one line.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.storage.common.MediaType;

public class MetaRes extends BaseBean implements Parcelable {

    /**
     * Defaults to UNKNOWN, so toString and writeToParcel have a type even on a fresh instance.
     */
    public MediaType type = MediaType.UNKNOWN;

    public FileInfo commonFileInfo = new FileInfo();

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The int that intValue produced on write is turned back into the enum through
        // MediaType.valueOf.
        this.type = MediaType.valueOf(in.readInt());
        // Replaces the default FileInfo with a new one read in place from the parcel, leaving the
        // stream positioned for a subclass's fields.
        this.commonFileInfo = FileInfo.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads commonFileInfo's fields directly, so it expects that field to be non-null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());

        sb.append(" type:");
        sb.append(type);

        sb.append(" path:");
        sb.append(commonFileInfo.path);
        sb.append(" mTime:");
        sb.append(commonFileInfo.mTime);
        sb.append(" cTime:");
        sb.append(commonFileInfo.cTime);
        sb.append(" blockList:");
        sb.append(commonFileInfo.blockList);
        sb.append(" size:");
        sb.append(commonFileInfo.size);
        sb.append(" isDir:");
        sb.append(commonFileInfo.isDir);
        sb.append(" hasSubFolder:");
        sb.append(commonFileInfo.hasSubFolder);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type.intValue());
        if (commonFileInfo != null) {
            commonFileInfo.writeToParcel(dest, flags);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MetaRes> CREATOR = new Parcelable.Creator<MetaRes>() {
        public MetaRes createFromParcel(Parcel in) {
            return new MetaRes(in);
        }

        public MetaRes[] newArray(int size) {
            return new MetaRes[size];
        }
    };

    public MetaRes() {
        super();
    }

    public MetaRes(int code, String message) {
        super(code, message);
    }

    /**
     * Starts from the base no-argument constructor; readFromParcel then fills the base fields, the
     * type and the FileInfo.
     */
    private MetaRes(Parcel in) {
        super();
        readFromParcel(in);
    }

}
