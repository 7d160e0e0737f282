/*
 * A Preference that reads the status text, tag, card flag, background, number and specifyHeight
 * from the PreferenceZTE styleable and logs them with the key. The three-argument constructor runs
 * initAttributes after the base setup. The two-argument constructor delegates to it with
 * preferenceStyleMFS.
 */
package com.talletia.mifavor.androidx.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.Preference;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference {

    private CharSequence status;

    private boolean checkable = true;

    private int layoutOrder = -1;

    private Context context;

    private boolean selectableFlag = true;

    private String myTag = "";

    private boolean isCard = true;

    private Drawable itemBackground = null;

    private boolean specifyHeight = true;

    private int number = -2;

    public PreferenceZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyleMFS);
        // The delegated constructor has already run initAttributes, so this path reads the same
        // attributes and logs a second time, overwriting the fields with identical values.
        initAttributes(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, com.talletia.extres.R.styleable.PreferenceZTE);
        // Unlike the list variant, status comes from the status attribute here and is null when
        // that attribute is absent.
        status = ta.getString(R.styleable.PreferenceZTE_status);
        myTag = ta.getString(R.styleable.PreferenceZTE_myTag);
        isCard = ta.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        itemBackground = ta.getDrawable(R.styleable.PreferenceZTE_itemBackground);
        number = ta.getInt(R.styleable.PreferenceZTE_number, -2);
        // specifyHeight defaults to true and number to -2 when their attributes are not set.
        specifyHeight = ta.getBoolean(R.styleable.PreferenceZTE_specifyHeight, true);
        ta.recycle();
        Log.i("PreferenceZTEx", "init Prefrence Status XPG#" + ", key=" + getKey() + ", mStatus=" + status + ", mMyTag=" + myTag + ", mIsCard=" + isCard + ", mNumber=" + number + ", mSpecifyHeight=" + specifyHeight);
    }

}
