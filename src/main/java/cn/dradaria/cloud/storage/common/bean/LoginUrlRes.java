/*
 * Carries a login URL after the base response fields through a Parcel; readFromParcel and
 * writeToParcel handle the one string at the same position, and toString appends it to the base
 * text.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginUrlRes extends BaseBean implements Parcelable {

    /**
     * Starts as an empty string, but readFromParcel replaces it with whatever the parcel holds,
     * which is null if null was written.
     */
    public String loginUrl = "";

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        loginUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());
        sb.append(" loginUrl:");
        sb.append(loginUrl);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(loginUrl);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LoginUrlRes> CREATOR = new Parcelable.Creator<LoginUrlRes>() {
        public LoginUrlRes createFromParcel(Parcel in) {
            return new LoginUrlRes(in);
        }

        public LoginUrlRes[] newArray(int size) {
            return new LoginUrlRes[size];
        }
    };

    public LoginUrlRes() {
        super();
    }

    public LoginUrlRes(int code, String message) {
        super(code, message);
    }

    /**
     * The base no-argument constructor runs first, then the base fields and loginUrl are read from
     * the parcel.
     */
    private LoginUrlRes(Parcel in) {
        super();
        readFromParcel(in);
    }

}
