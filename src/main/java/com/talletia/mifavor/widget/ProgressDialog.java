package com.talletia.mifavor.widget;

import android.content.Context;

/** The kit's spinner dialog with a message. */
public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
