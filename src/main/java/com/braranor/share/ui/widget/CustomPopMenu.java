/*
 * Wraps a ListView supplied by the caller and passes item-click listeners straight to it.
 */
package com.braranor.share.ui.widget;

import android.widget.AdapterView;
import android.widget.ListView;

public class CustomPopMenu {

    private ListView listView;

    public CustomPopMenu(ListView listView) {
        this.listView = listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
