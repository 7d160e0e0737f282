package com.dranotec.sdk;

import android.content.Context;

import com.dranotec.sdk.download.Network;
import com.dranotec.sdk.framework.ApiCloud;
import com.dranotec.sdk.repository.CenterRepository;

/**
 * Starts the SDK: opens its local cache database. The drive itself is reached after a vendor login.
 */
public class TobInitializer {

    private static TobInitDelegate sDelegate;

    /**
     * @param module name of the module ("files")
     * @param args   start-up options (--net-env=..., logging)
     */
    public static void initTob(String module, String[] args, Context context) {
        Network.init(context);
        CenterRepository.initSdk(context);
    }

    public static void setDebug(boolean debug) {
        ApiCloud.INSTANCE.setDebug(debug);
    }

    public static void setDelegate(TobInitDelegate delegate) {
        sDelegate = delegate;
    }
}
