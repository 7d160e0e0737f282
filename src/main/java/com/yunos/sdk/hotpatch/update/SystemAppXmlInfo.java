/*
 * Describes one app-level operation from an update response, identified by id and package and
 * carrying version, download and action details. It travels across processes as a Parcelable
 * element of FotaRootXmlInfo's app list. readFromParcel and writeToParcel must agree field by
 * field because values are read back by position.
 */
package com.yunos.sdk.hotpatch.update;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemAppXmlInfo implements Parcelable {
	

	
	/**
	 * INSTALL DELETE UPDATE
	 */
	private String operType = "UpdateItem";
	
	/**
	 * 待安装、删除、升级的Id标识
	 */
	private String id;
	
	/**
	 * 应用名称
	 */
	private String name;
	
	/**
	 * 包名
	 */
    private String packageName;
    
    /**
     * 版本代码
     */
    private String versionCode;
    
	
	/**
	 *  版本号
	 */
	private String version;
	
	/**
	 * 文件大小
	 */
	private String size;
	

	
	/**
	 * 强制升级策略
	 */
	private int forcedUpgradePolicy;
	
	
	/**
	 * 时间戳
	 */
	private long timeStamp;
	
	/**
	 * 基线版本依赖
	 */
    private String aliyunOSVersionDepend;

    
    /**
     * 操作范围
     */
    private String actionUser;

    /**
     * 操作方法
     */
    private String actionMethod;
	
	/**
	 * 不可卸载标志
	 */
	private int allowUninstall;
	
	
 
	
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
	 * 补丁包的MD5签名
	 */
	private String downloadMd5;
	
	

	
	
	/**
	 * Mirrors writeToParcel in order; timeStamp is read as a long and allowUninstall as an int, so
	 * their positions fix the width of each read. forcedUpgradePolicy, ossDownloadUrl and
	 * downloadMd5 are not parcelled, so a received copy holds 0, null and null for them.
	 */
	public void readFromParcel(Parcel in){
		
		id = in.readString();
		name = in.readString();
		packageName = in.readString();
		versionCode = in.readString();
		version = in.readString();
		size = in.readString();
		
		timeStamp = in.readLong();
		
		aliyunOSVersionDepend = in.readString();
		actionUser = in.readString();
		actionMethod = in.readString();

		updateInfoUrl = in.readString();
		updateInfoText = in.readString();
		downloadUrl = in.readString();
	
		allowUninstall = in.readInt();
		
		// Read last, overwriting the UpdateItem default with whatever the sender held, null
		// included.
		operType = in.readString();

	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any new field goes at the same position here and in readFromParcel. FotaRootXmlInfo writes
	 * these back to back in one list, so a mismatch in one entry misaligns every entry after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(versionCode);
		dest.writeString(version);
		dest.writeString(size);
		dest.writeLong(timeStamp);
		dest.writeString(aliyunOSVersionDepend);
		dest.writeString(actionUser);
		dest.writeString(actionMethod);
		dest.writeString(updateInfoUrl);
		dest.writeString(updateInfoText);
		dest.writeString(downloadUrl);
	
		dest.writeInt(allowUninstall);
		
		dest.writeString(operType);
		
	
		
	}
	
	


	
	   /**
	    * Used by FotaRootXmlInfo through readTypedList; starting from a default instance keeps the
	    * initialiser values for fields the parcel does not carry.
	    */
	   public static final Parcelable.Creator<SystemAppXmlInfo> CREATOR = new Parcelable.Creator<SystemAppXmlInfo>() {
	        public SystemAppXmlInfo createFromParcel(Parcel in) {
	        	
	        	SystemAppXmlInfo systemAppXmlInfo = new SystemAppXmlInfo();
	        	systemAppXmlInfo.readFromParcel(in);
	        	
	            return systemAppXmlInfo;
	        }

	        public SystemAppXmlInfo[] newArray(int size) {
	            return new SystemAppXmlInfo[size];
	        }
	    };


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Both versionCode and version are stored as strings, so any numeric comparison needs parsing
	 * by the caller.
	 */
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Set only through this class's setter and not parcelled, so it is null on a copy received
	 * through CREATOR.
	 */
	public String getDownloadMd5() {
		return downloadMd5;
	}

	public void setDownloadMd5(String downloadMd5) {
		this.downloadMd5 = downloadMd5;
	}

	public String getAliyunOSVersionDepend() {
		return aliyunOSVersionDepend;
	}

	public void setAliyunOSVersionDepend(String aliyunOSVersionDepend) {
		this.aliyunOSVersionDepend = aliyunOSVersionDepend;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getActionUser() {
		return actionUser;
	}

	public void setActionUser(String actionUser) {
		this.actionUser = actionUser;
	}

	public String getActionMethod() {
		return actionMethod;
	}

	public void setActionMethod(String actionMethod) {
		this.actionMethod = actionMethod;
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
	 * Not parcelled; a received copy reports 0.
	 */
	public int getForcedUpgradePolicy() {
		return forcedUpgradePolicy;
	}

	public void setForcedUpgradePolicy(int forcedUpgradePolicy) {
		this.forcedUpgradePolicy = forcedUpgradePolicy;
	}
	
	public int getAllowUninstall() {
		return allowUninstall;
	}

	public void setAllowUninstall(int allowUninstall) {
		this.allowUninstall = allowUninstall;
	}

	/**
	 * Defaults to the literal UpdateItem, matching ConstantsBaseInfo.UpdateItem; DeleteItem and
	 * InstallItem are the other spellings defined there, and matching is exact.
	 */
	public String getOperType() {
		return operType;
	}

	/**
	 * No validation: any string, null included, is stored and written to the parcel as is.
	 */
	public void setOperType(String operType) {
		this.operType = operType;
	}


}
