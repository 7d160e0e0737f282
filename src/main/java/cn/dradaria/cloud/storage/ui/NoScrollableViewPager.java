/*
 * Wraps a ViewPager with a switch that, when off, makes it ignore every touch, so the user cannot
 * swipe between pages; setScroll flips the switch.
 */
package cn.dradaria.cloud.storage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talletia.mifavor.androidx.widget.ViewPager;

public class NoScrollableViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves normally until setScroll(false) is called.
     */
    private boolean scrollable = true;

    public NoScrollableViewPager(Context context) {
        super(context);
    }

    public NoScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Not intercepting leaves the touch to the child views instead of the pager.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setScroll(boolean enable) {
        scrollable = enable;
    }
}
