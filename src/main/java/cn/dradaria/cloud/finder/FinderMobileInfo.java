/*
 * Plain holder of a code, level and three texts that default to empty strings.
 */
package cn.dradaria.cloud.finder;

public class FinderMobileInfo {
    public int code;
    public String title = "";
    public String subtitle = "";
    public String detail = "";
    public int level;

}
