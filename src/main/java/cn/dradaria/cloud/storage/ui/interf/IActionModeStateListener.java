/*
 * Callbacks for leaving multi-select action mode and toggling select all or none.
 */
package cn.dradaria.cloud.storage.ui.interf;

/***
 * @description 多选回调接口
 */

public interface IActionModeStateListener {
    void onDestroyActionMode();
    void selectAllOrNone();
}
