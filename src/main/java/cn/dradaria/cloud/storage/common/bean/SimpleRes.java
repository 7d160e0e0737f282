package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a call that returns nothing but its error code.
 */
public class SimpleRes extends BaseBean {

    public SimpleRes() {
    }

    public SimpleRes(int code, String message) {
        super(code, message);
    }

    private SimpleRes(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<SimpleRes> CREATOR = new Parcelable.Creator<SimpleRes>() {
        public SimpleRes createFromParcel(Parcel in) {
            return new SimpleRes(in);
        }

        public SimpleRes[] newArray(int size) {
            return new SimpleRes[size];
        }
    };
}
