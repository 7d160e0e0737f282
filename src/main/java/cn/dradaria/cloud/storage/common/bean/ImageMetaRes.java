/*
 * Extends the media metadata response with image fields and carries them across a Parcel.
 * writeToParcel writes the parent's fields first, then the thumbnail flag as an int, the date
 * taken, the resolution and the two coordinates. readFromParcel reads them back in that same
 * order, so a new field has to go at the same position in both methods. CREATOR goes through the
 * private Parcel constructor, which starts from defaults and then calls readFromParcel.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageMetaRes extends MetaRes {

    /**
     * Starts true, while VideoMetaRes starts false, so a fresh image response reports a thumbnail
     * until a caller or a parcel sets it.
     */
    public boolean hasthumbnail = true;

    public long dateTaken = 0;

    public String resolution = null;

    public double latitude = 0;

    public double longtitude = 0;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The flag travels as an int, and only 1 reads as true; 0 or any other value gives false.
        this.hasthumbnail = (in.readInt() == 1) ? true : false;
        this.dateTaken = in.readLong();
        this.resolution = in.readString();
        // Latitude comes before longitude. Swapping these lines here or in writeToParcel would
        // silently exchange the two coordinates.
        this.latitude = in.readDouble();
        this.longtitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hasthumbnail == true ? 1 : 0);
        dest.writeLong(this.dateTaken);
        dest.writeString(this.resolution);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longtitude);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ImageMetaRes> CREATOR = new Parcelable.Creator<ImageMetaRes>() {
        public ImageMetaRes createFromParcel(Parcel in) {
            return new ImageMetaRes(in);
        }

        public ImageMetaRes[] newArray(int size) {
            return new ImageMetaRes[size];
        }
    };

    public ImageMetaRes() {
        super();
    }

    public ImageMetaRes(int code, String message) {
        super(code, message);
    }

    private ImageMetaRes(Parcel in) {
        super();
        readFromParcel(in);
    }
}
