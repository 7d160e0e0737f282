/*
 * Base for a title that grows, moves and shifts as the AppBarLayout it depends on expands and
 * collapses, where the title has a second line of text beneath it. The constructor reads
 * dimensions, font sizes and colors once in initParams and measures both texts, calling
 * computeScrollRange last. On each app bar change, onDependentViewChanged turns the bar's top into
 * a ratio, interpolates the font size and line height from it, and passes them to
 * applyScrolledState, which subclasses implement.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * Sinks the ACB title as the AppBarLayout it depends on scrolls.
 *   A primary text view takes this title, a secondary text view sits below it.
 */
public abstract class BaseSinkGroupTitleBehavior extends BaseSinkTitleBehavior {

    /**
     * appBarScrollRange and collapseThreshold start at -1 and are filled from the app bar on the
     * first change.
     */
    protected int appBarScrollRange = -1, textColor2;
    protected int appBarHeight = 0, statusBarHeight = 0, sinkExpandedHeight = 0;
    protected int primaryFontSize = 0, sinkFontSize = 0, sinkTextColor;
    protected int primaryHeight = 0, sinkHeight = 0, secondaryHeight = 0, secondarySinkHeight = 0;
    protected float titleScrollRange = 0.0f, startPadding = 0.0f, offsetY = 0f, sinkOffsetY = 0f;
    protected int collapseThreshold = -1;
    protected int titleWidth = 0, maxWidth = 0;
    protected String primaryText, secondaryText;

    public BaseSinkGroupTitleBehavior(@NonNull Context context,
                                      boolean isListItem, boolean hasBadge, boolean isPageRoot,
                                      @NonNull String primaryText, @NonNull String secondaryText) {
        super(0);

        this.primaryText = primaryText;
        this.secondaryText = secondaryText;

        initParams(context, isListItem, hasBadge, isPageRoot);
    }

    /**
     * Each early return leaves the remaining fields at 0, so titleScrollRange stays 0 and
     * onDependentViewChanged refuses to run.
     */
    private void initParams(Context context, boolean isListItem, boolean hasBadge, boolean isPageRoot) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier <= 0) {
            Log.w("BS#BGroupTitleBehavior", "getCommonParameters, status_bar_height not found !!!");
            return;
        }

        statusBarHeight = resources.getDimensionPixelSize(identifier);
        appBarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        sinkExpandedHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        // The expanded bar must be taller than the collapsed bar plus the status bar, or there is
        // no room to move the title.
        if (sinkExpandedHeight <= appBarHeight + statusBarHeight) {
            Log.w("BS#BGroupTitleBehavior", "getCommonParameters, Invalid Height of App Bar !!!");
            return;
        }

        primaryFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        sinkFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        // the secondary text uses the secondary font02 size
        int secondary02FontSize = resources.getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        if (primaryFontSize <= 0 || sinkFontSize <= 0 || sinkFontSize < primaryFontSize
                || secondary02FontSize <= 0) {
            Log.w("BS#BGroupTitleBehavior", "getCommonParameters, Invalid font size of title !!!");
            return;
        }

        primaryHeight = SinkUtils.getTextHeight(primaryFontSize);
        sinkHeight = SinkUtils.getTextHeight(sinkFontSize);
        maxWidth = titleWidth = SinkUtils.getTitleWidth(context);
        // A title too wide for one line at the sink size is given two lines plus a 6 px gap; with
        // a text height of 40, this is 86.
        if (SinkUtils.measureTextWidth(primaryText, sinkFontSize) > titleWidth) {
            sinkHeight = sinkHeight*2 + 6;
        }

        secondaryHeight = SinkUtils.getTextHeight(secondary02FontSize);
        secondarySinkHeight = secondaryHeight;
        if (SinkUtils.measureTextWidth(secondaryText, secondary02FontSize) > maxWidth) {
            secondarySinkHeight = secondarySinkHeight*2 + 6;
        }

        // Page roots and plain titles both use the extra large padding; only a list item that is
        // not a page root uses the list icon text padding. The expanded title padding is then
        // taken off.
        startPadding = isPageRoot ?
                       resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding) :
                       isListItem ?
                       resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding) :
                       resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);

        startPadding = startPadding
                       - resources.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);

        // offsetY centers the collapsed title in the bar, and with a badge the secondary line
        // shares the space. With a bar height of 56, a title height of 24 and a secondary height
        // of 16, this is 16 without a badge and 8 with one.
        offsetY = isPageRoot ? (appBarHeight - primaryHeight) / 2f :
                  hasBadge ? (appBarHeight - primaryHeight - secondaryHeight) / 2f :
                  (appBarHeight - primaryHeight) / 2f;

        sinkOffsetY = (appBarHeight + primaryHeight - secondaryHeight) / 2f;
        // Runs after every field it may need is set; because it is called from the constructor,
        // implementations run before their own class's fields are assigned.
        titleScrollRange = computeScrollRange();

        textColor2 = resources.getColor(R.color.mfv_common_acb_txt);
        sinkTextColor = resources.getColor(R.color.mfv_common_acb_sink_txt);
    }

    /**
     * Calculate the scroll range of group title
     */
    protected abstract float computeScrollRange();

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (titleScrollRange <= 1f) {
            Log.w("BS#BGroupTitleBehavior", "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // The range is read once; if it is 0, it is never read again and every later call takes
        // the collapsed branch.
        if (appBarScrollRange < 0) {
            appBarScrollRange = appBarLayout.getTotalScrollRange();
            if (collapseThreshold < 0) {
                collapseThreshold = appBarScrollRange + appBarHeight;
            }
        }

        if (appBarScrollRange > 0) {
            // ratio is 1 when fully expanded and 0 when fully collapsed
            int appBarOffset = appBarLayout.getTop();
            // With a range of 300 and a top of -150, ratio is 0.5; with font sizes 20 and 28, the
            // font is then 24.
            float ratio = (float) (appBarScrollRange + appBarOffset) / appBarScrollRange;

            int appBarBottom = appBarLayout.getBottom();
            float fontSize = primaryFontSize + (sinkFontSize - primaryFontSize)*ratio;
            int height = SinkUtils.getTextHeight(fontSize);
            if (SinkUtils.measureTextWidth(primaryText, fontSize) > titleWidth) {
                height = (height*2 + 6);
            }
            return applyScrolledState(parent, child, dependency,
                    ratio, appBarOffset, appBarBottom, fontSize, height);

        } else {
            // With nothing to scroll, the title is drawn at the collapsed size with ratio 0.
            return applyScrolledState(parent, child, dependency,
                    0, 0, 0, primaryFontSize, primaryHeight);
        }
    }

    /**
     * Apply scrolled state into ACB title
     */
    protected abstract boolean applyScrolledState(@NonNull CoordinatorLayout parent,
                                                  @NonNull View primaryTextView,
                                                  @NonNull View dependency,
                                                  float ratio, int appBarOffset, int appBarBottom,
                                                  float fontSize, int height);
}
