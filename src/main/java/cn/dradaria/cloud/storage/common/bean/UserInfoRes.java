/*
 * Holds account details behind getters and setters and moves them across a Parcel after the base
 * fields. The parcel order is the four strings in field order, then the creation time as a long,
 * and readFromParcel has to keep that exact order. The public no-argument constructor passes code
 * 0 and "success" to the base. The no-argument constructors of the other response classes shown
 * call the base no-argument constructor instead.
 */
package cn.dradaria.cloud.storage.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoRes extends BaseBean implements Parcelable {

    private String userId; /* 用户ID */
    private String userName; /* 用户名称 */
    private String defaultDriveId; /* 默认存储盘符 */
    private String creator; /* 用户创建者*/
    /**
     * Stays 0 until it is set or read, and it is the last value in the parcel.
     */
    private long createdAt; /* 创建时间*/

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        userId = in.readString();
        userName = in.readString();
        defaultDriveId = in.readString();
        creator = in.readString();
        createdAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The base text is followed directly by "userId:" with no separator; each later field gets a
     * leading space.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append(super.toString());
        sb.append("userId:");
        sb.append(userId);
        sb.append(" userName:");
        sb.append(userName);
        sb.append(" defaultDriveId:");
        sb.append(defaultDriveId);
        sb.append(" creator:");
        sb.append(creator);
        sb.append(" createdAt:");
        sb.append(createdAt);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(defaultDriveId);
        dest.writeString(creator);
        dest.writeLong(createdAt);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<UserInfoRes> CREATOR = new Parcelable.Creator<UserInfoRes>() {
        public UserInfoRes createFromParcel(Parcel in) {
            return new UserInfoRes(in);
        }

        public UserInfoRes[] newArray(int size) {
            return new UserInfoRes[size];
        }
    };

    public UserInfoRes() {
        // Starts as a success response, code 0, so a caller can fill the fields through the
        // setters and return it.
        super(0, "success");
    }

    public UserInfoRes(int code, String message) {
        super(code, message);
    }

    /**
     * Uses the base no-argument constructor rather than the success code, then reads the base
     * fields and the five user fields from the parcel.
     */
    private UserInfoRes(Parcel in) {
        super();
        readFromParcel(in);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreator() {
        return creator;
    }

    public String getDefaultDriveId() {
        return defaultDriveId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDefaultDriveId(String defaultDriveId) {
        this.defaultDriveId = defaultDriveId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
