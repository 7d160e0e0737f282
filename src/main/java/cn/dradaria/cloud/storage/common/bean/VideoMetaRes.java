/*
 * Extends the media metadata response with video fields and carries them across a Parcel. After
 * the parent's fields it writes the thumbnail flag as an int, then the resolution, duration, date
 * taken and category, and readFromParcel reads them in that order. The order differs from
 * ImageMetaRes, where the date comes before the resolution. A parcel must therefore be read with
 * the CREATOR of the class that wrote it.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoMetaRes extends MetaRes {

    /**
     * Starts false, while ImageMetaRes starts true.
     */
    public boolean hasthumbnail = false;

    public String resolution = null;

    public long duration = 0;

    public long dateTaken = 0;

    public String cateogry = null;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Only an int of 1 reads as true; 0 or any other value gives false.
        this.hasthumbnail = (in.readInt() == 1) ? true : false;
        this.resolution = in.readString();
        this.duration = in.readLong();
        this.dateTaken = in.readLong();
        this.cateogry = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as 1 or 0, the two values the reader tells apart.
        dest.writeInt(hasthumbnail == true ? 1 : 0);
        dest.writeString(this.resolution);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateTaken);
        dest.writeString(this.cateogry);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<VideoMetaRes> CREATOR = new Parcelable.Creator<VideoMetaRes>() {
        public VideoMetaRes createFromParcel(Parcel in) {
            return new VideoMetaRes(in);
        }

        public VideoMetaRes[] newArray(int size) {
            return new VideoMetaRes[size];
        }
    };

    public VideoMetaRes() {
        super();
    }

    public VideoMetaRes(int code, String message) {
        super(code, message);
    }

    /**
     * Starts from defaults through the base no-argument constructor, then reads every field from
     * the parcel.
     */
    private VideoMetaRes(Parcel in) {
        super();
        readFromParcel(in);
    }
}
