/*
 * Carries one report record across processes as a Parcelable: the setters fill the fields,
 * writeToParcel flattens them, and the Parcel constructor rebuilds them in the same order. Fields
 * without setters (timestamp, sendStatus, valueSize) keep their zero defaults unless they are read
 * from a parcel. toString gives a one-line summary for logging.
 */
package cn.dradaria.trafficcontrol.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportInfoBean implements Parcelable {

	private long timestamp = 0;
	private String appId = null; 
	private long startTime = 0;
	private String bigDataId;
	private String value = null;
	private int slice = 0;
	private int slicePos = 0;
	private int seqNumber = 0;
	private int sendStatus = 0;
	private int valueSize = 0;

	public ReportInfoBean() {
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ReportInfo(AppId=").append(appId)
				.append(",mStartTime=").append(startTime).append(",mBigDataId=")
				.append(bigDataId).append(",mValue=").append(value)
				.append(",mSlice=").append(slice).append(",mSlicePos=")
				.append(slicePos).append(",mSeqNumber=").append(seqNumber)
				.append(",mSendStatus=").append(sendStatus).append(",mValueSize=")
				.append(valueSize).append("   )");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The write order must match the read order in the Parcel constructor field by field; a
		// Parcel has no field names, so reordering one side misreads every later value.
		dest.writeLong(timestamp);
		dest.writeString(appId);
		dest.writeLong(startTime);
		dest.writeString(bigDataId);
		dest.writeString(value);
		dest.writeInt(slice);
		dest.writeInt(slicePos);
		dest.writeInt(seqNumber);
		dest.writeInt(sendStatus);
		dest.writeInt(valueSize);
	}

	/**
	 * Used by CREATOR; it reads longs and ints by width in exactly the order writeToParcel wrote
	 * them, so a mismatch shifts every later field.
	 */
	public ReportInfoBean(Parcel in) {

		timestamp = in.readLong();
		appId = in.readString();
		startTime = in.readLong();
		bigDataId = in.readString();
		value = in.readString();
		slice = in.readInt();
		slicePos = in.readInt();
		seqNumber = in.readInt();
		sendStatus = in.readInt();
		valueSize = in.readInt();
	}

	/**
	 * Android looks up this static creator by name when unparceling the type; newArray serves
	 * typed arrays.
	 */
	public static final Parcelable.Creator<ReportInfoBean> CREATOR = new Parcelable.Creator<ReportInfoBean>() {

		public ReportInfoBean createFromParcel(Parcel in) {
			return new ReportInfoBean(in);
		}

		public ReportInfoBean[] newArray(int size) {
			return new ReportInfoBean[size];
		}
	};
	public void setAppId(String appId) {
		this.appId = appId;
	}


	public void setBigDataId(String bigDataId) {
		this.bigDataId = bigDataId;
	}

	public void setSeqNumber(int seqNumber) {
		this.seqNumber = seqNumber;
	}

	public void setSlice(int slice) {
		this.slice = slice;
	}
	public void setSlicePos(int slicePos) {
		this.slicePos = slicePos;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
