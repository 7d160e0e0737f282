/*
 * Holds the status records of download tasks for one request id on top of BaseBean and carries
 * them across an Android Parcel. The layout matches the list response except that it has no total
 * count: first the superclass part, then the request id, then a count followed by that many
 * CloudDownloadInfo records inline. readFromParcel decodes these with CloudDownloadInfo.CREATOR,
 * and toString prints every entry's fields.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadQueryStatusRes extends BaseBean implements Parcelable {
    public String requestId = null;
    public List<CloudDownloadInfo> list = null;

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.requestId = parcel.readString();
        // The count must be read after requestId because writeToParcel puts it there. With a count
        // of 2, the loop reads two CloudDownloadInfo records in sequence; 0 or a negative count
        // reads none and leaves list unchanged.
        int count = parcel.readInt();
        if (count > 0) {
            this.list = new ArrayList<CloudDownloadInfo>(count);
            for (int i = 0; i < count; i++) {
                CloudDownloadInfo info = CloudDownloadInfo.CREATOR.createFromParcel(parcel);
                this.list.add(info);
            }
        }
    }

    @Override
    public String toString() {
        // Each entry adds about ten labelled values, so 1024 is only a starting capacity, and
        // StringBuilder expands beyond it.
        final StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());
        sb.append(" requestId:").append(requestId);
        if (list != null) {
            sb.append(" list size:").append(list.size());
            for (int i = 0; i < list.size(); i++) {
                CloudDownloadInfo info = list.get(i);
                sb.append(" index:").append(i);
                sb.append(" taskId:").append(info.taskId);
                sb.append(" queryResult:").append(info.queryResult);
                sb.append(" sourceUrl:").append(info.sourceUrl);
                sb.append(" savePath:").append(info.savePath);
                sb.append(" rateLimit:").append(info.rateLimit);
                sb.append(" timeout:").append(info.timeout);
                sb.append(" callback:").append(info.callback);
                sb.append(" status:").append(info.status);
                sb.append(" createTime:").append(info.createTime);
            }
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(requestId);
        // Null and empty lists both produce a count of 0, so after a round trip through CREATOR
        // either one comes back as a null list.
        if (list != null) {
            int count = list.size();
            parcel.writeInt(count);
            for (int i = 0; i < count; i++) {
                list.get(i).writeToParcel(parcel, flags);
            }
        } else {
            // readFromParcel always expects a count
            parcel.writeInt(0);
        }
    }

    public static final Parcelable.Creator<CloudDownloadQueryStatusRes> CREATOR = new Parcelable.Creator<CloudDownloadQueryStatusRes>() {
        @Override
        public CloudDownloadQueryStatusRes createFromParcel(Parcel in) {
            return new CloudDownloadQueryStatusRes(in);
        }

        @Override
        public CloudDownloadQueryStatusRes[] newArray(int size) {
            return new CloudDownloadQueryStatusRes[size];
        }
    };

    public CloudDownloadQueryStatusRes() {
        this.list = new ArrayList<CloudDownloadInfo>();
    }

    private CloudDownloadQueryStatusRes(Parcel in) {
        readFromParcel(in);
    }

    public CloudDownloadQueryStatusRes(int code, String message) {
        super(code, message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
