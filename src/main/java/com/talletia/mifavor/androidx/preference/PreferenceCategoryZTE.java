/*
 * A PreferenceCategory that reads the tag, the card flag and the divider-above and divider-below
 * flags from the PreferenceZTE styleable and logs them. The three-argument constructor forwards to
 * the four-argument one with defStyleRes 0. The two-argument one calls the base directly. Either
 * way, each path runs initAttributes exactly once.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.PreferenceCategory;

import com.talletia.extres.R;

public class PreferenceCategoryZTE extends PreferenceCategory {

    private Context context;

    private String myTag = "";

    private boolean isCard = true;

    private boolean allowDividerAbove = false;
    private boolean allowDividerBelow = false;

    public PreferenceCategoryZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategoryZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, com.talletia.extres.R.styleable.PreferenceZTE);
        myTag = ta.getString(R.styleable.PreferenceZTE_myTag);
        isCard = ta.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        // The divider flags default to false, unlike isCard, which defaults to true. They are read
        // from their own ZTE-suffixed attributes.
        allowDividerAbove = ta.getBoolean(R.styleable.PreferenceZTE_allowDividerAboveZTE, false);
        allowDividerBelow = ta.getBoolean(R.styleable.PreferenceZTE_allowDividerBelowZTE, false);
        // The log reads only the copied fields, so running it before recycle depends on nothing in
        // the TypedArray.
        Log.i("XP#PrefCategoryZTE", "initSwitchPreference, XPG# mMyTag=" + myTag + ", mIsCard=" + isCard + ", mDividerAllowedAbove=" + allowDividerAbove + ", mDividerAllowedBelow=" + allowDividerBelow);
        ta.recycle();
    }

    public PreferenceCategoryZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }
}
