/*
 * Empty class; it declares no fields, constructors or methods.
 */
package cn.dradaria.cloud.accounts.deviceid;

public class SwId {
}
