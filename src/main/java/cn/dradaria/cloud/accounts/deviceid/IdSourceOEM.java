/*
 * Empty class that exists to implement the method-less DeviceId.IdSource interface.
 */
package cn.dradaria.cloud.accounts.deviceid;

public class IdSourceOEM implements DeviceId.IdSource {
}
