/*
 * Empty interface with no members, so implementers provide nothing.
 */
package cn.dradaria.cloud.remote.finder.location;

public interface LocationBaseResult {
}
