/*
 * Fills the base task-list fragment with a RunningTaskListAdapter built from the fragment's
 * context and the fragment itself, then gives that adapter the fragment's selected-task list;
 * everything else comes from BaseTaskFragment.
 */
package cn.dradaria.cloud.storage.ui.fragments;

import android.content.Context;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.dradaria.cloud.storage.ui.adapter.RunningTaskListAdapter;

/***
 * @description 正在进行的任务列表
 */
public class RunningTaskFragment extends BaseTaskFragment {

    public RunningTaskFragment() {
        super();
    }

    public RunningTaskFragment(Context context, CoordinatorLayout containerView) {
        super(context, containerView);
    }

    @Override
    public void initTaskListAdapter() {
        mTaskListAdapter = new RunningTaskListAdapter(mContext, this);
        mTaskListAdapter.setSelectedTasks(mSelectedTaskList);
    }

}
