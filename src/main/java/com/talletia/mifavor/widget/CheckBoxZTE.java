/*
 * A CheckBox whose setVisibilityEx plays a show or hide animation instead of changing visibility,
 * unless Utils reports animations are disabled. The two animations are static, so they are loaded
 * once from the first context that builds an instance and then shared by every instance.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.talletia.extres.R;

public class CheckBoxZTE extends CheckBox {
    /**
     * Shared by all instances; stays null until the first constructor runs initAnimations.
     */
    @Nullable
    private static Animation animationOn;
    @Nullable
    private static Animation animationOff;

    public CheckBoxZTE(Context context) {
        super(context);
        initAnimations(context);
    }

    /**
     * The null checks make loading happen once per process, while the scroll bar settings apply to
     * every instance.
     */
    private void initAnimations(Context context) {
        if (animationOn == null) {
            animationOn = AnimationUtils.loadAnimation(context,
                    R.anim.anim_checkbox_to_on);
            // Fill-after keeps the view in its end state once the animation stops instead of
            // snapping back.
            animationOn.setFillAfter(true);
        }
        if (animationOff == null) {
            animationOff = AnimationUtils.loadAnimation(context,
                    R.anim.anim_checkbox_to_off);
            animationOff.setFillAfter(true);
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public CheckBoxZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public CheckBoxZTE(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations(context);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 动效
     */
    public void setVisibilityEx(int visibilityStart) {
        // When animations run, visibility itself is never changed; only the animation's end state
        // shows the change. For example, passing View.GONE with animations on leaves the view laid
        // out.
        if (!Utils.isAnimationDisabled()) {
            if (visibilityStart == View.VISIBLE) {
                if (animationOn != null) {
                    // Cancelling first makes startAnimation replay from the beginning even if the
                    // shared animation was mid-run.
                    animationOn.cancel();
                    startAnimation(animationOn);
                }
            } else {
                if (animationOff != null) {
                    animationOff.cancel();
                    startAnimation(animationOff);
                }
            }
        } else {
            super.setVisibility(visibilityStart);
        }
    }


}
