package cn.dradaria.cloud.storage.common.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account of a storage engine after login, handed back over the binder.
 */
public class PCSAccountInfo implements Parcelable {

    public PCSAccountInfo() {
    }

    private PCSAccountInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PCSAccountInfo> CREATOR = new Parcelable.Creator<PCSAccountInfo>() {
        public PCSAccountInfo createFromParcel(Parcel in) {
            return new PCSAccountInfo(in);
        }

        public PCSAccountInfo[] newArray(int size) {
            return new PCSAccountInfo[size];
        }
    };
}
