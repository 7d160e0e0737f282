package cn.dradaria.cloud.storage.common.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a thumbnail request: the decoded picture.
 */
public class ThumbnailRes extends BaseBean {
    public Bitmap bitmap;

    public ThumbnailRes() {
    }

    public ThumbnailRes(int code, String message) {
        super(code, message);
    }

    private ThumbnailRes(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        bitmap = in.readInt() == 0 ? null : Bitmap.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(bitmap == null ? 0 : 1);
        if (bitmap != null) {
            bitmap.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<ThumbnailRes> CREATOR = new Parcelable.Creator<ThumbnailRes>() {
        public ThumbnailRes createFromParcel(Parcel in) {
            return new ThumbnailRes(in);
        }

        public ThumbnailRes[] newArray(int size) {
            return new ThumbnailRes[size];
        }
    };
}
