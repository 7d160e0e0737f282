/*
 * Wipes every entry in the shared-preferences file named by FinderMobileService.prefsName, called
 * when the finder account logs out.
 */
package cn.dradaria.cloud.finder;

import android.content.Context;

import cn.dradaria.cloud.utils.SharedPreferencesCtrl;

public class FinderAccountChange {
    public static void clearAccountCache(Context context) {
        SharedPreferencesCtrl sharedPreferencesCtrl = new SharedPreferencesCtrl(context, FinderMobileService.prefsName);
        sharedPreferencesCtrl.clear();
    }
}
