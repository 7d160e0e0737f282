package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a change listing since a cursor.
 */
public class DiffRes extends BaseBean {

    public DiffRes() {
    }

    public DiffRes(int code, String message) {
        super(code, message);
    }

    private DiffRes(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DiffRes> CREATOR = new Parcelable.Creator<DiffRes>() {
        public DiffRes createFromParcel(Parcel in) {
            return new DiffRes(in);
        }

        public DiffRes[] newArray(int size) {
            return new DiffRes[size];
        }
    };
}
