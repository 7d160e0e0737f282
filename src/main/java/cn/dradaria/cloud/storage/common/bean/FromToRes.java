package cn.dradaria.cloud.storage.common.bean;

import java.util.ArrayList;
import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a copy, move or rename: the source/target pairs that were done.
 */
public class FromToRes extends BaseBean {
    public List<FromToInfo> list = new ArrayList<FromToInfo>();

    public FromToRes() {
    }

    public FromToRes(int code, String message) {
        super(code, message);
    }

    private FromToRes(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        list = in.createTypedArrayList(FromToInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<FromToRes> CREATOR = new Parcelable.Creator<FromToRes>() {
        public FromToRes createFromParcel(Parcel in) {
            return new FromToRes(in);
        }

        public FromToRes[] newArray(int size) {
            return new FromToRes[size];
        }
    };
}
