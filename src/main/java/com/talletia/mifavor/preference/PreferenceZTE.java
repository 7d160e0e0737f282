/*
 * Shows a preference row with an optional status text and an indicator inside the row's widget
 * frame. The constructors read the status string from the PreferenceZTE styleable. onBindView then
 * fills the bound row's status view, applies the enabled state and any width override, and shows
 * or hides the indicator. setEnabled and the setSummary overloads update the cached status and
 * summary views between binds.
 */
package com.talletia.mifavor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.extres.R;

public class PreferenceZTE extends Preference {

    private static final String TAG = "PreferenceZTE";
    private Context mContext;
    private TextView mStatusView;
    private TextView mSummaryView;
    private View mIndicatorView;
    private boolean mShowIndicator = true;
    /**
     * -1 means no width override; any other value is written into the status view's layout params
     * at bind.
     */
    private int mStatusWidth = -1;
    /**
     * Remembered so that a row bound after setEnabled still shows the right state on its status
     * view.
     */
    private boolean mStatusEnable = true;

    private CharSequence mStatus;

    public PreferenceZTE(Context context, AttributeSet attrs) {
        // Delegates with the library's style attribute, so the theme's preferenceStyleZTE supplies
        // defaults when the XML gives no style.
        this(context, attrs, R.attr.preferenceStyleZTE);
        initAttributes(context, attrs);
    }

    public PreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        mContext = context;
        // Only the status attribute is read, and recycle must follow the read; getString gives
        // null when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        mStatus = typedArray.getString(R.styleable.PreferenceZTE_status);
        typedArray.recycle();
    }

    public CharSequence getStatus() {
        return this.mStatus;
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Cached so that later setSummary calls can unhide it without a rebind.
        mSummaryView = (TextView) view.findViewById(android.R.id.summary);
        LinearLayout widgetView = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        // Without a widget frame in the layout, neither the status view nor the indicator is
        // touched.
        if (null != widgetView) {
            mStatusView = (TextView) widgetView.findViewById(R.id.status);
            if (mStatusView != null) {
                CharSequence status = getStatus();
                // A null or empty status hides the view with GONE so it takes no space in the row.
                if (!TextUtils.isEmpty(status)) {
                    mStatusView.setText(status);
                    mStatusView.setVisibility(View.VISIBLE);
                    mStatusView.setEnabled(mStatusEnable);
                    if (-1 != mStatusWidth) {
                        ViewGroup.LayoutParams params = mStatusView.getLayoutParams();
                        params.width = mStatusWidth;
                        mStatusView.setLayoutParams(params);
                        Log.d(TAG, "onBindView the width of statusView = " + mStatusView.getLayoutParams().width);
                    }
                } else {
                    mStatusView.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindView statusView = " + mStatusView);
            }

            mIndicatorView = widgetView.findViewById(R.id.indicator);
            if (mIndicatorView != null) {
                if (mShowIndicator) {
                    mIndicatorView.setVisibility(View.VISIBLE);
                } else {
                    mIndicatorView.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindView indicator = " + mIndicatorView);
            }
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The view is null until the first bind; the flag stored below covers that case when the
        // row is bound.
        if (mStatusView != null) {
            mStatusView.setEnabled(enabled);
        }
        this.mStatusEnable = enabled;
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only ever makes the summary visible; an empty summary leaves the current visibility
        // as it was.
        if (!TextUtils.isEmpty(summary) && mSummaryView != null) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The resource is resolved here only to test it for emptiness; the id itself is what gets
        // passed on to super.
        String value = mContext.getString(summaryResId);
        if ((value != null) && (value.length() > 0) && (mSummaryView != null)) {
            mSummaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }

}
