package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of adding or cancelling a cloud (offline) download.
 */
public class CloudDownloadRes extends BaseBean {

    public CloudDownloadRes() {
    }

    public CloudDownloadRes(int code, String message) {
        super(code, message);
    }

    private CloudDownloadRes(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<CloudDownloadRes> CREATOR = new Parcelable.Creator<CloudDownloadRes>() {
        public CloudDownloadRes createFromParcel(Parcel in) {
            return new CloudDownloadRes(in);
        }

        public CloudDownloadRes[] newArray(int size) {
            return new CloudDownloadRes[size];
        }
    };
}
