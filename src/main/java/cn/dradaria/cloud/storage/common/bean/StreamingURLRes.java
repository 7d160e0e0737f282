/*
 * Carries one URL string after the base response fields through a Parcel, and the two parcel
 * methods handle it at the same position. Only the no-argument constructor is public, so callers
 * set url after creating the object.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StreamingURLRes extends BaseBean implements Parcelable {
    /**
     * Null until it is set or read; a null written to the parcel reads back as null.
     */
    public String url = null;

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<StreamingURLRes> CREATOR = new Parcelable.Creator<StreamingURLRes>() {
        public StreamingURLRes createFromParcel(Parcel in) {
            return new StreamingURLRes(in);
        }

        public StreamingURLRes[] newArray(int size) {
            return new StreamingURLRes[size];
        }
    };

    public StreamingURLRes() {
        super();
    }

    private StreamingURLRes(Parcel in) {
        super();
        readFromParcel(in);
    }
}
