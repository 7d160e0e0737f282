/*
 * Android permission name arrays: the first pairs coarse with background location, the second
 * holds coarse location alone.
 */
package cn.dradaria.cloud.remote.finder;

import android.Manifest;

public class FinderPermission {
    public static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    public static String[] coarseLocationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
}
