/*
 * Base for the title behaviors: any AppBarLayout sibling becomes the dependency, so
 * CoordinatorLayout calls onDependentViewChanged as it moves. It holds sinkOffset, by which
 * subclasses narrow the collapsed title, and textColor, which they apply only when nonzero.
 */
package com.talletia.mifavor.androidx.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public abstract class BaseSinkTitleBehavior extends CoordinatorLayout.Behavior<View> {

    protected int sinkOffset, textColor = 0;

    public BaseSinkTitleBehavior(int sinkOffset) {
        super();
        this.sinkOffset = sinkOffset;
    }

    public void setSinkOffset(int sinkOffset) {
        this.sinkOffset = sinkOffset;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

}
