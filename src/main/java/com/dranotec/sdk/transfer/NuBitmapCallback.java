/*
 * Callback pair for an image result: onSuccess gets the Bitmap, and onFailure gets a code and a
 * message.
 */
package com.dranotec.sdk.transfer;

import android.graphics.Bitmap;

public abstract class NuBitmapCallback {

    public abstract void onSuccess(Bitmap bitmap);

    public abstract void onFailure(int retCode, String errMsg);
}
