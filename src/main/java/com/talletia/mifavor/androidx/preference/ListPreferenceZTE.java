/*
 * A ListPreference that, when constructed, reads the tag, card flag, background and number from
 * the shared PreferenceZTE styleable and logs them with the key. Both constructors end in
 * initAttributes. The two-argument form supplies the extres dialogPreferenceStyle as the default
 * style attribute.
 */
package com.talletia.mifavor.androidx.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.ListPreference;

import com.talletia.extres.R;

public class ListPreferenceZTE extends ListPreference {

    private CharSequence status;

    private Context context;

    private int sortOrder = -1;

    private boolean allowDivider = true;

    private String myTag = "";

    private boolean isCard = true;

    private Drawable itemBackground = null;

    private int number = -2;

    public ListPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public ListPreferenceZTE(Context context, AttributeSet attrs) {
        super(context, attrs, com.talletia.extres.R.attr.dialogPreferenceStyle);
        initAttributes(context, attrs);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // status captures getValue() once, at construction, and nothing here updates it when the
        // value changes later.
        status = getValue();
        TypedArray ta = context.obtainStyledAttributes(attrs, com.talletia.extres.R.styleable.PreferenceZTE);
        // getString returns null when myTag is absent, which replaces the empty-string
        // initializer. The TypedArray must not be read after recycle.
        myTag = ta.getString(R.styleable.PreferenceZTE_myTag);
        isCard = ta.getBoolean(R.styleable.PreferenceZTE_isCard, true);
        itemBackground = ta.getDrawable(R.styleable.PreferenceZTE_itemBackground);
        number = ta.getInt(R.styleable.PreferenceZTE_number, -2);
        ta.recycle();
        Log.i("ListPreferenceZTEx", "init Prefrence Status XPG#" + ", key=" + getKey() + ", mStatus=" + status + ", mMyTag=" + myTag + ", mIsCard=" + isCard + ", mNumber=" + number);
    }
}
