/*
 * Variant of the status preference whose status text is found either in the whole row or only in
 * the widget frame, depending on a summary-placement flag. A process-wide flag is seeded from a
 * vendor system property. Each inflated item's isSummaryRight attribute then overwrites it, and
 * the result picks the default style. onBindView finds the summary, status and indicator views,
 * applies stored widths and the enabled state, and hides an empty status. The width setters store
 * their value and apply it at once when a view is bound, otherwise at the next bind.
 */
package com.talletia.mifavor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemProperties;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talletia.extres.R;

public class PreferenceZTEX extends Preference {

    private static final String TAG = "Z#PreferenceZTEX";

    // Property
    private static boolean summaryRight = getDefaultSummaryRight();

    private Context context;
    private @Nullable TextView statusView;
    private @Nullable TextView summaryView;
    private @Nullable View indicatorView;
    private boolean showIndicator = true;
    private int statusWidth = -1;
    /**
     * A separate flag is used instead of a -1 sentinel, so any int, including -1 (MATCH_PARENT),
     * can be applied as a width.
     */
    private boolean hasStatusWidth;
    /**
     * Per-instance copy of the static flag; it decides where onBindView looks for the status view.
     */
    private boolean isSummaryRight;
    private int summaryWidth = -1;
    private boolean hasSummaryWidth;
    private boolean statusEnable = true;
    private CharSequence myTag = "";
    private CharSequence status;

    public PreferenceZTEX(Context context, AttributeSet attrs) {
        // loadSummaryRight must run before super because the style attribute depends on it. For
        // example, an item with isSummaryRight=false gets preferenceStyleZTE, and one with true
        // gets preferenceStyleZTEX.
        this(context, attrs, loadSummaryRight(context, attrs) ? R.attr.preferenceStyleZTEX : R.attr.preferenceStyleZTE);
        initAttributes(context, attrs);
    }

    public PreferenceZTEX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    // Summary sits on the right unless the vendor property puts it at the bottom; right if the property can't be read.
    @SuppressWarnings("WeakerAccess")
    public static boolean getDefaultSummaryRight() {
        // A true property means bottom placement, so the result is its negation: a true property
        // gives false, and an absent or false property gives true.
        boolean isSummaryDefaultBottom = false;
        try {
            isSummaryDefaultBottom = SystemProperties.getBoolean("ro.vendor.feature.summary_default_botttom", false);
        } catch (Exception e) {
            Log.w(TAG, "get Properties Is Summary Right error, e", e);
            return true;
        }

        return !isSummaryDefaultBottom;
    }

    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Read after loadSummaryRight has updated the static, so it holds this item's attribute or
        // the value inherited from an earlier item.
        isSummaryRight = summaryRight;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE);
        // getString yields null for an absent attribute, which onBindView treats as an empty
        // status.
        status = typedArray.getString(R.styleable.PreferenceZTE_status);
        myTag = typedArray.getString(R.styleable.PreferenceZTE_myTag);
        typedArray.recycle();
        Log.i(TAG, "initPrefrenceStatus mStatus=" + status + ", mMyTag=" + myTag);
    }

    /**
     * This writes the shared static summaryRight and uses its current value as the default. An
     * item without the attribute inherits the previous item's choice. Each instance keeps the
     * value current when it was created.
     */
    private static boolean loadSummaryRight(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceZTE, 0, 0);
        summaryRight = a.getBoolean(R.styleable.PreferenceZTE_isSummaryRight, summaryRight);
        a.recycle();
        Log.d(TAG, "is Summary Right = " + summaryRight);
        return summaryRight;

    }

    public CharSequence getStatus() {
        return status;
    }

    /**
     * The width is kept and applied at every later bind. With a bound view it is also
     * applied at once.
     */
    public void setStatusViewWidth(int width) {
        statusWidth = width;
        hasStatusWidth = true;
        if (statusView != null) {
            // The existing params are changed in place and set again, so a new layout pass uses
            // the width.
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            params.width = width;
            statusView.setLayoutParams(params);
            Log.d(TAG, "setStatusViewWidth the width of mStatusView = " + statusView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setStatusViewWidth mStatusView = " + statusView);
            // The width kept above is applied at the next bind.
        }
    }

    /**
     * Same store-then-apply scheme as the status width; a value given before binding is applied in
     * onBindView.
     */
    public void setSummaryViewWidth(int width) {
        summaryWidth = width;
        hasSummaryWidth = true;
        if (summaryView != null) {
            ViewGroup.LayoutParams params = summaryView.getLayoutParams();
            params.width = width;
            summaryView.setLayoutParams(params);
            Log.d(TAG, "setSummaryViewWidth the width of mSummaryView = " + summaryView.getLayoutParams().width);
        } else {
            Log.i(TAG, "setSummaryViewWidth mSummaryView = " + summaryView);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        // Reapplied on every bind because the bound row may hand over a different summary view
        // than before.
        if (hasSummaryWidth) {
            setSummaryViewWidth(summaryWidth);
        }
        LinearLayout widgetView = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        // With the summary on the right, the status view is searched in the whole row rather than
        // only in the widget frame.
        if (isSummaryRight) {
            statusView = (TextView) view.findViewById(R.id.status);
        } else {
            // If the frame is missing, statusView keeps whatever the previous bind found.
            if (null != widgetView) {
                statusView = (TextView) widgetView.findViewById(R.id.status);
            } else {
                Log.w(TAG, "onBindView widgetView = " + widgetView);
            }
        }

        // statusView
        if (statusView != null) {
            CharSequence status = getStatus();
            // Text, enabled state and width are applied only when there is a status; null or empty
            // hides the view.
            if (!TextUtils.isEmpty(status)) {
                statusView.setText(status);
                statusView.setVisibility(View.VISIBLE);
                statusView.setEnabled(statusEnable);
                if (hasStatusWidth) {
                    // Any stored width, including -1, is applied here after the view has its text.
                    setStatusViewWidth(statusWidth);
                }
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            Log.w(TAG, "onBindView mStatusView = " + statusView);
        }

        // indicatorView
        if (widgetView != null) {
            indicatorView = widgetView.findViewById(R.id.indicator);
            if (indicatorView != null) {
                if (showIndicator) {
                    indicatorView.setVisibility(View.VISIBLE);
                } else {
                    indicatorView.setVisibility(View.GONE);
                }
            } else {
                Log.w(TAG, "onBindView mIndicator = " + indicatorView);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (statusView != null) {
            statusView.setEnabled(enabled);
        }
        // Stored so that a later bind restores the state on a newly found status view.
        this.statusEnable = enabled;
        Log.d(TAG, "setEnabled out. enabled = " + enabled + ", mStatusView = " + statusView);
    }

    @Override
    public void setSummary(CharSequence summary) {
        // This only ever unhides the summary; an empty summary leaves the current visibility
        // unchanged.
        if (!TextUtils.isEmpty(summary) && summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summary);
    }

    @Override
    public void setSummary(int summaryResId) {
        // The resource is resolved only to test it for emptiness; super still receives the id.
        String value = context.getString(summaryResId);
        if (value != null && value.length() > 0 && summaryView != null) {
            summaryView.setVisibility(View.VISIBLE);
        }
        super.setSummary(summaryResId);
    }
}
