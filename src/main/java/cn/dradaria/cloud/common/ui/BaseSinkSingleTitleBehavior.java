/*
 * A CoordinatorLayout behavior that animates a title TextView as the AppBarLayout it depends on
 * collapses and expands. The constructor derives pixel metrics from resources: text sizes, a
 * maximum width, the collapsed y position, and the extra x and y travel for the expanded state. On
 * each dependency change, onDependentViewChanged computes a progress from 1 (expanded, offset 0)
 * to 0 (collapsed). It interpolates text size, translation and optionally alpha, switches line
 * mode and text appearance at the ends, and resizes the view to the computed text height and
 * width. The scroll range is cached on the first change that reports a positive value.
 */
package cn.dradaria.cloud.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import cn.dradaria.cloud.common.R;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.mifavor.androidx.behavior.BaseSinkTitleBehavior;
import com.talletia.mifavor.utils.SinkUtils;

public class BaseSinkSingleTitleBehavior extends BaseSinkTitleBehavior {

    private boolean hideOnCollapse; // 为false时收起隐藏标题、展开显示标题
    private boolean useAlpha; // 展开时渐变出现，收起时渐变消失
    private int maxWidth; // 标题控件的最大宽度px
    private int maxTextSize; // 展开时标题的文字大小px
    private int minTextSize; // 收起时标题的文字大小px
    private float baseTranslationY; // 收起时标题距离Sink顶部的y像素
    private float titleRange; // 控件展开时相对收起时向下平移的像素距离
    private float translationXDistance; // 展开时相对收起时x方向的平移距离
    private int bottomThreshold; // 展开状态下AppBarLayout底部超过该值时，按差值的0.2倍继续向下平移
    /**
     * Used only to measure width against maxWidth, which decides one-line or two-line height; the
     * view's own text is not read.
     */
    private String title;

    /**
     * Stays 0 until a dependency change reports a positive range; while it is 0, the app bar is
     * treated as not collapsible.
     */
    private int totalScrollRange;
    private int topOffset;

