/*
 * Declares a class with no fields or methods.
 */
package cn.dradaria.cloud.syncsolution;

public class Constants {
}
