/*
 * Chainable dialog API whose create method picks one of two implementations by the global
 * ASconstant.cacheEnabled flag. createDefault is create with horizontal set to true. Each setter
 * returns this, so calls can be chained in one expression.
 */
package com.braranor.share.ui.widget;

import android.content.Context;
import android.view.View;

import com.braranor.share.constant.ASconstant;
import com.braranor.share.ui.widget.mfv.CustomDialogMfv;
import com.braranor.share.ui.widget.stockp.CustomDialogStockp;

/**
 * 创建默认的 dialog 如下几种方式<br/>
 * 1. {@link #createDefault(Context)} <br/>
 * 2. {@link #create(Context, boolean)} <br/>
 */
public class CustomDialog {

    /**
     * Which subclass is built depends only on ASconstant.cacheEnabled when this is called:
     * CustomDialogStockp if true, CustomDialogMfv if false.
     */
    public CustomDialog create(Context context, boolean horizontal) {
        if (ASconstant.cacheEnabled) {
            return new CustomDialogStockp().create(context, horizontal);
        } else {
            return new CustomDialogMfv().create(context, horizontal);
        }
    }


    public CustomDialog setTitle(CharSequence title) {
        return this;
    }

    public CustomDialog setTitleRes(int titleId) {
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        return this;
    }

    public CustomDialog setMessageRes(int messageId) {
        return this;
    }

    public CustomDialog setContentView(View view) {
        return this;
    }

    public CustomDialog setLayoutRes(int layoutResId) {
        return this;
    }

    public CustomDialog setPositiveButtonText(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public CustomDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return this;
    }

    public CustomDialog setNegativeButtonText(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public CustomDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        return this;
    }


    public CustomDialog build() {
        return null;
    }

    public CustomDialog setOnCancelListener(View.OnClickListener listener) {
        return this;
    }

    /**
     * Always asks create for the horizontal layout.
     */
    public CustomDialog createDefault(Context context) {
        return create(context, true);
    }

    public void dismiss() {
    }

    public boolean isShowing() {
        return false;
    }

    public void setCloseVisible(boolean visible) {
    }

    public CustomDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        return this;
    }
}
