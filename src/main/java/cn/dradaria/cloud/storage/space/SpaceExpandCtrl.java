/*
 * Declares an empty public class with no members.
 */
package cn.dradaria.cloud.storage.space;

public class SpaceExpandCtrl {
}
