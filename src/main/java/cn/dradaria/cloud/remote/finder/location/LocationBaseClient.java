/*
 * Empty interface used as the declared type of NBLocationManager's client field.
 */
package cn.dradaria.cloud.remote.finder.location;

public interface LocationBaseClient {
}
