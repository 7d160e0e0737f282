/*
 * Callback that receives an app id when a white-sheet setting switches on or off.
 */
package cn.dradaria.trafficcontrol.interfaces;

public interface WhiteSheetCallback {

    void onWhiteSheetChanged(boolean isWhiteSheetOn, String appId);
}
