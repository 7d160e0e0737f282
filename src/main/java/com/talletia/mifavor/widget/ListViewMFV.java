/*
 * A ListView that, while mHasMfvFrameworkMod is true, damps vertical over-scroll to 45% of each
 * step and stops the edge glow from showing. setOverScrollMode copies the parent AbsListView's
 * private top and bottom EdgeEffect objects into local fields by reflection, and draw then calls
 * finish on them before every frame. draw therefore depends on setOverScrollMode having run with
 * the flag set; until then the fields stay null and are skipped. With the flag false, all three
 * overrides behave like the plain ListView.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

@RemoteViews.RemoteView
public class ListViewMFV extends android.widget.ListView {
    private static final String TAG = "ListViewMFV";
    private boolean mHasMfvFrameworkMod = false;
    /**
     * Scale applied to each vertical over-scroll step in overScrollBy.
     */
    private static final float SCROLL_RATIO = 0.45f;

    /**
     * Point at the same EdgeEffect objects the parent holds, so finishing them here stops the glow
     * the parent would draw.
     */
    private EdgeEffect mEdgeGlowTop;
    private EdgeEffect mEdgeGlowBottom;

    public ListViewMFV(Context context) {
        super(context);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListViewMFV();
    }

    public ListViewMFV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListViewMFV();
    }
    public ListViewMFV(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initListViewMFV();
    }

    public void initListViewMFV() {
    }

    @Override
    public void draw(Canvas canvas) {
        // finish runs before super.draw so any glow started by a pull is stopped before it can be
        // painted.
        if (mHasMfvFrameworkMod) {
            if(null != mEdgeGlowTop) {
                mEdgeGlowTop.finish();
            }
            if(null != mEdgeGlowBottom) {
                mEdgeGlowBottom.finish();
            }
        }
        super.draw(canvas);
    }
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        if(mHasMfvFrameworkMod) {
            int scrollYDelta = (int) (deltaY * SCROLL_RATIO);
            // A step whose scaled value truncates to 0 keeps its full size, so slow drags still
            // move: deltaY 2 gives 0.9, cast to 0, and 2 passes unchanged, while deltaY 20 becomes
            // 9 and -20 becomes -9.
            if(scrollYDelta != 0) {
                deltaY = scrollYDelta;
            }
        }
        return super.overScrollBy(deltaX, deltaY,
                scrollX, scrollY,
                scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // super runs first so the fields read below reflect the mode just set rather than the
        // previous one.
        super.setOverScrollMode(mode);

        if(mHasMfvFrameworkMod) {
            try {
                Field field = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                field.setAccessible(true);
                mEdgeGlowTop = (EdgeEffect) field.get(this);
                field = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                field.setAccessible(true);
                mEdgeGlowBottom = (EdgeEffect) field.get(this);
            } catch (Exception e) {
                Log.e(TAG, "setOverScrollMode e = " + e);
            }
        }
    }
}
