/*
 * Base RecyclerView adapter that flattens a list of Units, each a group plus children, into
 * adapter positions: a folded unit takes one row, an unfolded one takes 1 + children.size() rows.
 * getItem, getItemViewType and getUnitAt each walk units from the start to map a position, so each
 * lookup is linear in the number of units. Subclasses bind rows through bindItem and fold a group
 * through toggleGroup, which resets cachedCount before notifying the change. Group rows use view
 * type 0 and child rows view type 1.
 */
package com.talletia.cloud.backup.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseFoldableAdapter<K, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Unit<K, V>> units;
    private Context context;
    private int groupLayoutRes;
    private int childLayoutRes;

    /**
     * Zero means stale and getItemCount recomputes it; a real total of 0 also reads as stale, so
     * an empty adapter recounts on every call.
     */
    private int cachedCount = 0;
    private OnItemClickLitener itemClickListener;

    public BaseFoldableAdapter(Context context, int groupLayoutRes, int childLayoutRes, List<Unit<K, V>> units) {
        this.context = context;
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        // A null list becomes an empty one, so the loops below never see null.
        if (units == null) {
            units = new ArrayList<>();
        }
        this.units = units;
    }

    /**
     * index holds the last flat position used so far, starting at -1. E.g. A folded, then B
     * unfolded with 3 children: A is 0, B is 1, its children are 2..4; position 3 gives index 4
     * after adding the children, then p = 3 - 1 - (4 - 3) = 1, B's second child. Returns null past
     * the end.
     */
    public Object getItem(int position) {
        int index = -1;
        for (Unit<K, V> unit : units) {
            if (unit.folded) { //折叠
                index++;
                if (index == position) {
                    return unit.group;
                }
                continue;
            } else { //展开
                index++;// group itself
                if (index == position) {
                    return unit.group;
                }
            }
            index += unit.children.size();
            if (position <= index) {
                int p = unit.children.size() -1 - (index - position);
                return unit.children.get(p);
            }
        }
        return null;
    }

    /**
     * 返回 position 对应的 Unit
     */
    protected Unit<K, V> getUnitAt(int position) {
        int index = -1;
        for (Unit<K, V> unit : units) {
            int size = unit.folded ? 1 : unit.children.size() + 1;
            index += size;
            if (position <= index) {
                return unit;
            }
        }
        return null;
    }

    /**
     * expand or collapse a group
     */
    public void toggleGroup(BaseFoldableViewHolder groupHolder) {
        if (groupHolder instanceof GroupViewHolder) {
            // The group row is the first row of its unit, so its children start at the next
            // adapter position.
            Unit<K, V> unit = getUnitAt(groupHolder.getAdapterPosition());
            unit.folded = !unit.folded;
            // Reset before notifying, so the RecyclerView reads the new size.
            cachedCount = 0;
            if (unit.folded) {
                notifyItemRangeRemoved(groupHolder.getAdapterPosition() + 1, unit.children.size());
            } else {
                notifyItemRangeInserted(groupHolder.getAdapterPosition() + 1, unit.children.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Changes made to units or children outside toggleGroup need invalidateCount, or the old
        // total is returned.
        if (cachedCount == 0) {
            int count = 0;
            for (Unit<K, V> unit : units) {
                count += unit.folded ? 1 : unit.children.size() + 1;
            }
            cachedCount = count;
        }
        return cachedCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem; out-of-range positions also return 0.
        int index = -1;
        for (Unit<K, V> unit : units) {
            if (unit.folded) { //折叠
                index++;
                if (index == position) {
                    return 0;
                }
                continue;
            } else { //展开
                index++;// group itself
                if (index == position) {
                    return 0;
                }
            }
            index += unit.children.size();
            if (position <= index) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports getLayoutPosition at click time rather than the position bound here.
                    itemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }
                // Returning true consumes the long click even when no listener is set.
                return true;
            }
        });

        bindItem((BaseFoldableViewHolder) viewHolder, position);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new GroupViewHolder(LayoutInflater.from(context).inflate(groupLayoutRes,
                    viewGroup, false));
        } else {
            return new ChildViewHolder(LayoutInflater.from(context).inflate(childLayoutRes,
                    viewGroup, false));
        }
    }

    public abstract void bindItem(BaseFoldableViewHolder holder, int pos);

    protected static class ChildViewHolder extends BaseFoldableViewHolder {
        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    protected static class GroupViewHolder extends BaseFoldableViewHolder {
        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void invalidateCount() {
        this.cachedCount = 0;
    }

    /**
     * findView caches each found view by id in a SparseArray; an id that finds nothing stores null
     * and is looked up again on the next call.
     */
    protected abstract static class BaseFoldableViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views = new SparseArray<>();
        View itemView;

        public BaseFoldableViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }

    public static class Unit<K, V> {
        public K group;
        public List<V> children;
        /**
         * Units start folded, so only group rows show until toggleGroup opens them.
         */
        public boolean folded = true;

        public Unit(K group, List<V> children) {
            this.group = group;
            if (children == null) {
                children = new ArrayList<>();
            }
            this.children = children;
        }

        /**
         * Equality and hashCode depend only on group; children and folded are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Unit<?, ?> unit = (Unit<?, ?>) o;
            return Objects.equals(group, unit.group);
        }

        @Override
        public int hashCode() {
            return Objects.hash(group);
        }

        @Override
        public String toString() {
            return "Unit{" +
                    "group=" + group +
                    ", children=" + children +
                    ", folded=" + folded +
                    '}';
        }
    }


    public void setOnItemClickListener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
