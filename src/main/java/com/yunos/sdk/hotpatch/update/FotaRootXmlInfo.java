/*
 * Holds one parsed update response, the system-image fields plus a list of per-app
 * SystemAppXmlInfo entries, and moves it between processes as a Parcelable. readFromParcel must
 * consume values in exactly the order writeToParcel produces them, with the app list last. CREATOR
 * builds a fresh instance and delegates to readFromParcel. isHasUpdate, isAppUpdate, isFotaUpdate
 * and getUpdateType derive the kind of update from just two inputs: the error text and the size of
 * the app list.
 */
package com.yunos.sdk.hotpatch.update;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FotaRootXmlInfo implements Parcelable{

	
	/**
	 * is full update from fota
	 */
	private boolean isCommonFota;
	
	/**
	 * fota版本编号
	 */
	private String releaseType;
	
	/**
	 *  fota版本序列号
	 */
	private String romId;
	/**
	 * 手机类型
	 */
	private String phoneType;
	
	
	
	/**
	 * 基线版本
	 */
	private String baseVersion;
	
	
	/**
	 * android version
	 */
	private String androidVersion;
	
	/**
	 * os version
	 */
	private String systemVersion;
	
	
	/**
	 * version number
	 */
	private String versionId;
	
	/**
	 * 时间戳
	 */
	private long timeStamp;
	
	/**
	 * 更新描述亮点界面链接
	 */
	private String updateInfoUrl;
	
	
	/**
	 * 更新描述亮点界面文字
	 */
	private String updateInfoText;
	
	
	/**
	 * 补丁包链接
	 */
	private String downloadUrl;
	
	
	/**
	 * oss下载地址
	 */
	private String ossDownloadUrl;
	/**
	 * 补丁包大小
	 */
	private String size;
	
	/**
	 * 补丁包总的分包数目
	 */
	private int splitNum;
	/**
	 * 补丁包的MD5签名
	 */
	private String downloadMd5;
	
	
	/**
	 * cdn加速表示
	 */
	private String cdn;
	
	
	/**
	 * 更新错误信息
	 */
	private String error;
	
	
	private String romType;

	
	/**
	 * Initialised here so that readFromParcel, which fills this list in place through
	 * readTypedList, has a non-null target on instances made by CREATOR.
	 */
	private List<SystemAppXmlInfo>	systemAppXmlInfos = new ArrayList<SystemAppXmlInfo>();


	/**
	 * Defaults to the FOTA key constant and is carried through the parcel, so a received copy
	 * keeps the sender's value rather than this default.
	 */
	private String fotaKeyName = FotaConstants.FOTA_KEY_NAME;
	
	/**
	 * only use in fota
	 */
	private boolean needReboot = false;
	
	
	/**
	 * only use in fota
	 */
	private boolean isMobileIp = false;
	
	/**
	 * only use in fota
	 * 强制升级策略
	 */
	private int forcedUpgradePolicy = 0;

	/**
	 * Reads positionally: moving, adding or dropping one read without the matching write shifts
	 * every later value. isCommonFota, ossDownloadUrl, romType, needReboot, isMobileIp and
	 * forcedUpgradePolicy are not in the parcel, so a received copy holds their defaults: false,
	 * null, null, false, false and 0.
	 */
	public void readFromParcel(Parcel in){

		
		phoneType = in.readString();
		baseVersion = in.readString();
		androidVersion = in.readString();
		systemVersion = in.readString();
		releaseType = in.readString();
		versionId = in.readString();
		romId = in.readString();
		timeStamp = in.readLong();
		updateInfoUrl = in.readString();
		updateInfoText = in.readString();
		downloadUrl = in.readString();
		size = in.readString();
		splitNum = in.readInt();
		downloadMd5 = in.readString();
		cdn = in.readString();
		error = in.readString();
		fotaKeyName = in.readString();
		
		// Each entry is rebuilt by SystemAppXmlInfo.CREATOR; this must stay the final read because
		// writeTypedList is the final write.
		in.readTypedList(this.systemAppXmlInfos, SystemAppXmlInfo.CREATOR);
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Emits the sequence readFromParcel expects. flags is not consulted, and timeStamp and
	 * splitNum are the only non-string scalar values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(phoneType);
		dest.writeString(baseVersion);
		dest.writeString(androidVersion);
		dest.writeString(systemVersion);
		dest.writeString(releaseType);
		dest.writeString(versionId);
		dest.writeString(romId);
		
		dest.writeLong(timeStamp);
		dest.writeString(updateInfoUrl);
		dest.writeString(updateInfoText);
		dest.writeString(downloadUrl);
		dest.writeString(size);
		dest.writeInt(splitNum);
		dest.writeString(downloadMd5);
		dest.writeString(cdn);
		dest.writeString(error);
		
		dest.writeString(fotaKeyName);

		dest.writeTypedList(systemAppXmlInfos);
	
		
	}
	

	
	   /**
	    * Android's unparcelling hook. It starts from a default instance so field initialisers,
	    * including the empty app list, are in place before readFromParcel runs.
	    */
	   public static final Parcelable.Creator<FotaRootXmlInfo> CREATOR = new Parcelable.Creator<FotaRootXmlInfo>() {
	        public FotaRootXmlInfo createFromParcel(Parcel in) {
	        	
	        	FotaRootXmlInfo fotaRootXmlInfo = new FotaRootXmlInfo();
	        	fotaRootXmlInfo.readFromParcel(in);
	        	
	            return fotaRootXmlInfo;
	        }

	        public FotaRootXmlInfo[] newArray(int size) {
	            return new FotaRootXmlInfo[size];
	        }
	    };
	

	
	public void addSystemAppXmlInfoList(SystemAppXmlInfo systemAppXmlInfo){
		systemAppXmlInfos.add(systemAppXmlInfo);
	}


	/**
	 * True when a system update is signalled or any app entry exists; for example, error
	 * NoUpdateAvailable with two app entries still gives true. Calling equals on the constant lets
	 * a null error simply count as no system update.
	 */
	public boolean isHasUpdate(){
		if(FotaConstants.NoError.equals(this.error) || systemAppXmlInfos.size() > 0)
			return true;
		else
			return false;
	}
	


	public boolean isAppUpdate(){
		if(systemAppXmlInfos.size() > 0)
			return true;
		return false;
	}
	
	/**
	 * Looks only at the error text; an empty or populated app list does not change the answer.
	 */
	public boolean isFotaUpdate(){

		if(FotaConstants.NoError.equals(this.error))
			return true;
		else
			return false;

	}
	

	
	
	public boolean getIsCommonFota() {
		return isCommonFota;
	}

	public void setIsCommonFota(boolean isCommonFota) {
		this.isCommonFota = isCommonFota;
	}



	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}


	public String getBaseVersion() {
		return baseVersion;
	}

	public void setBaseVersion(String baseVersion) {
		this.baseVersion = baseVersion;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	
	public String getVersionId() {
		return versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUpdateInfoUrl() {
		return updateInfoUrl;
	}

	public void setUpdateInfoUrl(String updateInfoUrl) {
		this.updateInfoUrl = updateInfoUrl;
	}

	public String getUpdateInfoText() {
		return updateInfoText;
	}

	public void setUpdateInfoText(String updateInfoText) {
		this.updateInfoText = updateInfoText;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getOssDownloadUrl() {
		return ossDownloadUrl;
	}

	public void setOssDownloadUrl(String ossDownloadUrl) {
		this.ossDownloadUrl = ossDownloadUrl;
	}

	/**
	 * Size is kept as text and never parsed here, unlike the int splitNum.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getSplitNum() {
		return splitNum;
	}

	public void setSplitNum(int splitNum) {
		this.splitNum = splitNum;
	}

	public String getDownloadMd5() {
		return downloadMd5;
	}

	public void setDownloadMd5(String downloadMd5) {
		this.downloadMd5 = downloadMd5;
	}

	public String getCdn() {
		return cdn;
	}

	public void setCdn(String cdn) {
		this.cdn = cdn;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<SystemAppXmlInfo> getSystemAppXmlInfos() {
		return systemAppXmlInfos;
	}

	/**
	 * Stores the given reference without copying, so later changes by the caller show up here;
	 * passing null makes the size-based checks throw NullPointerException.
	 */
	public void setSystemAppXmlInfos(List<SystemAppXmlInfo> systemAppXmlInfos) {
		this.systemAppXmlInfos = systemAppXmlInfos;
	}

	public String getFotaKeyName() {
		return fotaKeyName;
	}

	public void setFotaKeyName(String fotaKeyName) {
		this.fotaKeyName = fotaKeyName;
	}

	public boolean isNeedReboot() {
		return needReboot;
	}

	public void setNeedReboot(boolean needReboot) {
		this.needReboot = needReboot;
	}

	public String getRomId() {
		return romId;
	}

	public void setRomId(String romId) {
		this.romId = romId;
	}

	public String getRomType() {
		return romType;
	}

	public void setRomType(String romType) {
		this.romType = romType;
	}

	public String getReleaseType() {
		return releaseType;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public boolean getIsMobileIp() {
		return isMobileIp;
	}

	public void setIsMobileIp(boolean isMobileIp) {
		this.isMobileIp = isMobileIp;
	}

	public int getForcedUpgradePolicy() {
		return forcedUpgradePolicy;
	}

	public void setForcedUpgradePolicy(int forcedUpgradePolicy) {
		this.forcedUpgradePolicy = forcedUpgradePolicy;
	}
	
	/**
	 * Returns 1 whenever app entries exist and 0 otherwise, even when a system update is also
	 * present; error NoError with one app entry yields 1.
	 */
	public int getUpdateType(){
		if(this.systemAppXmlInfos.size() > 0){
			return 1;
		} else {
			return 0;
		}
		
	}

}
