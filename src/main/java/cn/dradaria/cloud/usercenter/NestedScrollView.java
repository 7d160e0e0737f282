/*
 * ScrollView that takes part in nested scrolling as a child. Every NestedScrollingChild method is
 * forwarded to a NestedScrollingChildHelper, and nested scrolling is switched on at construction.
 */
package cn.dradaria.cloud.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedScrollView extends ScrollView implements NestedScrollingChild{

    /**
     * Holds this view's nested scrolling state, such as the enabled flag and the current nested
     * parent.
     */
    private final NestedScrollingChildHelper childHelper;
    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.childHelper = new NestedScrollingChildHelper(this);
        // This call goes to the override below, which forwards to childHelper, so the helper must
        // already be assigned at this point.
        this.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // Each dispatch method returns the helper's result, which reports whether a nested parent
        // consumed the fling or scroll.
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Looks for an ancestor that accepts nested scrolling on the given axes. stopNestedScroll
        // ends that session.
        return this.childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll();
    }
}
