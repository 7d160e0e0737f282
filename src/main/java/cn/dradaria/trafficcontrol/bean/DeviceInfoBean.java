/*
 * A parcelable holder for a single device-info string, written to a Parcel as one string and read
 * back from it so it can cross a Binder call.
 */
package cn.dradaria.trafficcontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoBean implements Parcelable{
	/**
	 * Starts as null; writeString and readString carry a null through the parcel as null.
	 */
	private String deviceInfo = null;

	public DeviceInfoBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceInfo);
	}
	public DeviceInfoBean(Parcel in) {
		deviceInfo = in.readString();
	}

	public static final Parcelable.Creator<DeviceInfoBean> CREATOR = new Parcelable.Creator<DeviceInfoBean>() {

		public DeviceInfoBean createFromParcel(Parcel in) {
			return new DeviceInfoBean(in);
		}

		public DeviceInfoBean[] newArray(int size) {
			return new DeviceInfoBean[size];
		}
	};

}
