package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AndroidX recyclerview's RecyclerView: lays out a view for every item of its adapter
 * in a line (the layout manager's orientation), binding each through the adapter, and rebinds on
 * every change the adapter reports, reusing holders of the same view type. No scrolling of its own.
 */
public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private LayoutManager layout;
    private final ItemAnimator animator = new SimpleItemAnimator() {
    };
    private final List<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.view = this;
        setOrientation(layout.orientation == LinearLayoutManager.HORIZONTAL ? HORIZONTAL : VERTICAL);
        populate();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        this.adapter = adapter;
        removeAllViews();
        holders.clear();
        if (adapter != null) adapter.views.add(this);
        populate();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public ItemAnimator getItemAnimator() {
        return animator;
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder h : holders) if (h.itemView == child) return h;
        throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void populate() {
        if (adapter == null || layout == null) return;
        Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<>();
        for (ViewHolder h : holders) pool.computeIfAbsent(h.type, t -> new ArrayDeque<>()).add(h);
        removeAllViews();
        holders.clear();
        Adapter a = adapter;
        int count = a.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = a.getItemViewType(i);
            ArrayDeque<ViewHolder> free = pool.get(type);
            ViewHolder h = free != null && !free.isEmpty() ? free.poll() : a.onCreateViewHolder(this, type);
            h.type = type;
            h.position = i;
            holders.add(h);
            a.onBindViewHolder(h, i);
            addView(h.itemView);
        }
        requestLayout();
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView v : new ArrayList<>(views)) v.populate();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int start, int count) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeRemoved(int start, int count) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1, type;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView view;
        int orientation = LinearLayoutManager.VERTICAL;
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
