/*
 * Wraps a module configuration as a launchable unit. Construction derives an explicit launch
 * intent and, when the configuration's metadata names one, a recycle-bin intent. start delegates
 * to the onStart hook, which does nothing here and is overridden by subclasses such as
 * SurfaceModule. Parceling writes the module type ahead of the configuration so that ModuleCreator
 * can pick the subclass on read.
 */
package cn.dradaria.cloud.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class Module extends ModuleInfo implements Parcelable {
    public static final Creator<Module> CREATOR;
    private static final String MODULE_RECYCLEBIN_ACTION = "nubia.cloud.module.RecyclebinAction";
    static {
        // ModuleCreator reads the type int that writeToParcel writes and dispatches to the
        // matching subclass creator.
        CREATOR = new ModuleCreator();
    }

    private final Intent mModuleIntent;
    private Intent mRecyclebinIntent;

    public Module(ModuleType moduleType, ModuleConfig moduleConfig) {
        super(moduleType, moduleConfig);
        mModuleIntent = new Intent();
        init();
    }

    /**
     * ModuleCreator has already consumed the type int, so only the configuration remains in the
     * parcel.
     */
    public Module(ModuleType moduleType, Parcel parcel) {
        this(moduleType, ModuleConfig.CREATOR.createFromParcel(parcel));
    }

    @Override
    public boolean equals(Object obj) {
        boolean checkVal = true;
        if (this == obj) {
            checkVal = true;
        } else {
            if (((obj != null) && (obj instanceof Module))) {
                Module module = ((cn.dradaria.cloud.service.common.Module) obj);
                String classname1 = mModuleConfig.moduleClsName;
                String classname2 = module.mModuleConfig.moduleClsName;
                // Equality needs both the same ModuleType and the same component class name.
                // hashCode uses the class name alone, which stays consistent with this.
                if (((getModuleType() == module.getModuleType()) && (classname1.equals(classname2)))) {
                    return true;
                }
            }
            checkVal = false;
        }
        return checkVal;
    }

    public final <ModuleCtrl> ModuleCtrl createModuleCtrl(Context context, ModuleCtrlHandler<ModuleCtrl> handler) {
        return (handler.handlerModuleCtrl(context, this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Intent getIntent() {
        return (mModuleIntent);
    }

    public String getModuleCachePath(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        // Falls back to the external storage root plus the app's package name when no external
        // cache dir is available. Example: cache dir /c, module package p.q and token t give
        // /c/p.q/t.
        File fileDir = ((externalCacheDir == null) ? new File(Environment.getExternalStorageDirectory(),
                context.getPackageName()) : externalCacheDir);
        String dirPath = fileDir.getAbsolutePath();
        return (((dirPath + File.separator) + mModuleConfig.modulePkgName) + File.separator + getToken());
    }

    public Intent getRecyclebinIntent() {
        return (mRecyclebinIntent);
    }

    @Override
    public int hashCode() {
        return (mModuleConfig.moduleClsName.hashCode());
    }

    public boolean hasRecyclebin() {
        // True only for visible modules whose metadata supplied a non-empty recycle-bin action.
        return ((isVisible()) && (mRecyclebinIntent != null));
    }

    void init() {
        // Sets an explicit component plus the action, both taken from the configuration and set
        // once here.
        mModuleIntent.setClassName(mModuleConfig.modulePkgName, mModuleConfig.moduleClsName);
        mModuleIntent.setAction(mModuleConfig.moduleAction);
        String moduleRecyclebin = mModuleConfig.getString(MODULE_RECYCLEBIN_ACTION, null);
        // An empty or missing action leaves mRecyclebinIntent null, which hasRecyclebin relies on.
        if (!TextUtils.isEmpty(moduleRecyclebin)) {
            mRecyclebinIntent = (new Intent(moduleRecyclebin));
            // Limits resolution of the recycle-bin action to the module's own package.
            mRecyclebinIntent.setPackage(mModuleConfig.modulePkgName);
        }
    }

    protected boolean onStart(Context context, Bundle bundle) {
        return (false);
    }

    public boolean start(Context context, Bundle bundle) {
        return (onStart(context, bundle));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first because ModuleCreator reads it before the configuration, so the two
        // orders must match.
        dest.writeInt(getModuleType().intValue());
        super.writeToParcel(dest, flags);
    }
}
