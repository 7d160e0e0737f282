package com.section.sectionadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the section adapter library's SectionedRecyclerViewAdapter: shows its sections in the
 * order added, each as its header row then its item rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Map<String, StatelessSection> sections = new LinkedHashMap<>();

    public void addSection(String tag, StatelessSection section) {
        sections.put(tag, section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    private List<StatelessSection> list() {
        return new ArrayList<>(sections.values());
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection s : sections.values()) count += (s.headerResourceId != 0 ? 1 : 0) + s.getContentItemsTotal();
        return count;
    }

    /** Type 2n is section n's header, 2n + 1 its items; row is set to the position within them. */
    private int locate(int position, int[] row) {
        List<StatelessSection> all = list();
        for (int n = 0; n < all.size(); n++) {
            StatelessSection s = all.get(n);
            if (s.headerResourceId != 0) {
                if (position == 0) return 2 * n;
                position--;
            }
            if (position < s.getContentItemsTotal()) {
                row[0] = position;
                return 2 * n + 1;
            }
            position -= s.getContentItemsTotal();
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position, new int[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection s = list().get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? s.headerResourceId : s.itemResourceId, parent, false);
        return header ? s.getHeaderViewHolder(view) : s.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = new int[1];
        int type = locate(position, row);
        StatelessSection s = list().get(type / 2);
        if (type % 2 == 0) s.onBindHeaderViewHolder(holder);
        else s.onBindItemViewHolder(holder, row[0]);
    }
}
