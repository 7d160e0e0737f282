/*
 * Rebuilds a Module from a parcel by reading the leading type int and passing the rest to the
 * matching subclass creator.
 */
package cn.dradaria.cloud.service.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ModuleCreator implements Parcelable.Creator<Module> {

    @Override
    public Module createFromParcel(Parcel parcel) {
        int moduleType = parcel.readInt();
        Module module = null;
        switch (ModuleType.valueOf(moduleType)) {
            case SURFACE:
                module = SurfaceModule.CREATOR.createFromParcel(parcel);
                break;
            case SYNC:
                module = SyncModule.CREATOR.createFromParcel(parcel);
                break;
            default:
                // UNKNOWN and any unmapped int end here; for example, type 0 gives "bad module
                // type:UNKNOWN".
                throw new IllegalStateException((("bad module type:") + ModuleType.valueOf(moduleType)));
        }
        return module;
    }

    @Override
    public Module[] newArray(int i) {
        // Array creation is not supported through this creator.
        throw new UnsupportedOperationException();
    }
}
