/*
 * A loading dialog kept as one shared static instance. getInstance builds it or returns it, the
 * show methods inflate the loading_horizontal layout into it and display it, and cancelDialog
 * dismisses it and clears the shared state. The show methods act on the static instance rather
 * than on the object they are called on, so getInstance must be called before them, and again
 * after any cancelDialog.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.extres.R;

public class LoadingDialog extends AlertDialog{
    /**
     * One shared dialog, rebuilt when cancelDialog has cleared it or getInstance is called with a
     * different Context.
     */
    private static LoadingDialog instance = null;
    private static Context instanceContext = null;

    public static LoadingDialog getInstance(Context context) {
        Log.d("Z#LoadingDialog", "getInstance in. mLoadingDialog=" + instance);

        // Contexts are compared by identity; a new context replaces the stored dialog in the
        // static field without dismissing the old one here.
        if (instance == null || instanceContext != context){
            instance = new LoadingDialog(context);
            instanceContext = context;
        }
        return instance;
    }

    public void cancelDialog() {
        Log.d("Z#LoadingDialog", "cancelDialog in. mLoadingDialog=" + instance);
        if (instance != null) {
            instance.dismiss();
            // Both statics are cleared so the next getInstance builds a fresh dialog; super.cancel
            // then also cancels this object, which may be that same dialog.
            instance = null;
            instanceContext = null;
        }
        super.cancel();
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog showLoading(CharSequence title, CharSequence message, boolean cancelable) {
        // Passes an empty label and no listener; the button is only added when cancelable is true.
        return showWithCancel(title, message, cancelable, "", null);
    }

    public LoadingDialog showWithCancel(CharSequence title, CharSequence message, boolean cancelable,
            CharSequence cancel, DialogInterface.OnClickListener onClickListener) {
        Log.d("Z#LoadingDialog",
                "show in ... title=" + title + ", message=" + message + ", cancelable=" + cancelable + ", cancel=" + cancel);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View custom = inflater.inflate(R.layout.loading_horizontal, null);

        instance.getWindow();
        // Set title
        instance.setTitle(title);
        // Set View
        instance.setView(custom);
        // Set Cancelable
        instance.setCancelable(cancelable);
        // Set button
        if (cancelable && (custom != null)) {
            // Padding on the custom view changes only when a cancel button is shown.
            custom.setPaddingRelative(getContext().getResources().getDimensionPixelSize(R.dimen.mfvc_xxlarge_padding), 0,
                    getContext().getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding), 0);
            instance.setButton(BUTTON_NEGATIVE, cancel, onClickListener);
        }

        instance.show();

        // The message view is looked up through the window after show; the text is set only when
        // both the view and the message are present, otherwise the layout's own text stays.
        TextView textView = (TextView)instance.getWindow().findViewById(R.id.myMessage);
        if (textView != null && message != null) {
            textView.setText(message);
            Log.d("Z#LoadingDialog",
                    "show out. setText. message=" + message + ", mLoadingDialog=" + instance);
        } else {
            Log.d("Z#LoadingDialog",
                    "show out. mLoadingDialog=" + instance);
        }
        return instance;
    }
}
