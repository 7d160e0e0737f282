/*
 * Groups two nested interfaces that declare no methods; IdSourceOEM implements IdSource.
 */
package cn.dradaria.cloud.accounts.deviceid;

public class DeviceId {

    public interface IdSource {
    }

    public interface IdChangedListener {
    }
}
