/*
 * Callback that hands over a Location together with an Address.
 */
package com.dradaria.reyun.sdk;

import android.location.Address;
import android.location.Location;

/**
 * <p/>
 * Describe: 地址回调
 */
public interface LocationCallback {

    public void onLocation(Location location, Address address);

}
