package cn.dradaria.analytic.util;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.analytic.sdk.NubiaConfig;
import cn.dradaria.trafficcontrol.bean.ReportInfoBean;

import java.util.ArrayList;

/**
 * Request bundles for the traffic control service; "type" names the request.
 */
public class BundleFactory {
    /** Asks for the white sheet of apps whose data the service does not take. */
    public static Bundle createQueryBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "fetchWhiteSheet");
        bundle.putString("packageName", NubiaConfig.packageName);
        return bundle;
    }

    /** Reports one group of records of this app. */
    public static Bundle createReportBundle(Context context, ArrayList<ReportInfoBean> reports) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "reportData");
        bundle.putString("packageName", context.getPackageName());
        bundle.putString("appId", NubiaConfig.appId);
        bundle.putString("appKey", NubiaConfig.appKey);
        bundle.putString("channel", NubiaConfig.channel);
        bundle.putString("sdkVersion", NubiaConfig.SDK_VERSION);
        bundle.putParcelableArrayList("reportInfos", reports);
        return bundle;
    }
}
