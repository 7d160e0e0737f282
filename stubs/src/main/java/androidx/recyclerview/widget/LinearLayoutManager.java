package androidx.recyclerview.widget;

import android.content.Context;

/** Stand-in for AndroidX recyclerview's LinearLayoutManager: sets its RecyclerView's orientation. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (view != null) view.setLayoutManager(this);
    }
}
