/*
 * Holds one module's configuration as a ComponentInfo. The inherited fields come from a resource
 * component used for labels and icons. The module's own package, class, action, label and
 * description ids, and a copy of its metadata, are kept in separate fields. The create factories
 * resolve the resource component through PackageManager, and the typed getters read the copied
 * metadata. The object crosses processes as a Parcelable, with the ComponentInfo part first and
 * the module fields after it.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.cloud.utils.ResolveInfoUtil;

public class ModuleConfig extends ComponentInfo implements Parcelable {
    public static final String MODULE_RES_CLS_NAME = "nubia.cloud.module.ResClsName";
    public static final String MODULE_RES_PKG_NAME = "nubia.cloud.module.ResPkgName";

    public static final Creator<ModuleConfig> CREATOR = new Creator<ModuleConfig>() {
        @Override
        public cn.dradaria.cloud.service.common.ModuleConfig createFromParcel(Parcel parcel) {
            return (new cn.dradaria.cloud.service.common.ModuleConfig(parcel));
        }

        @Override
        public cn.dradaria.cloud.service.common.ModuleConfig[] newArray(int size) {
            return (new cn.dradaria.cloud.service.common.ModuleConfig[size]);
        }
    };

    private final int mLabelRes;
    private final int mDescriptionRes;
    private final Bundle mMetaData;

    public final String modulePkgName;
    public final String moduleAction;
    public final String moduleClsName;

    /**
     * super copies the resource component's fields, so the inherited labelRes, descriptionRes and
     * packageName refer to it. The m-prefixed fields and the module names come from moduleInfo.
     * The metadata is copied into a fresh bundle, so add changes only this object.
     */
    private ModuleConfig(ComponentInfo resInfo, ComponentInfo moduleInfo, String action) {
        super(resInfo);
        mMetaData = (new Bundle());
        mLabelRes = moduleInfo.labelRes;
        mDescriptionRes = moduleInfo.descriptionRes;
        modulePkgName = moduleInfo.packageName;
        moduleClsName = moduleInfo.name;
        if ((moduleInfo.metaData != null)) {
            mMetaData.putAll(moduleInfo.metaData);
        }
        moduleAction = action;
    }

    /**
     * When both resource metadata keys are non-empty and name a component that resolves to an
     * activity, that component becomes the resource side. If the metadata is absent, either key is
     * empty or resolution fails, the module component serves as both sides. Never returns null.
     */
    public static ModuleConfig create(Context context, ComponentInfo cmptInfo, String action) {
        Bundle moduleMeta = cmptInfo.metaData;
        if (moduleMeta != null) {
            String packageName = moduleMeta.getString(MODULE_RES_PKG_NAME, null);
            String clsname = cmptInfo.metaData.getString(MODULE_RES_CLS_NAME, null);
            if ((!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(clsname))) {
                Intent intent = new Intent();
                intent.setClassName(packageName, clsname);
                PackageManager pm = context.getPackageManager();
                ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                if (resolveInfo != null) {
                    ComponentInfo resInfo = ResolveInfoUtil.getComponentInfo(resolveInfo);
                    return new ModuleConfig(resInfo, cmptInfo, action);
                }
            }
        }
        return new ModuleConfig(cmptInfo, cmptInfo, action);
    }

    /**
     * Unlike the other factory, this one returns null when the named class does not resolve to an
     * activity.
     */
    public static ModuleConfig create(Context context, String packageName, String className,
            ComponentInfo moduleInfo, String action) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            ComponentInfo resInfo = ResolveInfoUtil.getComponentInfo(resolveInfo);
            return new ModuleConfig(resInfo, moduleInfo, action);
        }
        return null;
    }

    /**
     * Adds or replaces a key in the copied module metadata that the getters below read.
     */
    public void add(String key, String value) {
        mMetaData.putString(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String get(String key) {
        return (mMetaData.getString(key));
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return (mMetaData.getBoolean(key, defaultVal));
    }

    public int getInt(String key, int defaultVal) {
        return (mMetaData.getInt(key, defaultVal));
    }

    public String getString(String key, String defaultVal) {
        return (mMetaData.getString(key, defaultVal));
    }

    public String loadDescription(PackageManager packageManager) {
        int resolved = 0;
        // Descriptions are loaded only for this one recycle-bin activity class; any other module
        // gets null.
        if ("cn.dradaria.cloud.sync.recyclebin.ui.RecyclebinActivity".equals(this.moduleClsName)) {
            CharSequence text = null;
            // The module's own description id, looked up in the module package, wins over the
            // resource component's id, looked up in that component's package. An id of 0 means
            // none.
            if ((this.mDescriptionRes > 0)) {
                text = packageManager.getText(this.modulePkgName, this.mDescriptionRes, null);
                resolved = 1;
            } else if ((this.descriptionRes > 0)) {
                text = packageManager.getText(this.packageName, this.descriptionRes, null);
                resolved = 1;
            }

            if ((resolved != 0) && (text != null))
                return (text.toString().trim());
            return null;
        }
        return null;
    }

    @Override
    public String loadLabel(PackageManager packageManager) {
        int resolved = 0;
        int moduleLabelRes = this.mLabelRes;
        CharSequence text = null;
        if (moduleLabelRes > 0) {
            text = packageManager.getText(this.modulePkgName, this.mLabelRes, null);
            resolved = 1;
        } else if ((this.labelRes > 0)) {
            text = packageManager.getText(this.packageName, this.labelRes, null);
            resolved = 1;
        }

        if ((resolved != 0) && (text != null))
            return text.toString().trim();
        return null;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: ComponentInfo part,
     * metadata bundle, label id, description id, package, class, action.
     */
    public ModuleConfig(Parcel parcel) {
        super(parcel);
        mMetaData = (new Bundle());
        mMetaData.readFromParcel(parcel);
        mLabelRes = parcel.readInt();
        mDescriptionRes = parcel.readInt();
        modulePkgName = parcel.readString();
        moduleClsName = parcel.readString();
        moduleAction = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        super.writeToParcel(parcel, flags);
        mMetaData.writeToParcel(parcel, flags);
        parcel.writeInt(mLabelRes);
        parcel.writeInt(mDescriptionRes);
        parcel.writeString(modulePkgName);
        parcel.writeString(moduleClsName);
        parcel.writeString(moduleAction);
    }

}
