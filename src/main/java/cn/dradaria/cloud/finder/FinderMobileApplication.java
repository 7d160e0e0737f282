/*
 * Declares an empty class with no fields or methods.
 */
package cn.dradaria.cloud.finder;

public class FinderMobileApplication {
}
