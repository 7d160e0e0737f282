/*
 * Represents one syncable data category as a module whose type comes from the integer under
 * "nubia.cloud.module.Type" in its ModuleConfig, read by both constructors and mapped through
 * SyncType. Identity is the sync type: equals and hashCode both compare it, so a hash set of
 * modules holds one module per type. onRefreshInfo loads the enabled flag from preferences scoped
 * to the module token and mirrors it into CloudSettings, while onStart takes the flag from the
 * caller's bundle and forwards that bundle to the sync service. The enabled flag is the only field
 * this class adds to the parcel.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import cn.dradaria.cloud.settings.common.CloudSettings;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class SyncModule extends Module {

	private static final String TAG = "SyncModule";

	public static final Parcelable.Creator<SyncModule> CREATOR = new Parcelable.Creator<SyncModule>() {

		@Override
		public SyncModule createFromParcel(Parcel source) {
			return new SyncModule(source);
		}

		@Override
		public SyncModule[] newArray(int size) {
			return new SyncModule[size];
		}

	};

	public static final String ACTION = "nubia.cloud.sync.SyncManager";
	public static final String KEY_IS_SYNC_ENABLE = "key_is_sync_enable";
	private static final String KEY_USER_NAME = "account_name";
	public static final String KEY_SYNC_CONDITION = "key_sync_condition";
	public static final String KEY_SYNC_TYPE_VALUE = "key_sync_type_value";
	public static final int SYNC_CONFIG_CHANGE = 1;

	/**
	 * Starts true, so a module that has not yet been refreshed or started reports sync as enabled.
	 */
	private boolean mIsSyncEnable = true;

	private final SyncType mSyncType;

	private final int mIntSyncType;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null && o instanceof SyncModule) {
			SyncModule m = (SyncModule) o;
			if (this.mSyncType == m.getSyncType()) {
				return true;
			}
		}
		return false;
	}

	public SyncModule(ModuleConfig moduleConfig) {
		super(ModuleType.SYNC, moduleConfig);
		mModuleConfig.getInt("nubia.cloud.module.Type", 0);
		// A missing key yields 0, which SyncType.valueOf maps to UNKNOWN; the raw number is kept
		// so getSyncType can still report it.
		this.mIntSyncType = mModuleConfig.getInt("nubia.cloud.module.Type",
				0);

		this.mSyncType = SyncType.valueOf(this.mIntSyncType);
		init();
	}

	public SyncModule(Parcel parcel) {
		super(ModuleType.SYNC, parcel);
		// Read right after the superclass fields because writeToParcel writes the flag in that
		// same position.
		this.mIsSyncEnable = (parcel.readInt() != 0);
		mModuleConfig.getInt("nubia.cloud.module.Type", 0);
		this.mIntSyncType = mModuleConfig.getInt("nubia.cloud.module.Type",
				0);

		this.mSyncType = SyncType.valueOf(this.mIntSyncType);
		init();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getIntSyncType() {
		return this.mIntSyncType;
	}

	public SyncType getSyncType() {
		// UNKNOWN is one shared constant, so this overwrites its use value with this module's raw
		// number for every holder of UNKNOWN until the next such call.
		if (this.mSyncType == SyncType.UNKNOWN) {
			this.mSyncType.setUseValue(this.mIntSyncType);
		}
		return this.mSyncType;
	}

	@Override
	public String getToken() {
		return super.getToken();
	}

	@Override
	public int hashCode() {
		// Equal types give equal hashes, matching equals; for example CONTACTS gives 1 and SMS
		// gives 8, while UNKNOWN gives its ordinal 0.
		return this.mSyncType == SyncType.UNKNOWN ? this.mSyncType.ordinal() : this.mSyncType.intValue();
	}

	@Override
	void init() {
		super.init();
		this.mGroupType = ModuleGroupType.CLOUDSERVICE;
	}

	public boolean iSyncEnable() {
		// A hidden module counts as enabled whatever the stored flag says.
		return this.mIsSyncEnable || !isVisible();
	}

	@Override
	void onRefreshInfo(Context context, String user) {
		SharedPreferencesCtrl preferences = new SharedPreferencesCtrl(context, getToken());
		String oldUser = preferences.getString(KEY_USER_NAME, "");
		// An account change wipes all of this token's preferences before storing the new name, so
		// the flag read below falls back to false; switching from user a to user b turns sync off.
		if(!oldUser.equals(user)) {
			LogUtil.d(TAG, "onRefreshInfo oldUser="+ oldUser + "&user" + user);
			preferences.clear();
			preferences.put(KEY_USER_NAME, user);
		}
		mIsSyncEnable = preferences.getBoolean(KEY_IS_SYNC_ENABLE, false);
		CloudSettings.App.putBoolean(context.getContentResolver(),
				getName(), this.mIsSyncEnable);
	}

	@Override
	public boolean onStart(Context context, Bundle bundle) {
		mIsSyncEnable = bundle.getBoolean(KEY_IS_SYNC_ENABLE, false);
		// The caller's bundle is changed in place and then copied into the intent as its extras.
		bundle.putInt(KEY_SYNC_CONDITION, SYNC_CONFIG_CHANGE);
		bundle.putInt(KEY_SYNC_TYPE_VALUE, getSyncType().intValue());
		Intent syncIntent = new Intent(ACTION);
		syncIntent.setPackage("com.talletia.cloud");
		syncIntent.putExtras(bundle);
        try {
            context.startService(syncIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	public String toString() {
		return super.toString() + " syncType:" + this.mSyncType;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(this.mIsSyncEnable ? 1 : 0);
	}

}
