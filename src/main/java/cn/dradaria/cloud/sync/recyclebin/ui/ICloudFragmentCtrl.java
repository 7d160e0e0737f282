/*
 * Marker interface with no methods, implemented by the recycle-bin activity.
 */
package cn.dradaria.cloud.sync.recyclebin.ui;

public interface ICloudFragmentCtrl {

}