    /**
     * Example: app bar height 56 and collapsed text height 20 give baseTranslationY 18. Expanded
     * height 200, status bar 24 and one-line expanded text height 40 then give titleRange
     * (200-24-40)/2 - 18 = 50.
     */
    protected BaseSinkSingleTitleBehavior(Context context, boolean isListItem, boolean hideOnCollapse,
                                          boolean useAlpha, String title) {
        super(0);
        this.hideOnCollapse = hideOnCollapse;
        this.useAlpha = useAlpha;
        this.title = title;
        Resources res = context.getResources();
        int statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        topOffset = res.getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        minTextSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_primary_font_size_dp);
        maxTextSize = res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_primary_font_size_dp);
        maxWidth = SinkUtils.getTitleWidth(context);
        int expandedTextHeight = SinkUtils.getTextHeight(maxTextSize);
        if (SinkUtils.measureTextWidth(title, maxTextSize) > maxWidth) {
            // A title wider than maxWidth at the expanded size gets two lines' height plus a 6 px
            // gap, so 40 becomes 86.
            expandedTextHeight += expandedTextHeight + 6;
        }
        // The x shift is a left padding minus the expanded-title padding. The list-item padding is
        // used only for list items that do not fade with alpha.
        translationXDistance = res.getDimensionPixelSize(!useAlpha && isListItem ? R.dimen.mfvc_list_ic_txt_left_padding : R.dimen.mfvc_xlarge_padding)
                - res.getDimensionPixelSize(R.dimen.mfvc_sink_expanded_title_padding);
        baseTranslationY = (topOffset - SinkUtils.getTextHeight(minTextSize)) / 2f;
        titleRange = (res.getDimensionPixelSize(R.dimen.mfvc_appbar_sink_expanded_height) - statusBarHeight - expandedTextHeight) / 2f
                - baseTranslationY;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // A titleRange of 1 px or less leaves no vertical travel, so the title is left untouched
        // and false tells the parent nothing changed.
        if (titleRange <= 1) {
            Log.w("BSSingleTitleBehavior", "onDependentViewChanged, Invalid scroll Range of page title !!!");
            return false;
        }

        AppBarLayout abl = (AppBarLayout) dependency;
        // Init the toolbar height the first time the layout is changed.
        if (totalScrollRange <= 0) {
            // Cached only once positive, and re-read on every call while it is 0. Example:
            // topOffset (the app bar height) 56 and range 300 give a threshold of 356.
            totalScrollRange = abl.getTotalScrollRange();
            //计算偏移的阈值
            bottomThreshold = topOffset + totalScrollRange;
        }
        // If the collapsing toolbar can scroll, we can take the child top and
        // be sure that it's within the right scroll range.
        boolean canCollapsed = totalScrollRange > 0;

        // This branch only logs diagnostics about the first child's flags and heights; nothing
        // computed here affects the title. Progress stays 0, so the title is laid out as
        // collapsed.
        if (!canCollapsed) {
            Log.w("BSSingleTitleBehavior", "onDependentViewChanged, all children of the app bar can not scroll !!!");
            View firstChild = abl.getChildAt(0);
            AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) firstChild.getLayoutParams();
            int range = firstChild.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            Log.d("BSSingleTitleBehavior", "onDependentViewChanged: range = " + range);
            int flags = lp.getScrollFlags();

            if (ViewCompat.getFitsSystemWindows(firstChild)) {
                Log.d("BSSingleTitleBehavior", "onDependentViewChanged: getFitsSystemWindows is true!!!");
            }
            if ((flags & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0) {
                int minHeight = ViewCompat.getMinimumHeight(firstChild);
                int scrollRange = range - minHeight;
                Log.d("BSSingleTitleBehavior", "onDependentViewChanged: getMinimumHeight--range = " + scrollRange);
            }

            Log.d("BSSingleTitleBehavior", "onDependentViewChanged: mAppBarTotalScrollRange" + totalScrollRange + ",ScrollFlags = " + flags);

        }

        //offset的范围为0到-totalScrollRange
        int abLOffset = abl.getTop();
        float progress = 0f;
        if (canCollapsed) {
            // Example: range 300 and top -150 give progress 0.5; top 0 gives 1 and top -300 gives
            // 0.
            progress = (totalScrollRange + abLOffset) / (float) totalScrollRange;
        }
        TextView titleTV = (TextView) child;

        // 设置文字最大宽度
        int childWidth = maxWidth;

        // The width shrinks by the base class's sinkOffset, never below 0. With a zero range, an
        // offset of 0 also lands in this branch, so a non-collapsible title is single-line and
        // narrowed.
        if (Math.abs(abLOffset) == totalScrollRange) {
            titleTV.setSingleLine();
            titleTV.setEllipsize(TextUtils.TruncateAt.END);
            childWidth = Math.max(maxWidth - sinkOffset, 0);
        } else if (Math.abs(abLOffset) < totalScrollRange) {
            // The switch to two lines happens only when leaving the single-line state, not on
            // every scroll frame.
            if (titleTV.isSingleLine()) {
                titleTV.setSingleLine(false);
                titleTV.setMaxLines(2);
                titleTV.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        // 根据收起/展开状态切换字体样式
        if (Math.abs(abLOffset) == totalScrollRange) {
            // 完全收起 offset = -totalScrollRange
            titleTV.setTextAppearance(R.style.mfvc_appbar_primary_font);
        } else if (abLOffset == 0) {
            // 完全展开 offset = 0
            titleTV.setTextAppearance(R.style.mfvc_appbar_sink_primary_font);
        }
        // 设置文字大小
        // 展开状态为maxTextSize，逐渐靠近收起状态置为minTextSize
        float textSize = minTextSize + progress * (maxTextSize - minTextSize);
        // Example: minTextSize 20 and maxTextSize 30 at progress 0.5 give 25 px.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // 根据设置的文字大小设置高度
        int textHeight = SinkUtils.getTextHeight(textSize);
        float textWidth = SinkUtils.measureTextWidth(title, textSize);
        // 标题超出最大宽度时按两行计算高度
        if (textWidth > maxWidth){
            textHeight += textHeight + 6;
        }

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) titleTV.getLayoutParams();
        boolean changed = false;
        // Layout params are reassigned only when height or width differ, so an unchanged frame
        // requests no new layout.
        if (lp.height != textHeight) {
            lp.height = textHeight;
            changed = true;
        }
        if (lp.width != childWidth) {
            lp.width = childWidth;
            changed = true;
        }
        if (changed) {
            titleTV.setLayoutParams(lp);
        }

        // 判断LayoutDirection是否从右向左
        boolean isLayoutRTL = (ViewCompat.getLayoutDirection(titleTV) == ViewCompat.LAYOUT_DIRECTION_RTL);
        // 展开状态X方向平移；收起时逐渐恢复原位
        float xDis = translationXDistance * progress;
        // LayoutDirection 为LTR时向坐标轴的负半轴平移
        titleTV.setTranslationX(isLayoutRTL ? xDis : xDis * (-1));

        // 展开状态Y方向与BaseY位置有titleRange距离；
        float yDis = baseTranslationY + (titleRange * progress);
        // 放大展开状态下底部拖动偏移量，这里的bottom为AppBarLayout的bottom
        int appBarBottom = abl.getBottom();
        // Only at offset 0, when the app bar is stretched past its normal bottom, the title
        // follows at a fifth of the overshoot: bottom 376 against threshold 356 adds 4 px.
        if (abLOffset == 0 && appBarBottom > bottomThreshold) {
            yDis += 0.2f * (appBarBottom - bottomThreshold);
        }
        titleTV.setTranslationY(yDis);

        //是否使用透明度变化的方式
        if (useAlpha) {
            // Below 0.2 progress the title is fully transparent; from there alpha jumps to the
            // progress value, so 0.19 gives 0 and 0.2 gives 0.2.
            titleTV.setAlpha((progress < 0.2f) ? 0 : progress);
        } else if (!hideOnCollapse) {
            if (Math.abs(abLOffset) == totalScrollRange) {
                // 使收起时TitleTV隐藏，展开时显示
                titleTV.setVisibility(View.INVISIBLE);
            } else {
                titleTV.setVisibility(View.VISIBLE);
            }
        }

        // Schedules a redraw on the next animation frame; returning true reports that the child's
        // position or size changed.
        ViewCompat.postInvalidateOnAnimation(titleTV);
        return true;
    }

}
