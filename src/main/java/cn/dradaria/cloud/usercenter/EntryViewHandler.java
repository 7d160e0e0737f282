/*
 * Marker interface with no methods; CloudSpaceEntryView implements it.
 */
package cn.dradaria.cloud.usercenter;

public interface EntryViewHandler {
}
