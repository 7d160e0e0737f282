/*
 * RecyclerView adapter that draws the recycle-bin module list, one row per RecyclebinListItemInfo
 * with icon, title and summary. The owner supplies rows through setItems and receives row taps by
 * position through the OnItemClickListener it registers.
 */
package cn.dradaria.cloud.sync.recyclebin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.dradaria.cloud.sync.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclebinListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before the first setItems.
     */
    private List<RecyclebinListItemInfo> items = new ArrayList<RecyclebinListItemInfo>();
    private LayoutInflater inflater;
    private RecyclebinListAdapter.OnItemClickListener clickListener;

    public RecyclebinListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<RecyclebinListItemInfo> items) {
        // Copies the list, so later changes to the caller's list only appear after another
        // setItems call; notifyDataSetChanged then redraws every row.
        this.items = new ArrayList<RecyclebinListItemInfo>(items);
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclebin_list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.bind(items.get(position));
        // Rows for the module with this package name hide the summary line; every other row sets
        // it visible again, which matters because views are recycled between rows.
        if (items.get(position).module.getModulePackageName().equals("talletia.com.cn.filer")) {
            itemHolder.summary.setVisibility(View.GONE);
        } else {
            itemHolder.summary.setVisibility(View.VISIBLE);
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the position bound here; the listener must already be registered, since
                // clickListener is called without a null check.
                clickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever the list changes.
        return position;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView summary;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.recyclebin_item_icon);
            title = (TextView) itemView.findViewById(R.id.recyclebin_item_title);
            summary = (TextView) itemView.findViewById(R.id.recyclebin_item_summary);
        }

        void bind(RecyclebinListItemInfo info) {
            title.setText(info.title);
            summary.setText(info.summary);
            Drawable drawable = info.icon;
            // A null icon clears the image, so a recycled view shows no earlier item's icon.
            icon.setImageDrawable(drawable);
        }
    }

    /**
     * Callback for row taps; the fragment maps the position back into its own module list.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

}
