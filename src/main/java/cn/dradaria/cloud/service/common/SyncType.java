/*
 * Maps each sync category to a fixed code and back, with lookups by name (ignoring case) or by
 * code falling back to UNKNOWN; for example valueOf(7) and getType("mms") both give UNKNOWN. Each
 * constant also holds a mutable use value, initially its code, that intValue returns and
 * setUseValue overwrites on the shared constant.
 */
package cn.dradaria.cloud.service.common;

public enum SyncType {

	UNKNOWN(0), CONTACTS(1), CALL_LOG(2), CALENDAR(3), NOTEPAD(4), FILE(5), SECURITY(
			6), SMS(8), NEOSTORE(9), BROWSER(11);

	private final int mValue;
	private int mUseValue;

	SyncType(int value) {
		this.mValue = value;
		this.mUseValue = value;
	}

	public static SyncType getType(String string) {
		for (SyncType syncType : SyncType.values()) {
			if (syncType == null
					|| !syncType.name().equalsIgnoreCase(string))
				continue;
			return syncType;
		}
		return UNKNOWN;
	}

	public static SyncType valueOf(int value) {
		for (SyncType syncType : SyncType.values()) {
			if (syncType == null || syncType.mValue != value)
				continue;
			return syncType;
		}
		return UNKNOWN;
	}

	public int intValue() {
		return this.mUseValue;
	}

	public void setUseValue(int useValue) {
		this.mUseValue = useValue;
	}
}
