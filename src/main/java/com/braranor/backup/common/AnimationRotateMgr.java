package com.braranor.backup.common;

import android.view.animation.Animation;

/**
 * The one spinning status icon of the progress list.
 */
public class AnimationRotateMgr {
    private static final AnimationRotateMgr INSTANCE = new AnimationRotateMgr();
    private Animation animation;

    public static AnimationRotateMgr getInstance() {
        return INSTANCE;
    }

    public boolean isAnimating() {
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    public void stopRotate() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }
}
