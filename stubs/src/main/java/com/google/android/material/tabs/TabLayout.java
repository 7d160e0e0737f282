package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Material's TabLayout: a row of tabs, one selected; a tap selects a tab and
 * the listeners hear it. The first tab added is selected. The callers use the library's short
 * member names.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public interface OnTabSelectedListener {
        /** onTabSelected */
        void c(Tab tab);

        /** onTabReselected */
        void a(Tab tab);

        /** onTabUnselected */
        void b(Tab tab);
    }

    public class Tab {
        final TextView view = new TextView(getContext());
        private Object tag;

        Tab() {
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> select(this));
        }

        /** setText */
        public Tab s(CharSequence text) {
            view.setText(text);
            return this;
        }

        /** setTag */
        public Tab r(Object tag) {
            this.tag = tag;
            return this;
        }

        /** getTag */
        public Object h() {
            return tag;
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** newTab */
    public Tab v() {
        return new Tab();
    }

    /** addTab */
    public void b(Tab tab) {
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected == null) select(tab);
    }

    /** removeAllTabs */
    public void y() {
        tabs.clear();
        removeAllViews();
        selected = null;
    }

    private void select(Tab tab) {
        Tab old = selected;
        selected = tab;
        for (Tab t : tabs) t.view.setSelected(t == tab);
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old == tab) {
                l.a(tab);
            } else {
                if (old != null) l.b(old);
                l.c(tab);
            }
        }
    }
}
