/*
 * Positions the secondary title TextView under a CoordinatorLayout as the first-level header
 * expands and collapses. The constructor passes its flags to the base behavior and keeps its own
 * copies of visibleByDefault and hiddenWhenCollapsed for the fade decision. computeScrollRange
 * derives a travel distance from sink heights held by BaseSinkGroupTitleBehavior.
 * applyScrolledState then sets, in this order, the line mode and size, the horizontal shift, the
 * vertical position and the visibility, all from the progress and offsets it is given.
 */
package com.talletia.mifavor.androidx.behavior;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * 二级头部TextView的View Behavior，随一级头部展开/收起调整TextView的宽高、位移和透明度。
 */
public class SecondaryGroupTitleBehavior extends BaseSinkGroupTitleBehavior {

    /**
     * 为true且 {@link #hiddenWhenCollapsed} 为false时，TextView始终可见
     */
    private boolean visibleByDefault;

    /**
     * 为true时，TextView随展开进度渐显
     */
    private boolean hiddenWhenCollapsed;

    public SecondaryGroupTitleBehavior(Context context, boolean isList, boolean visibleByDefault,
                                          boolean hiddenWhenCollapsed,
                                          @NonNull String title, @NonNull String subTitle) {
        super(context, isList, visibleByDefault, hiddenWhenCollapsed, title, subTitle);
        this.visibleByDefault = visibleByDefault;
        this.hiddenWhenCollapsed = hiddenWhenCollapsed;
    }

    /**
     * The float cast on the first operand makes the halving exact. For example, sinkExpandedHeight
     * 300, statusBarHeight 60, sinkHeight 200, secondarySinkHeight 100 and sinkOffsetY 20 give
     * (300-60+200-100)/2-20 = 150.
     */
    @Override
    protected float computeScrollRange() {
        // 高度差取一半，再减去Y方向偏移
        return ((float) sinkExpandedHeight - statusBarHeight + sinkHeight - secondarySinkHeight) / 2 - sinkOffsetY;
    }

    /**
     * The collapsed state is detected only when the absolute offset equals appBarScrollRange
     * exactly. Any other offset, including one just short of it, takes the expanded branch with
     * two lines and the full width. The method always returns true.
     */
    @Override
    protected boolean applyScrolledState(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency, float progress, int verticalOffset, int verticalMinOffset, float scrollRange, int dependentHeight) {
        final TextView titleView = (TextView) child;
        int maxWidth = this.maxWidth;
        int height = this.secondarySinkHeight;

        // 完全折叠时单行显示，缩短宽度并使用折叠后的高度
        if (Math.abs(verticalOffset) == appBarScrollRange) {
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            // The width shrinks by sinkOffset and is clamped at zero. For example, maxWidth 800
            // and sinkOffset 120 give 680, while a sinkOffset of 900 gives 0.
            int distance = (Math.max(maxWidth - sinkOffset, 0));
            maxWidth = distance;
            height = secondaryHeight;
        } else {
            // 未完全折叠时最多显示两行
            if (titleView.isSingleLine()) {
                titleView.setSingleLine(false);
                titleView.setMaxLines(2);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        // 1.更新二级布局TextView的宽高，仅在变化时重新设置LayoutParams
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) titleView.getLayoutParams();
        boolean heightChanged = false;
        if (params.height != height) {
            params.height = height;
            heightChanged = true;
        }
        boolean widthChanged = false;
        if (params.width != maxWidth) {
            params.width = maxWidth;
            widthChanged = true;
        }
        Log.d("BS#SGroupTitleBehavior", "onCustomDependentViewChanged, height="+params.height+", width="+params.width+", widthChanged="+widthChanged+", heightChanged="+heightChanged);
        // setLayoutParams requests a new layout, so it runs only when the height or width actually
        // differs.
        if (widthChanged || heightChanged) {
            titleView.setLayoutParams(params);
        }

        boolean isRtl = (ViewCompat.getLayoutDirection(titleView) == ViewCompat.LAYOUT_DIRECTION_RTL);
        float startPadding = this.startPadding * progress;
        // 2.按展开进度水平位移，RTL时方向相反
        titleView.setTranslationX(isRtl ? startPadding : -startPadding);
        // 3.改变Y坐标：完全折叠时取sinkOffsetY，否则取居中位置，且不小于sinkOffsetY
        float y = Math.abs(verticalOffset) == appBarScrollRange ?
                sinkOffsetY : (verticalOffset + appBarScrollRange + appBarHeight - statusBarHeight + (dependentHeight - secondarySinkHeight)) / 2f;
        // The clamp keeps the title from rising above sinkOffsetY. For example, offset -100, range
        // 300, appBarHeight 500, status bar 60, dependentHeight 200 and secondarySinkHeight 100
        // give (-100+300+500-60+100)/2 = 370.
        y = y > sinkOffsetY ? y : sinkOffsetY;
        // 4.在顶部继续下拉时，按超出部分的0.2倍额外下移
        if (verticalOffset == 0 && verticalMinOffset > collapseThreshold) {
            // For example, verticalMinOffset 150 with collapseThreshold 100 adds 10 px below y.
            titleView.setTranslationY(y + (verticalMinOffset - collapseThreshold) * 0.2f);
        } else {
            titleView.setTranslationY(y);
        }
        if (hiddenWhenCollapsed || !visibleByDefault) {
            if (progress < 0.5f) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                // 动画过程alpha:从0~1根据range：0.5~1计算
                float mLeftAlpha = (progress - 0.5f) * 2;
                titleView.setAlpha(mLeftAlpha);
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        ViewCompat.postInvalidateOnAnimation(titleView);

        return true;
    }
}
