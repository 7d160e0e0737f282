/*
 * A SwitchPreference that, when constructed, reads the tag, card flag, background, number and
 * customClickable from the PreferenceZTE styleable and logs them with the key. The two-argument
 * constructor delegates with switchPreferenceStyleMFS, so on either path initAttributes runs once,
 * after the base SwitchPreference setup.
 */
package com.talletia.mifavor.androidx.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.preference.SwitchPreference;

import com.talletia.extres.R;

public class SwitchPreferenceZTE extends SwitchPreference {

    private Context context;

    private String myTag = "";

    private boolean isCard = true;

    private Drawable itemBackground = null; //扩展背景属性设置

    private int number = -2;

    private boolean pendingFlag = false;

    private View firstView = null;
    private View secondView = null;

    private boolean customClickable = false; // 设置自定义控件是否可点击

    public SwitchPreferenceZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceStyleMFS);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, com.talletia.extres.R.styleable.PreferenceZTE);
        myTag = ta.getString(R.styleable.PreferenceZTE_myTag);
        isCard = ta.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        itemBackground = ta.getDrawable(R.styleable.PreferenceZTE_itemBackground);
        // number falls back to -2 and customClickable to false when unset. An absent myTag or
        // itemBackground leaves that field null.
        number = ta.getInt(R.styleable.PreferenceZTE_number, -2);
        customClickable = ta.getBoolean(R.styleable.PreferenceZTE_customClickable, false);
        Log.i("Z#SwitchPreferenceZTE", "init Prefrence Status XPG#" + ", key=" + getKey() + ", mMyTag=" + myTag + ", mIsCard=" + isCard + ", mNumber=" + number + ", mCustomClickable=" + customClickable);
        // Recycle comes last, after every attribute has been copied out, because the TypedArray is
        // unusable afterwards.
        ta.recycle();
    }
}
