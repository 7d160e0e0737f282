/*
 * Swaps the list that the androidx ListFragment creates for the mifavor widget ListView, after
 * super.onCreateView has inflated the root. The replacement keeps the same id and the original
 * layout params, so code that finds android.R.id.list gets the replacement.
 */
package com.talletia.mifavor.androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListFragment extends androidx.fragment.app.ListFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ListView originListView = rootView.findViewById(android.R.id.list);
        if (originListView != null) {
            ViewGroup parent = (ViewGroup) originListView.getParent();
            if (parent != null) {
                // 用自定义的ListView替换默认的列表
                com.talletia.mifavor.widget.ListView mVListview = new com.talletia.mifavor.widget.ListView(requireContext());
                mVListview.setId(android.R.id.list);
                mVListview.setDrawSelectorOnTop(false);
                // The old view is removed before the new one is added, so the parent does not hold
                // two children with the list id at once.
                parent.removeView(originListView);
                parent.addView(mVListview, originListView.getLayoutParams());
            }
        }
        return rootView;
    }
}
