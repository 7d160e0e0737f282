/*
 * Groups a nested marker interface that has no members.
 */
package cn.dradaria.cloud.storage.ui;

public class CommonConfig {

    public static interface FragmentType {
    }
}
