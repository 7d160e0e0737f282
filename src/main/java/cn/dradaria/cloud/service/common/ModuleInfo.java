/*
 * Derives a module's settings from its ModuleConfig metadata at construction: visibility, token,
 * attach condition, trend type, permission set and group type. The display name and description
 * are loaded later from PackageManager by refreshLocalConfig or setNameDescripiton, so they stay
 * null until one of those runs. Subclasses get the onRefreshInfo hook and inherit writeToParcel,
 * which writes only the configuration.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class ModuleInfo {
    public static final String ATTACHMENT = "attachment";
    public static final String CLOUD_BACKUP_TOKEN = "com.talletia.cloud.backup.ui.activity.CloudBackUpMainActivitynubia.cloud.SurfaceAdapter";
    public static final String CLOUD_DISK_TOKEN = "talletia.com.cn.filer.cloud.ui.CloudFileListActivitynubia.cloud.SurfaceAdapter";
    public static final String ClOUD_ALBUM_TOKEN = "com.talletia.gallery3d.activity.execute.MultiGallerynubia.cloud.SurfaceAdapter";
    public static final String DATA = "data";
    private static final String MODULE_CONDITION = "nubia.cloud.module.AttachNoCondition";
    private static final String MODULE_GROUP = "nubia.cloud.module.GroupType";
    public static final String MODULE_PERMISION = "nubia.cloud.module.Permission";
    private static final String MODULE_RECYCLEBIN_ACTION = "nubia.cloud.module.RecyclebinAction";
    public static final String MODULE_TOKEN = "nubia.cloud.module.Token";
    private static final String MODULE_TRENT = "nubia.cloud.module.TrendType";
    public static final String MODULE_TYPE = "nubia.cloud.module.Type";
    public static final String MODULE_VISIBLE = "nubia.cloud.module.Visible";
    public static final String ZTE_FILE_PKG = "talletia.com.cn.filer";
    private static final String galleryPkg = "com.android.gallery3d";
    boolean mAttachNoCondition;
    String mDescription;
    ModuleGroupType mGroupType;
    final boolean mIsVisible;
    final ModuleConfig mModuleConfig;
    String mName;
    final Set<ModulePermission> mPermission;

    /**
     * Defaults to the class name followed directly by the action. For example, class a.B and
     * action x.Y give a.Bx.Y. Module also uses this token in its cache path.
     */
    final String mToken;

    String mTrentType;
    final ModuleType mType;

    public ModuleInfo(ModuleType moduleType, ModuleConfig moduelConfig) {
        mModuleConfig = moduelConfig;
        // Modules are visible unless the metadata sets the visible key to false.
        mIsVisible = moduelConfig.getBoolean(MODULE_VISIBLE, true);
        mToken = moduelConfig.getString(MODULE_TOKEN, moduelConfig.moduleClsName
                + moduelConfig.moduleAction);
        mAttachNoCondition = moduelConfig.getBoolean(MODULE_CONDITION, false);
        // Forces attachment, whatever the metadata says, when the module package name occurs
        // within the contacts package literal, such as that exact package.
        if ("com.android.contacts".contains(moduelConfig.modulePkgName)) {
            mAttachNoCondition = true;
        }
        // The trend type defaults to DATA.
        mTrentType = moduelConfig.getString(MODULE_TRENT, DATA);
        mPermission = new HashSet<ModulePermission>();
        // Must run after mPermission is created, because it adds into that set.
        initPermission(moduelConfig.getString(MODULE_PERMISION, null));
        LogUtil.d_tag("module", " mModuleConfig.modulePkgName is "
                + moduelConfig.modulePkgName);
        mType = moduleType;
        // Surface modules keep the metadata group only when their token is module_recyclebin;
        // every other surface token ends as UNKNOWN. Example: group key sync with that token gives
        // CLOUDSERVICE, and with any other token gives UNKNOWN. mGroupType is never null, because
        // groupValueOf falls back to UNKNOWN.
        if (mType == ModuleType.SURFACE) {
            mGroupType = ModuleGroupType.groupValueOf(moduelConfig.getString(
                    MODULE_GROUP, ModuleGroupType.UNKNOWN.intValue()));
            if (!mToken.equals("module_recyclebin"))
                mGroupType = ModuleGroupType
                        .groupValueOf(ModuleGroupType.UNKNOWN.intValue());
        } else {
            mGroupType = ModuleGroupType.groupValueOf(moduelConfig.getString(
                    MODULE_GROUP, ModuleGroupType.UNKNOWN.intValue()));
        }
    }
    /**
     * Adds each ModulePermission whose name appears as a substring of the metadata string. For
     * example, "password,VIP" gives {password, VIP}. Empty or missing input leaves the set empty.
     */
    private void initPermission(String permissions) {
        if (TextUtils.isEmpty(permissions))
            return;
        ModulePermission[] allPermissions = ModulePermission.values();
        int i = 0x0;
        int j = allPermissions.length;
        while (true) {
            if (i >= j)
                return;
            ModulePermission permission = allPermissions[i];
            if (permissions.contains(permission.name())) {
                mPermission.add(permission);
            }
            ++i;
        }
    }

    /**
     * Loads the name and description, then calls onRefreshInfo with the given token. Exceptions
     * from the lookups propagate to the caller.
     */
    public final void refreshLocalConfig(Context context, String token) {
        PackageManager packageManager = context.getPackageManager();
        mName = mModuleConfig.loadLabel(packageManager);
        mDescription = mModuleConfig.loadDescription(packageManager);
        onRefreshInfo(context, token);
    }

    /**
     * Does the same loading without the hook. Any exception is printed and logged, and a field set
     * before the failure keeps its new value.
     */
    public void setNameDescripiton(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            mName = mModuleConfig.loadLabel(packageManager);
            mDescription = mModuleConfig.loadDescription(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("nubiaCloud", "exception: setNameDescription");
        }
    }

    @Override
    public String toString() {
        // mName may still be null here if no refresh has run.
        return (mName + " [moduleType:" + mType + ",mToken:" + mToken + ","
                + "mDescription:" + mDescription + ",mGroupType:"
                + mGroupType.intValue() + ",mAttachNoCondition:" + mAttachNoCondition
                + ",mTrentType:" + mTrentType);
    }

    public String getDescription() {
        return mDescription;
    }
    public ModuleGroupType getGroupType() {
        return (mGroupType);
    }

    public String getModuleClassName() {
        return (mModuleConfig.moduleClsName);
    }

    public String getModulePackageName() {
        return (mModuleConfig.modulePkgName);
    }

    public ModuleType getModuleType() {
        return (mType);
    }

    public String getName() {
        return (mName);
    }

    /**
     * Returns the live set rather than a copy, so changes made by callers affect this module.
     */
    public Set<ModulePermission> getPermission() {
        return (mPermission);
    }

    public String getToken() {
        return (mToken);
    }
    public String getTrentType() {
        return (mTrentType);
    }

    public boolean isAttachNoCondition() {
        return (mAttachNoCondition);
    }

    public boolean isVisible() {
        return (mIsVisible);
    }

    public Drawable loadIcon(PackageManager packageManager) {
        return (mModuleConfig.loadIcon(packageManager));
    }

    /**
     * Empty hook for subclasses, called last by refreshLocalConfig.
     */
    void onRefreshInfo(Context context, String module_token) {
    }

    /**
     * Writes only the configuration; on read, the constructor rebuilds the derived fields from it.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        mModuleConfig.writeToParcel(parcel, flags);
    }

}
