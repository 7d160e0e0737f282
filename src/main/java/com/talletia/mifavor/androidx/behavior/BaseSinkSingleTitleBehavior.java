/*
 * Moves, resizes and fades or hides a single title as the AppBarLayout it depends on expands and
 * collapses. The constructor measures the title and reads dimensions and colors once in
 * initParams. onDependentViewChanged then runs on each app bar change, turning the bar's top into
 * a ratio from 0 when collapsed to 1 when expanded. From that ratio it sets the text size, the
 * view's layout height and width, its X and Y translation, and its alpha or visibility; it
 * switches line mode and text appearance only at the two ends of the range.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.utils.SinkUtils;

/**
 * Sinks a single ACB title as the AppBarLayout it depends on scrolls.
 */
public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {

    /**
     * -1 marks appBarScrollRange as not yet read from the app bar.
     */
    private int appBarScrollRange = -1, textColor3;
    private int appBarHeight = 0, statusBarHeight = 0, sinkExpandedHeight = 0;
    private int primaryFontSize = 0, sinkFontSize = 0, sinkTextColor;
    private int primaryHeight = 0, sinkHeight = 0;
    /**
     * fadeText fades the title by ratio; otherwise keepVisible decides whether the title is hidden
     * when fully collapsed.
     */
    private boolean keepVisible, fadeText;
    private float titleTravel = 0.0f, startPadding = 0.0f, baseOffsetY = 0f;
    private int collapseThreshold = -1;
    private int titleWidth = 0;
    private String titleText;

    public BaseSinkSingleTitleBehavior(@NonNull Context context,
                                       boolean isListItem, boolean keepVisible,
                                       boolean fadeText, @NonNull String titleText) {
        super(0);
        this.titleText = titleText;
        this.keepVisible = keepVisible;
        this.fadeText = fadeText;
        initParams(context, isListItem);
    }

    /**
     * Each early return leaves titleTravel at 0, which makes onDependentViewChanged return false
     * on every call.
     */
    private void initParams(Context context, boolean isListItem) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier <= 0) {
            Log.w("BS#SingleTitleBehavior", "getCommonParameters, status_bar_height not found !!!");
            return;
        }

        statusBarHeight = resources.getDimensionPixelSize(identifier);
        appBarHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        sinkExpandedHeight = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height);
        if (sinkExpandedHeight <= appBarHeight + statusBarHeight) {
            Log.w("BS#SingleTitleBehavior", "getCommonParameters, Invalid Height of App Bar !!!");
            return;
        }

        primaryFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        sinkFontSize = resources.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        if (primaryFontSize <= 0 || sinkFontSize <= 0 || sinkFontSize < primaryFontSize) {
            Log.w("BS#SingleTitleBehavior", "getCommonParameters, Invalid font size of title !!!");
            return;
        }

        primaryHeight = SinkUtils.getTextHeight(primaryFontSize);
        sinkHeight = SinkUtils.getTextHeight(sinkFontSize);
        titleWidth = SinkUtils.getTitleWidth(context);
        // The title gets two lines plus a 6 px gap when it does not fit on one line at the sink
        // size.
        if (SinkUtils.measureTextWidth(titleText, sinkFontSize) > titleWidth) {
            sinkHeight = sinkHeight*2 + 6;
        }

        // Only a list item without fading gets the list icon text padding; every other case uses
        // the extra large padding, less the expanded title padding.
        startPadding = fadeText ?
                       resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding) :
                       isListItem ?
                       resources.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding) :
                       resources.getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);

        startPadding = startPadding
                       - resources.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);

        baseOffsetY = (appBarHeight - primaryHeight)/2f;
        // Distance the title moves down between collapsed and expanded. With a bar height of 56
        // and a title height of 24, baseOffsetY is 16; with an expanded height of 200, a status
        // bar of 24 and a sink height of 36, titleTravel is 70 - 16 = 54.
        titleTravel = (sinkExpandedHeight - statusBarHeight - sinkHeight)/2f - baseOffsetY;
        textColor3 = resources.getColor(R.color.mfv_common_acb_txt);
        sinkTextColor = resources.getColor(R.color.mfv_common_acb_sink_txt);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (titleTravel <= 1f) {
            Log.w("BS#SingleTitleBehavior", "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // Re-read while 0 or less, so a bar that cannot scroll yet is checked again on the next
        // change, and the threshold with it.
        if (appBarScrollRange <= 0) {
            appBarScrollRange = appBarLayout.getTotalScrollRange();
            collapseThreshold = appBarScrollRange + appBarHeight;
        }

        boolean collapsing = appBarScrollRange > 0;
        // When the bar cannot scroll, the block below only logs the first child's measured range
        // and scroll flags; no state changes, and the ratio further down is 0.
        if (!collapsing) {
            // all children of the app bar can not scroll.
            Log.w("BS#SingleTitleBehavior", "onDependentViewChanged, all children of the app bar can not scroll !!!");
            View firstChild = appBarLayout.getChildAt(0);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) firstChild.getLayoutParams();
            int range = firstChild.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            Log.d("BS#SingleTitleBehavior", "onDependentViewChanged: range = " + range);

            int scrollFlags = params.getScrollFlags();
            if (ViewCompat.getFitsSystemWindows(firstChild)) {
                Log.d("BS#SingleTitleBehavior", "onDependentViewChanged: getFitsSystemWindows is true!!!");
            }
            if ((scrollFlags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                range -= ViewCompat.getMinimumHeight(firstChild);
                Log.d("BS#SingleTitleBehavior", "onDependentViewChanged: getMinimumHeight--" + "range = " + range);
            }
            Log.d("BS#SingleTitleBehavior", "onDependentViewChanged: mAppBarTotalScrollRange" + appBarScrollRange + ",ScrollFlags = " + scrollFlags);
        }

        // ratio is 1 when fully expanded and 0 when fully collapsed
        int appBarOffset = appBarLayout.getTop();
        // With a range of 300 and a top of -90, the ratio is 0.7.
        float ratio = collapsing ? (float) (appBarScrollRange + appBarOffset) / appBarScrollRange : 0f;
        int appBarBottom = appBarLayout.getBottom();

        TextView primaryTextView = (TextView) child;
        int calculatedWidth = titleWidth;
        // At the fully collapsed end the title is forced to one ellipsized line and narrowed by
        // sinkOffset, never below 0; a range of 0 with a top of 0 also lands here.
        if (Math.abs(appBarOffset) == appBarScrollRange) {
            primaryTextView.setSingleLine();
            primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
            calculatedWidth = Math.max(titleWidth - sinkOffset, 0);
        } else if (Math.abs(appBarOffset) < appBarScrollRange) {
            // While not fully collapsed, a title left in single line mode gets two lines back.
            if (primaryTextView.isSingleLine()) {
                primaryTextView.setSingleLine(false);
                primaryTextView.setMaxLines(2);
                primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // Appearance is switched only at the two ends, and in between only the size below changes.
        // The override color is reapplied after the appearance is set so that it wins; a value of
        // 0 means no override.
        if(Math.abs(appBarOffset) == appBarScrollRange) {
            primaryTextView.setTextAppearance(R.style.mfvc_appbar_primary_font);
            if (textColor != 0) {
                primaryTextView.setTextColor(textColor);
            }
        } else if(appBarOffset == 0) {
            primaryTextView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
            if (textColor != 0) {
                primaryTextView.setTextColor(textColor);
            }
        }

        // With font sizes 20 and 28 and a ratio of 0.7, fontSize is 25.6.
        float fontSize = primaryFontSize + (sinkFontSize - primaryFontSize)*ratio;
        primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        int height = SinkUtils.getTextHeight(fontSize);
        if (SinkUtils.measureTextWidth(titleText, fontSize) > titleWidth) {
            height = (height*2 + 6);
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) primaryTextView.getLayoutParams();
        boolean invalidateHeight = false, invalidateWidth = false;
        // Layout params are set only when the height or width changed, so a scroll step that keeps
        // both does not request a new layout.
        if (lp.height != height) {
            lp.height = height;
            invalidateHeight = true;
        }

        if (lp.width != calculatedWidth) {
            lp.width = calculatedWidth;
            invalidateWidth = true;
        }

        Log.w("BS#SingleTitleBehavior", "onDependentViewChanged, height=" + lp.height + ", width=" + lp.width +
                ", widthChanged=" + invalidateWidth + ", heightChanged=" + invalidateHeight + ", fontSize=" + fontSize);
        if (invalidateHeight || invalidateWidth) {
            primaryTextView.setLayoutParams(lp);
            primaryTextView.invalidate();
        }

        boolean rtlDirection = (ViewCompat.getLayoutDirection(primaryTextView) == View.LAYOUT_DIRECTION_RTL);
        // Shifts toward the start edge by startPadding times ratio, so the shift is 0 when
        // collapsed and mirrors in right-to-left layouts.
        primaryTextView.setTranslationX(rtlDirection ? startPadding*ratio : -startPadding*ratio);

        float offsetY = baseOffsetY + titleTravel*ratio;
        // When the bar sits at top 0 but its bottom is past collapseThreshold, the title moves
        // down a further fifth of the overshoot; a bottom of 400 and a threshold of 356 add 8.8.
        if (appBarOffset == 0 && appBarBottom > collapseThreshold) {
            float delta = (appBarBottom - collapseThreshold)*0.2f;
            primaryTextView.setTranslationY(offsetY + delta);
        } else {
            primaryTextView.setTranslationY(offsetY);
        }

        // Below a ratio of 0.2 the title is fully transparent; above it, alpha equals the ratio.
        if (fadeText){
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
        // Returning true reports that the child's position or size changed.
        return true;
    }

}
