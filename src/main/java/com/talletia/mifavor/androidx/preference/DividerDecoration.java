/*
 * Draws preference dividers in a RecyclerView. shouldDrawDividerBelow makes the decision for each
 * child, and getItemOffsets and onDraw both use it, so the space reserved below an item and the
 * divider drawn into that space stay in step. getDividerStart moves the divider's leading edge to
 * clear a visible icon. Nothing is drawn while dividerDrawable is null, but the offsets are still
 * reserved.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.extres.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private boolean allowDividerBelow;
    private Drawable dividerDrawable;
    private int dividerHeight;
    private int dividerInset;
    private int iconInset;

    /**
     * A divider is drawn only if this holder allows one below it and the next attached child
     * allows one above it. For the last attached child, the allowDividerBelow field decides
     * instead. Holders that are not PreferenceViewHolder never get a divider. Neighbours are found
     * by child index among the attached views, not by adapter position.
     */
    private boolean shouldDrawDividerBelow(View view, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        boolean dividerAllowedBelow = (holder instanceof PreferenceViewHolder) &&
                ((PreferenceViewHolder) holder).isDividerAllowedBelow();

        if (!dividerAllowedBelow) {
            return false;
        }

        boolean nextAllowed = allowDividerBelow;
        int index = parent.indexOfChild(view);
        if (index < parent.getChildCount() - 1) {
            holder = parent.getChildViewHolder(parent.getChildAt(index + 1));
            nextAllowed = (holder instanceof PreferenceViewHolder) &&
                    ((PreferenceViewHolder) holder).isDividerAllowedAbove();
        }

        return nextAllowed;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (shouldDrawDividerBelow(view, parent)) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (dividerDrawable == null) {
            return;
        }
        final int childCount = parent.getChildCount();
        final int width = parent.getWidth();
        for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++) {
            View view = parent.getChildAt(childViewIndex);
            if (shouldDrawDividerBelow(view, parent)) {
                // The divider sits directly under the child's current Y, so it follows the item as
                // it moves. It spans from the icon-aware start to the parent width minus
                // dividerInset.
                int top = (int) view.getY() + view.getHeight();
                dividerDrawable.setBounds(getDividerStart(view), top,
                        width - dividerInset,
                        top + dividerHeight);
                dividerDrawable.draw(c);
            }
        }
    }

    /**
     * The start defaults to dividerInset. With a visible icon that holds a drawable, the start
     * becomes the standard avatar padding. It becomes iconInset+dividerInset when iconInset is
     * positive. Otherwise it becomes the small-icon padding when the drawable's minimum width or
     * the view's max width is below the padding left after removing both insets. For example,
     * padding 72 and inset 16 leave 40, so a 24 px minimum width falls back to the small-icon
     * padding.
     */
    public int getDividerStart(View view) {
        ImageView iconView = view.findViewById(android.R.id.icon);
        Resources res = view.getContext().getResources();
        // 如果有可见图标，则分割线的起始距离根据图标大小计算
        int start = dividerInset;
        if (iconView != null) {
            if (iconView.getVisibility() != View.GONE && iconView.getDrawable() != null) {
                // 从资源中拿到标准的设定值
                int standardIconPadding = res.getDimensionPixelSize(R.dimen.mfvc_list_avatar_txt_left_padding);
                start = standardIconPadding;
                // 标准padding值去掉两侧inset以后的值
                int drawableInternalPadding = standardIconPadding - dividerInset * 2;
                // 图标的最小宽度和最大宽度都不小于该值时，使用标准的起始距离
                boolean isMinimumWidthEnough = iconView.getDrawable().getMinimumWidth() >= drawableInternalPadding;
                boolean isDrawableWidthEnough = isMinimumWidthEnough & iconView.getMaxWidth() >= drawableInternalPadding;
                if (iconInset > 0) {
                    start = iconInset + dividerInset;
                } else if (!isDrawableWidthEnough) {
                    // 图标较小时使用小图标对应的起始距离
                    start = res.getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
                }
            }
        }
        return start;
    }
}
