package androidx.recyclerview.widget;

/** Stand-in for AndroidX recyclerview's SimpleItemAnimator: items change without animation here. */
public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    private boolean supportsChangeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}
