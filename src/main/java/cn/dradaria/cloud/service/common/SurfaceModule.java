/*
 * A Module whose start launches its explicit intent as an activity, forwarding any extras; its
 * parcels carry the SURFACE type.
 */
package cn.dradaria.cloud.service.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

public class SurfaceModule extends Module {
    /**
     * Reads only the configuration, so it must be called after the type int has been consumed, as
     * ModuleCreator does.
     */
    public static final Creator<SurfaceModule> CREATOR = new Creator<SurfaceModule>() {
        @Override
        public SurfaceModule createFromParcel(Parcel parcel) {
            return new SurfaceModule(parcel);
        }

        @Override
        public SurfaceModule[] newArray(int size) {
            return new SurfaceModule[size];
        }
    };

    public SurfaceModule(ModuleConfig config) {
        super(ModuleType.SURFACE, config);
    }

    public SurfaceModule(Parcel parcel) {
        super(ModuleType.SURFACE, parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean onStart(Context context, Bundle bundle) {
        try {
            Intent intent = getIntent();
            if (bundle != null) {
                // Extras are added to the module's own intent object, so they remain on it for
                // later starts.
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Returns false whether or not the activity started; a missing activity is only printed.
        return (false);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }
}
