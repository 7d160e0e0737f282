/*
 * Empty class with no fields or methods; instances carry no state.
 */
package cn.dradaria.cloud.remote.finder.location;

public class LocationInfo {
}
