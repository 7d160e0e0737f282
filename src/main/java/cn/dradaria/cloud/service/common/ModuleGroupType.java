/*
 * Groups modules under a string key and a display string resource, with UNKNOWN as the fallback.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;

public enum ModuleGroupType {
    UNKNOWN("other", R.string.manage_common_other),
    CLOUDSERVICE("sync", R.string.manage_common_cloud_sync);

    private final String mValue;
    private final int mResId;

    ModuleGroupType(String value, int resId) {
        mValue = value;
        mResId = resId;
    }

    /**
     * Matches the key case-insensitively, and no match gives UNKNOWN. For example, "SYNC" gives
     * CLOUDSERVICE and "x" gives UNKNOWN.
     */
    public static ModuleGroupType groupValueOf(String value) {
        ModuleGroupType[] types = ModuleGroupType.values();
        int i = 0;
        int j = types.length;
        while (true) {
            if (i >= j)
                return (UNKNOWN);
            ModuleGroupType type = types[i];
            if (type.mValue.equalsIgnoreCase(value))
                return type;
            ++i;
        }
    }

    public String getMessage(Context context) {
        // Returns an empty string when no context, resource id or resources are available.
        if ((context == null) || (mResId == 0) || (context.getResources() == null))
            return ("");
        return (context.getResources().getString(mResId));
    }

    public String intValue() {
        return (mValue);
    }

}
