/*
 * Single-method listener whose onPostGetData takes the int curDir as its only argument.
 */
package cn.dradaria.cloud.storage.ui.interf;

public interface IAdapterGetDataListener {
    void onPostGetData(final int curDir);
}
