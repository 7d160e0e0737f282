/*
 * ListView that takes part in AndroidX nested scrolling, so a scrolling parent such as a
 * coordinator layout can react to its scrolls and flings. Each NestedScrollingChild method
 * forwards to one helper, which tracks the current nested-scrolling parent and the enabled flag.
 * Because these View methods are overridden, any calls the list's own scrolling code makes to them
 * reach the helper.
 */
package cn.dradaria.cloud.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedListView extends ListView implements NestedScrollingChild {

    /**
     * Owns the nested-scrolling state. It must be assigned before setNestedScrollingEnabled is
     * called, because that override dereferences it.
     */
    private final NestedScrollingChildHelper scrollingHelper;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingHelper = new NestedScrollingChildHelper(this);
        // The helper starts disabled; without this call, startNestedScroll and the dispatch
        // methods return false.
        setNestedScrollingEnabled(true);
    }

    /**
     * Returns whether a nested-scrolling parent consumed the fling; false when scrolling is
     * disabled or no parent is attached.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // consumed and offsetInWindow are filled in by the helper, so callers subtract consumed[]
        // from their own delta afterwards.
        return scrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return scrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        scrollingHelper.stopNestedScroll();
    }
}
