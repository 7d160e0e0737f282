/*
 * Drives a collapsing page title from the scroll position of an AppBarLayout inside a
 * CoordinatorLayout. Each time the app bar moves, onDependentViewChanged turns its top offset into
 * a progress value between the collapsed and expanded states. That value sets the title TextView's
 * text size, width, height and translation, and either its alpha or its visibility. The total
 * scroll range is read from the app bar and cached together with the collapse threshold, so later
 * calls reuse it. translationYRange must exceed 1, or every call returns false and leaves the
 * title untouched.
 */
package com.braranor.backup;

import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.braranor.backupcommon.R;
import com.talletia.mifavor.androidx.behavior.BaseSinkTitleBehavior;
import com.talletia.mifavor.utils.SinkUtils;

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {
    private static final String TAG = "BSSingleTitleBehavior";
    /**
     * App bar bottom at which it is expanded with no stretch: the cached scroll range plus
     * extraScrollOffset. A bottom past it counts as over-stretch.
     */
    private int collapseBottomOffset;
    private float baseTranslationY;
    private float translationYRange;
    private float translationXRange;
    private int minTextSize;
    private int maxTextSize;
    private int maxWidth;
    /**
     * Cached from the app bar on the first call, and re-read only while it is at or below zero. It
     * stays zero while no app bar child can scroll, which pins progress at 0.
     */
    private int appBarTotalScrollRange;
    private String titleText;
    /**
     * When true, the non-fading mode leaves the title's visibility as it is.
     */
    private boolean visibilityLocked;
    private int extraScrollOffset;
    private boolean fadeEnabled;

    // Resizes, moves and fades the title view as the app bar scrolls.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A Y range of 1 px or less cannot drive the animation, so the change is reported as not
        // handled and nothing moves.
        if (translationYRange <= 1) {
            Log.w(TAG, "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }
        boolean nestedScrollEnable = true;
        final AppBarLayout appBarLayout = (AppBarLayout) dependency;
        if (appBarTotalScrollRange <= 0) {
            appBarTotalScrollRange = appBarLayout.getTotalScrollRange();
            collapseBottomOffset = appBarTotalScrollRange + extraScrollOffset;
        }
        if (appBarTotalScrollRange > 0) {
            nestedScrollEnable = true;
        } else {
            nestedScrollEnable = false;
        }
        // This branch only logs diagnostics: the first child's height, margins and flags, with no
        // state changed. It expects the app bar to have at least one child, and the title then
        // stays at the progress-0 end of every interpolation.
        if (!nestedScrollEnable) {
            Log.w(TAG, "onDependentViewChanged, all children of the app bar can not scroll !!!");
            final View firstChild = appBarLayout.getChildAt(0);
            final AppBarLayout.LayoutParams childLp = ((AppBarLayout.LayoutParams) firstChild.getLayoutParams());
            int range = firstChild.getMeasuredHeight() + childLp.topMargin + childLp.bottomMargin;
            Log.d(TAG, "onDependentViewChanged: range = " + range);
            final int scrollFlags = childLp.getScrollFlags();

            final boolean fitsSystemWindows = ViewCompat.getFitsSystemWindows(firstChild);
            if (fitsSystemWindows) {
                Log.d(TAG, "onDependentViewChanged: getFitsSystemWindows is true!!!");
            }
            if ((scrollFlags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                int minimumHeight = ViewCompat.getMinimumHeight(firstChild);
                Log.d(TAG, "onDependentViewChanged: getMinimumHeight--range = " + (range - minimumHeight));
            }
            Log.d(TAG, "onDependentViewChanged: mAppBarTotalScrollRange" + appBarTotalScrollRange + ",ScrollFlags = " + scrollFlags);
        }
        float scrollPercentage = 0;
        int verticalOffset = appBarLayout.getTop();
        if (nestedScrollEnable) {
            // Progress runs from 1 when expanded (top 0) to 0 when fully collapsed. For example,
            // with a range of 200 and top -50, (200 - 50) / 200 = 0.75.
            scrollPercentage = (float) (appBarTotalScrollRange + verticalOffset) / (float) appBarTotalScrollRange;
        }
        TextView titleView = (TextView) child;
        boolean isResizeTitleView = false;
        int titleViewWidth = maxWidth;
        // When fully collapsed, the title shows one ellipsized line and its width shrinks by the
        // inherited sinkOffset, but not below 0. Every other offset keeps maxWidth.
        if (Math.abs(verticalOffset) == appBarTotalScrollRange) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            isResizeTitleView = true;
            titleViewWidth = Math.max(maxWidth - this.sinkOffset, 0);
        } else if (Math.abs(verticalOffset) < (appBarTotalScrollRange) && titleView.isSingleLine()) {
            isResizeTitleView = true;
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The text appearance is swapped only at the two ends. It is applied before setTextSize,
        // so the interpolated size below wins over any size in the style.
        if (Math.abs(verticalOffset) == appBarTotalScrollRange) {
            titleView.setTextAppearance(R.style.mfvc_appbar_primary_font);
        } else if (verticalOffset == 0) {
            titleView.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
        }
        // Sizes are in pixels. For example, sizes 16 to 24 at 0.75 give 16 + 0.75 * 8 = 22 px.
        float titleViewTextSize = minTextSize + scrollPercentage * (maxTextSize - minTextSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleViewTextSize);
        int titleViewHeight = SinkUtils.getLineHeight(titleViewTextSize);
        float calcWidth = SinkUtils.measureTextWidth(titleText, titleViewTextSize);
        // Text wider than maxWidth gets room for two lines plus 6 px, so a 30 px line height
        // becomes 66.
        if (calcWidth > maxWidth) {
            titleViewHeight = titleViewHeight * 2 + 6;
        }

        ViewGroup.MarginLayoutParams lp = ((CoordinatorLayout.LayoutParams) titleView.getLayoutParams());
        boolean resizeHeight = false;
        // Layout params are written back only when a dimension really changes, so scroll steps
        // with no size change avoid a layout pass.
        if (lp.height != titleViewHeight) {
            isResizeTitleView = true;
            resizeHeight = true;
            lp.height = titleViewHeight;
        }
        boolean resizeWidth = false;
        if (lp.width != titleViewWidth) {
            isResizeTitleView = true;
            resizeWidth = true;
            lp.width = titleViewWidth;
        }
        if (isResizeTitleView) {
            // request layout when titleView' size changes
            if (resizeHeight || resizeWidth) {
                titleView.setLayoutParams(lp);
            }
        }

        // move the title along with the scroll progress
        final boolean isRtl = ViewCompat.getLayoutDirection(titleView) == ViewCompat.LAYOUT_DIRECTION_RTL;
        float titleViewTransX = scrollPercentage * translationXRange;
        // The title shifts left in LTR and right in RTL, by progress times translationXRange.
        titleView.setTranslationX(isRtl ? titleViewTransX : -titleViewTransX);
        float titleViewTransY = scrollPercentage * translationYRange + baseTranslationY;
        int bottom = appBarLayout.getBottom();
        // With collapseBottomOffset 240 and bottom 260, the title drops a further 20 * 0.2 = 4 px.
        if (verticalOffset == 0 && bottom > collapseBottomOffset) {
            // follow an over-stretched app bar at a damped rate
            titleView.setTranslationY(titleViewTransY + (bottom - collapseBottomOffset) * 0.2F);
        } else {
            titleView.setTranslationY(titleViewTransY);
        }
        if (fadeEnabled) {
            // Below 20% progress the title is fully transparent. Above that, alpha equals
            // progress, so 0.5 gives half opacity.
            if (scrollPercentage < 0.2F) {
                titleView.setAlpha(0.0F);
            } else {
                titleView.setAlpha(scrollPercentage);
            }
        } else {
            if (!visibilityLocked) {
                // The title is hidden only when fully collapsed and shown at any other offset.
                if (Math.abs(verticalOffset) == appBarTotalScrollRange) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }
        ViewCompat.postInvalidateOnAnimation(titleView);
        return true;
    }

    /**
     * Passes 0 to the superclass constructor. Being protected, it can only be called from
     * subclasses or this package.
     */
    protected BaseSinkSingleTitleBehavior() {
        super(0);
    }
}
