/*
 * Empty public class, with no fields or methods declared in it.
 */
package cn.dradaria.cloud.usercenter;

public class OpenFileHelper {
}
