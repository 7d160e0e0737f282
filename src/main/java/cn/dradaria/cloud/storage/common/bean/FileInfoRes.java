package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result that carries one cloud file (made folder, matched file).
 */
public class FileInfoRes extends BaseBean {
    public FileInfo commonFileInfo;

    public FileInfoRes() {
    }

    public FileInfoRes(int code, String message) {
        super(code, message);
    }

    private FileInfoRes(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        commonFileInfo = in.readInt() == 0 ? null : FileInfo.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(commonFileInfo == null ? 0 : 1);
        if (commonFileInfo != null) {
            commonFileInfo.writeToParcel(dest, flags);
        }
    }

    public static final Parcelable.Creator<FileInfoRes> CREATOR = new Parcelable.Creator<FileInfoRes>() {
        public FileInfoRes createFromParcel(Parcel in) {
            return new FileInfoRes(in);
        }

        public FileInfoRes[] newArray(int size) {
            return new FileInfoRes[size];
        }
    };
}
