/*
 * Parcelable request carrying authentication details between processes. Only authType,
 * thirdAccessToken, devId and domainId cross a parcel, in that order; expireIn stays on the object
 * it was set on.
 */
package cn.dradaria.cloud.storage.common.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthReq implements Parcelable {
    private int authType;
    private String devId;
    private String domainId;
    private String expireIn;
    private String thirdAccessToken;
    private static final int AUTHTYPE_BASE = 0; // 默认鉴权类型
    public static final int AUTHTYPE_OTHORIZED = 1; // 第三方授权鉴权

    /**
     * Used by the receiving side to rebuild requests, including arrays of them.
     */
    public static final Parcelable.Creator<AuthReq> CREATOR = new Parcelable.Creator<AuthReq>() {
        @Override // android.os.Parcelable.Creator
        public AuthReq createFromParcel(Parcel parcel) {
            return new AuthReq(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public AuthReq[] newArray(int size) {
            return new AuthReq[size];
        }
    };

    /**
     * New requests default to AUTHTYPE_OTHORIZED (1) rather than the base type 0.
     */
    public AuthReq() {
        this.authType = AUTHTYPE_OTHORIZED;
    }

    /**
     * Unparcelling path: readFromParcel fills the fields, so authType here is whatever was sent,
     * not the constructor default.
     */
    private AuthReq(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must mirror writeToParcel exactly; swapping two strings would silently exchange
     * their values.
     */
    private void readFromParcel(Parcel parcel) {
        this.authType = parcel.readInt();
        this.thirdAccessToken = parcel.readString();
        this.devId = parcel.readString();
        this.domainId = parcel.readString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Any field added here must be added at the same position in readFromParcel.
        parcel.writeInt(this.authType);
        parcel.writeString(this.thirdAccessToken);
        parcel.writeString(this.devId);
        parcel.writeString(this.domainId);
    }

    public int getAuthType() {
        return this.authType;
    }

    public String getDevId() {
        return this.devId;
    }

    public String getDomainId() {
        return this.domainId;
    }

    public String getExpireIn() {
        return this.expireIn;
    }

    public String getThirdAccessToken() {
        return this.thirdAccessToken;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    public void setThirdAccessToken(String thirdAccessToken) {
        this.thirdAccessToken = thirdAccessToken;
    }
}
