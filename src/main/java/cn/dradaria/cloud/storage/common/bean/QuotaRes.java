package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Drive quota in bytes: total and used.
 */
public class QuotaRes extends BaseBean {
    private long total;
    private long used;

    public QuotaRes() {
    }

    public QuotaRes(int code, String message) {
        super(code, message);
    }

    private QuotaRes(Parcel in) {
        readFromParcel(in);
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return super.toString() + " total:" + total + " used:" + used;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        total = in.readLong();
        used = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(total);
        dest.writeLong(used);
    }

    public static final Parcelable.Creator<QuotaRes> CREATOR = new Parcelable.Creator<QuotaRes>() {
        public QuotaRes createFromParcel(Parcel in) {
            return new QuotaRes(in);
        }

        public QuotaRes[] newArray(int size) {
            return new QuotaRes[size];
        }
    };
}
