/*
 * Callback interface with one method that receives a string of entered text.
 */
package cn.dradaria.cloud.usercenter;

public interface OnTextInputListener {
    void onTextInput(String text);
}
