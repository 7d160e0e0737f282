/*
 * Describes one device in a link: its identity, model, app and protocol versions, address, storage
 * root and flags. createLocalNodeInfo fills a node from this device's ASlocalInfo queries, stored
 * preferences and app context. getInstance caches that node in a static field until resetInstance
 * clears it, so later local changes appear only after a reset. Other instances start from the
 * constructor defaults and are filled through setters, for example with a peer's values.
 */
package com.braranor.share.sdk.platform;

import android.os.Environment;

import com.braranor.backup.composer.launcher.LauncherInstance;
import com.braranor.share.constant.ASconstant;
import com.braranor.share.db.ASsharedPre;
import com.braranor.util.ApplicationHelper;
import com.talletia.settings.backup.SettingsBackupService;

/** 结点 */
public class ASlinkNodeInfo {

	/**
	 * Lazily built cache of the local node; it is null until the first getInstance call and again
	 * after resetInstance.
	 */
	private static ASlinkNodeInfo instance;

	private String nickName;
	private String model;
	private int nodeType;
	private int sdkVersion;
	private String deviceId;
	private int appVersionCode;
	private String ip;
	private String platform;
	private String packageName;
	private int protocolVersion;
	private int extraValue;
	private int deviceType;

	private String storagePath;
	private int extraCode;

	private int launcherType;
	private long timezone;
	private boolean active;
	private boolean valid;
	private String appVersion;
	private int rootType;
	/**
	 * Port of the command server the peer answers on (handshake "remote_tcp_port").
	 */
	private int remoteTcpPort = 23456;
	private boolean ssidRename;

	public static ASlinkNodeInfo createLocalNodeInfo() {
		ASlinkNodeInfo node = new ASlinkNodeInfo();
		node.setDeviceId(ASlocalInfo.getDeviceId());
		node.setModel(ASlocalInfo.getModel());
		node.setSdkVersion(ASlocalInfo.getSdkInt());
		node.setNickName(ASsharedPre.getNickName());
		// For the local node, the node type holds the stored Wi-Fi frequency preference.
		node.setNodeType(ASsharedPre.getWifiFrequency());
		node.setAppVersion(ASlocalInfo.getVersionName());
		node.setAppVersionCode(ASlocalInfo.getVersionCode());
		node.setPlatform("android");
		node.setProtocolVersion(ASconstant.protocolVersion);
		// This uses the platform's primary external storage root rather than
		// ASlocalInfo.getExternalPath, so the two can differ when the volume lookup returns
		// another path.
		node.setStoragePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		//判断用户的桌面
		node.setLauncherType(LauncherInstance.getInstance().getMifavorVerCode(ApplicationHelper.getContext()));
		node.setPackageName(ApplicationHelper.getContext().getPackageName());
		// The device type is 2 while the settings backup service reports a connection and 1
		// otherwise, and it reflects that state only at the moment of creation.
		if (SettingsBackupService.getInstance().isConnected()) {
			node.setDeviceType(2);
		} else {
			node.setDeviceType(1);
		}
		return node;
	}

	public static ASlinkNodeInfo getInstance() {
		if (instance == null) {
			instance = createLocalNodeInfo();
		}
		return instance;
	}

	/**
	 * Dropping the cache makes the next getInstance rebuild from current device state, for example
	 * after the nickname preference changes.
	 */
	public static void resetInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * These defaults keep every string field non-null and mark the node valid and active.
	 * extraValue, extraCode, rootType and ssidRename keep Java's zero defaults, and remoteTcpPort
	 * keeps its field initializer.
	 */
	public ASlinkNodeInfo() {
		super();
		sdkVersion = 0;
		this.nickName = "";
		this.nodeType = 0;
		this.model = "";
		this.deviceId = "";
		this.deviceType = 0;
		this.ip = "";
		this.nodeType = 0;
		this.launcherType = 0;
		this.valid = true;
		this.platform = "android";
		this.storagePath = "";
		this.appVersionCode = 0;
		this.appVersion = "";
		this.protocolVersion = 0;
		this.packageName = "";
		this.timezone = 0;
		this.active = true;
	}

	public void setNodeType(int type) {
		nodeType = type;
	}

	public void setLauncherType(int launcher) {
		this.launcherType = launcher;
	}

	public void setModel(String aModel) {
		model = aModel;
	}

	public void setNickName(String aName) {
		nickName = aName;
	}

	public void setPlatform(String platformIn) {
		platform = platformIn;
	}
	

	public void setPackageName(String packageNameIn) {
		packageName = packageNameIn;
	}

	
	
	public void setProtocolVersion(int protocolVersionIn) {
		protocolVersion = protocolVersionIn;
	}

	public void setExtraValue(int extraValue) {
		this.extraValue = extraValue;
	}

	public void setDeviceType(int deviceTypeIn) {
		deviceType = deviceTypeIn;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setStoragePath(String storagePathIn) {
		this.storagePath = storagePathIn;
	}

	public void setExtraCode(int extraCode) {
		this.extraCode = extraCode;
	}

	public void setTimezone(long timezone) {
		this.timezone = timezone;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIp() {
		return ip;
	}

	public int getNodeType() {
		return nodeType;
	}

	public int getLauncherType() {
		return this.launcherType;
	}

	public String getModel() {
		return model;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPlatform() {
		return platform;
	}
	

	
	public String getPackageName() {
		return packageName;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	public int getExtraValue() {
		return extraValue;
	}

	public int getDeviceType() {
		return deviceType;
	}


	public String getStoragePath() {
		return storagePath;
	}

	public int getExtraCode() {
		return extraCode;
	}

	public long getTimezone() {
		return timezone;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public String toString() {
		// Starts from Object's identity string, then adds ip, nickName and timezone, so two nodes
		// with equal fields still print differently.
		return super.toString() + "{ip='" + ip + "'nickName='" + nickName
				+ "'timezone='" + timezone + "'}";
	}
	
	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getRootType() {
		return rootType;
	}

	public void setRootType(int rootType) {
		this.rootType = rootType;
	}

	public int getRemoteTcpPort() {
		return remoteTcpPort;
	}

	public void setRemoteTcpPort(int remoteTcpPort) {
		this.remoteTcpPort = remoteTcpPort;
	}

	public boolean isSsidRename() {
		return ssidRename;
	}

	public void setSsidRename(boolean ssidRename) {
		this.ssidRename = ssidRename;
	}
}
