/*
 * Callback pair for a text result: onSuccess gets the string, and onFailure gets a code and a
 * message.
 */
package com.dranotec.sdk.transfer;

public abstract class NuCallback {

    public abstract void onSuccess(String result);

    public abstract void onFailure(int retCode, String errMsg);
}
