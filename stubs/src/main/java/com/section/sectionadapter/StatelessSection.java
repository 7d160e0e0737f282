package com.section.sectionadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the section adapter library's StatelessSection: a header row (when it has a header
 * layout) and a number of item rows in a SectionedRecyclerViewAdapter.
 */
public abstract class StatelessSection {
    private static final AtomicInteger NEXT_TAG = new AtomicInteger();
    final int headerResourceId;
    final int itemResourceId;
    private final String tag = "section" + NEXT_TAG.incrementAndGet();

    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public String getSectionTag() {
        return tag;
    }

    /** The number of item rows. */
    public int getContentItemsTotal() {
        return 0;
    }

    /** The header row's holder. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("This section has no header holder");
    }

    /** An item row's holder. */
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        throw new UnsupportedOperationException("This section has no item holder");
    }

    /** Binds the header row. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Binds item row position (within the section). */
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
