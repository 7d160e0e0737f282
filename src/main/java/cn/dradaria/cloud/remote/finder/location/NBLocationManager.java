/*
 * Holds the chosen location SDK type and its client, both null at first, and has no methods.
 */
package cn.dradaria.cloud.remote.finder.location;

public class NBLocationManager {

        //当前使用那个定位SDK
    private LocationSDKType sdkType = null;
        //当前使用那个定位SDK的client
    private LocationBaseClient locationClient = null;

}
