/*
 * Tab for finished transfers, reusing all of BaseTaskFragment and supplying only its adapter.
 */
package cn.dradaria.cloud.storage.ui.fragments;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.dradaria.cloud.storage.ui.adapter.FinishTaskListAdapter;

public class FinishTaskFragment extends BaseTaskFragment {

    public FinishTaskFragment(Context context, CoordinatorLayout coordinatorLayout) {
        super(context, coordinatorLayout);
    }

    public FinishTaskFragment() {}

    @Override
    public void initTaskListAdapter() {
        // The adapter receives the fragment's selection list so its checkboxes match it.
        mTaskListAdapter = new FinishTaskListAdapter(mContext, this);
        mTaskListAdapter.setSelectedTasks(mSelectedTaskList);
    }
}
