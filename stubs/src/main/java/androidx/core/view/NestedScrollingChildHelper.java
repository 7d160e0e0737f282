package androidx.core.view;

import android.view.View;
import android.view.ViewParent;

/**
 * Stand-in for AndroidX core's NestedScrollingChildHelper: finds the ancestor that accepts a
 * nested scroll and hands the child's scrolls and flings to it through the platform ViewParent.
 */
public class NestedScrollingChildHelper {
    private final View view;
    private ViewParent parent;
    private boolean enabled;
    private final int[] loc = new int[2];

    public NestedScrollingChildHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        if (this.enabled && !enabled) stopNestedScroll();
        this.enabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return enabled;
    }

    public boolean hasNestedScrollingParent() {
        return parent != null;
    }

    public boolean startNestedScroll(int axes) {
        if (parent != null) return true;
        if (!enabled) return false;
        View child = view;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p.onStartNestedScroll(child, view, axes)) {
                parent = p;
                p.onNestedScrollAccepted(child, view, axes);
                return true;
            }
            if (p instanceof View) child = (View) p;
        }
        return false;
    }

    public void stopNestedScroll() {
        if (parent != null) {
            parent.onStopNestedScroll(view);
            parent = null;
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        if (!enabled || parent == null || (dxConsumed | dyConsumed | dxUnconsumed | dyUnconsumed) == 0) {
            if (offsetInWindow != null) offsetInWindow[0] = offsetInWindow[1] = 0;
            return false;
        }
        view.getLocationInWindow(loc);
        int x = loc[0], y = loc[1];
        parent.onNestedScroll(view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        offset(offsetInWindow, x, y);
        return true;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        if (!enabled || parent == null || (dx | dy) == 0) {
            if (offsetInWindow != null) offsetInWindow[0] = offsetInWindow[1] = 0;
            return false;
        }
        view.getLocationInWindow(loc);
        int x = loc[0], y = loc[1];
        if (consumed == null) consumed = new int[2];
        consumed[0] = consumed[1] = 0;
        parent.onNestedPreScroll(view, dx, dy, consumed);
        offset(offsetInWindow, x, y);
        return consumed[0] != 0 || consumed[1] != 0;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return enabled && parent != null && parent.onNestedFling(view, velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return enabled && parent != null && parent.onNestedPreFling(view, velocityX, velocityY);
    }

    private void offset(int[] offsetInWindow, int x, int y) {
        if (offsetInWindow == null) return;
        view.getLocationInWindow(loc);
        offsetInWindow[0] = loc[0] - x;
        offsetInWindow[1] = loc[1] - y;
    }
}
