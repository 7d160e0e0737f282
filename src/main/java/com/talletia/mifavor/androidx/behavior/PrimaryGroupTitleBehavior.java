/*
 * Concrete group-title behavior that supplies the scroll range for the base class and applies each
 * scroll step to a TextView. On each step it switches the line mode and text appearance at the
 * ends, and sets the size and layout params. It then shifts the view toward the start edge and
 * places it vertically so the title and the line below it stay centered in the visible bar. Page
 * roots fade the title; other titles are hidden when fully collapsed unless keepVisible is set.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.talletia.extres.R;

/**
 * Sinks the ACB group title as the app bar scrolls
 */
public class PrimaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {

    private boolean keepVisible, fadeText;

    public PrimaryGroupTitleBehavior(Context context, boolean isListItem,
                                     boolean keepVisible, boolean hasBadge, boolean isPageRoot,
                                     @NonNull String primaryText, @NonNull String secondaryText) {
        super(context, isListItem, hasBadge, isPageRoot, primaryText, secondaryText);

        this.keepVisible = keepVisible;
        // Page roots fade with the ratio instead of being hidden.
        this.fadeText = isPageRoot;
    }

    /**
     * Runs from the base constructor before keepVisible and fadeText are set, so it reads only
     * base fields. With an expanded height of 200, a status bar of 24, a sink height of 36, a
     * secondary sink height of 20 and an offsetY of 16, the range is 60 - 16 = 44.
     */
    @Override
    protected float computeScrollRange() {
        return (sinkExpandedHeight - statusBarHeight
                - sinkHeight - secondarySinkHeight)/2f - offsetY;
    }

    @Override
    protected boolean applyScrolledState(@NonNull CoordinatorLayout parent,
                                         @NonNull View primaryTextView, @NonNull View dependency,
                                         float ratio, int appBarOffset, int appBarBottom,
                                         float fontSize, int height) {

        TextView titleTextView = (TextView) primaryTextView;
        int finalWidth = titleWidth;

        // whether scroll range touch the top of AppBar or not
        if (Math.abs(appBarOffset) == appBarScrollRange) {

            titleTextView.setSingleLine();
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            finalWidth = Math.max(titleWidth - sinkOffset, 0);

        } else {
            if (titleTextView.isSingleLine()) {
                titleTextView.setSingleLine(false);
                titleTextView.setMaxLines(2);
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        if(Math.abs(appBarOffset) == appBarScrollRange) {
            titleTextView.setTextAppearance(R.style.mfvc_appbar_primary_font);
            if (textColor != 0) {
                titleTextView.setTextColor(textColor);
            }

        } else if(appBarOffset == 0) {
            titleTextView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
            if (textColor != 0) {
                titleTextView.setTextColor(textColor);
            }
        }

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) titleTextView.getLayoutParams();
        boolean invalidateHeight = false, invalidateWidth = false;
        if (lp.height != height) {
            lp.height = height;
            invalidateHeight = true;
        }

        if (lp.width != finalWidth) {
            lp.width = finalWidth;
            invalidateWidth = true;
        }

        Log.d("BS#PGroupTitleBehavior", "onCustomDependentViewChanged, height=" + lp.height + ", width=" + lp.width +
                ", widthChanged=" + invalidateWidth + ", heightChanged=" + invalidateHeight + ", fontSize=" + fontSize);

        // Set only when changed, so scroll steps with the same size skip a layout request.
        if (invalidateHeight || invalidateWidth) {
            titleTextView.setLayoutParams(lp);
        }

        boolean rtlDirection = (ViewCompat.getLayoutDirection(titleTextView) == View.LAYOUT_DIRECTION_RTL);
        titleTextView.setTranslationX(rtlDirection ? startPadding*ratio : -startPadding*ratio);

        // Pixels of the scroll range still showing: a range of 300 at a top of -100 leaves 200.
        float offsetY = appBarScrollRange + appBarOffset;

        if (Math.abs(appBarOffset) == appBarScrollRange) {
            offsetY = this.offsetY;

        } else {
            // center the title and the secondary text in the visible part of the app bar,
            // never above the collapsed offset
            offsetY = (offsetY + appBarHeight - statusBarHeight -
                    (height + secondarySinkHeight))/2f;

            // With 200 showing, a bar height of 56, a status bar of 24, a height of 30 and a
            // secondary sink height of 20, the centered offset is 91. Any result at or below the
            // collapsed offsetY is raised to it.
            if (!(offsetY > this.offsetY)) {
                offsetY = this.offsetY;
            }
        }

        // At top 0, with the bottom past collapseThreshold, the title drops a further fifth of the
        // overshoot.
        if (appBarOffset == 0 && appBarBottom > collapseThreshold) {
            float delta = (appBarBottom - collapseThreshold)*0.2f;
            primaryTextView.setTranslationY(offsetY + delta);

        } else {
            primaryTextView.setTranslationY(offsetY);
        }

        // Fully transparent below a ratio of 0.2; otherwise alpha equals the ratio.
        if (fadeText) {
            float alpha = ratio < 0.2f ? 0.0f : ratio;
            primaryTextView.setAlpha(alpha);

        } else {
            if (!keepVisible) {
                if (Math.abs(appBarOffset) == appBarScrollRange) {
                    primaryTextView.setVisibility(View.INVISIBLE);

                } else {
                    primaryTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        ViewCompat.postInvalidateOnAnimation(primaryTextView);
        return true;
    }

}
