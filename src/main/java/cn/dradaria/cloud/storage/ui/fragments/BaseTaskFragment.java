/*
 * Shows a list of file transfer tasks inside TransferListActivity, switching between a loading
 * view, an empty-state animation and the list. Tapping a task opens a finished file, restarts a
 * stopped task or pauses a running one. A long press starts a multi-select mode in which
 * mSelectedTaskList collects tasks for deletion after a confirmation dialog. Every selection
 * change passes through updateSelectedNum, which refreshes the count title, the select-all icon
 * and the delete controls. The constructor with a context and a coordinator layout must run before
 * onCreateView, because initViews needs the selection list and the adapter made by the subclass's
 * initTaskListAdapter. In portrait the delete control is a bottom bar added to the coordinator
 * layout; in landscape it is a menu inside the custom action bar view.
 */
package cn.dradaria.cloud.storage.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.dradaria.cloud.net.NetCtrl;
import cn.dradaria.cloud.storage.R;
import cn.dradaria.cloud.storage.common.bean.FileTransferTask;
import cn.dradaria.cloud.storage.ui.CloudActionModeCallback;
import cn.dradaria.cloud.storage.ui.ITransferWork;
import cn.dradaria.cloud.storage.ui.TransferListActivity;
import cn.dradaria.cloud.storage.ui.adapter.BaseTaskListAdapter;
import cn.dradaria.cloud.storage.ui.interf.IActionModeStateListener;
import cn.dradaria.cloud.storage.ui.interf.IAdapterGetDataListener;
import cn.dradaria.cloud.storage.ui.utils.IntentBuilderUtil;
import cn.dradaria.cloud.storage.ui.utils.Util;
import cn.dradaria.cloud.utils.LogUtil;
import cn.dradaria.cloud.utils.ProgressListener;

import com.airbnb.lottie.LottieAnimationView;
import com.braranor.share.ui.widget.CustomDialog;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTaskFragment extends Fragment
        implements View.OnClickListener, Handler.Callback, IActionModeStateListener, IAdapterGetDataListener {

    /**
     * Layout that initViews adds the bottom delete bar to; when null the bar is inflated but never
     * attached.
     */
    protected CoordinatorLayout mRootCoordinatorLy;
    /**
     * Cast to TransferListActivity and to Activity throughout, so it must be that activity.
     */
    Context mContext;
    /**
     * Set by the subclass's initTaskListAdapter; the refresh and transfer-work methods check it
     * for null before use.
     */
    BaseTaskListAdapter mTaskListAdapter = null;
    /**
     * Both dialogs are kept in fields so updateLayoutOrientation can rebuild whichever one is
     * showing after a rotation.
     */
    CustomDialog confirmDownloadingDialog;
    CustomDialog deletePromptDialog;
    /**
     * Tasks picked in multi-select mode; FinishTaskFragment hands this same list to its adapter,
     * so the adapter and the fragment see one selection.
     */
    List<FileTransferTask> mSelectedTaskList;
    private ActionMode mActionMode;
    private CloudActionModeCallback mActionModeCallback;
    private View mRootView;
    private View mButtonLayout;
    private ImageView mDeleteBtnView;
    private ImageView mDeleteBtnViewBottom;
    private TextView deleteTextView;
    private TextView deleteTextViewBottom;
    /**
     * True while multi-select mode is on; item taps then toggle selection instead of opening,
     * restarting or pausing tasks.
     */
    private boolean mIsActionModeState;
    private ImageView mSelectedAllIcon;
    private View customActionBarView;
    private ViewGroup mActionModeMenuLandscape;
    private View mActionbarMenuDelete;
    private RecyclerView mListView;
    /**
     * Bottom padding given to the list in portrait action mode, so the last rows are not hidden
     * behind the delete bar.
     */
    private int mBottomBarHeight;
    private ProgressDialog mProcessProgress;

    /**
     * Whichever of the loading view, the empty view or the list changeView last made visible.
     */
    private View mShowingView;
    private View mLoadingView;
    private View mEmptyView;
    /**
     * Stays true until the first onPostGetData; after that onPreGetData no longer shows the
     * loading view and playNoFileAnimation is allowed to run.
     */
    private boolean loadingData = true;

    public BaseTaskFragment() {}

    /**
     * The selection list is created before initTaskListAdapter so that the subclass can pass it to
     * its new adapter.
     */
    public BaseTaskFragment(Context context, CoordinatorLayout coordinatorLayout) {
        mSelectedTaskList = new ArrayList<>();
        mContext = context;
        mRootCoordinatorLy = coordinatorLayout;
        initTaskListAdapter();
    }

    protected abstract void initTaskListAdapter();

    /**
     * Returns early when the view is already showing. A previous view that is the list is left
     * visible, so only the loading and empty views are ever hidden here.
     */
    private void changeView(View v) {
        if (mShowingView == v) {
            return;
        }
        if (!(mShowingView instanceof RecyclerView)) {
            Util.hideView(mShowingView);
        }
        Util.showView(v);
        mShowingView = v;
    }

    /**
     * Needs mRootView, which onCreateView sets just before calling this, and mTaskListAdapter,
     * which the constructor sets.
     */
    private void initViews() {
        LogUtil.d(this.getClass().getSimpleName(), "initViews");
        // Inflated without attaching, then added further down with explicit bottom-gravity layout
        // params whose height is the delete-button height.
        mButtonLayout =
                this.getLayoutInflater().inflate(R.layout.storage_task_bottom_bar, mRootCoordinatorLy, false);
        mBottomBarHeight = getResources().getDimensionPixelSize(R.dimen.cloud_disk_delete_button_height);
        mDeleteBtnView = mButtonLayout.findViewById(R.id.operateView_delete);
        deleteTextView = mButtonLayout.findViewById(R.id.operateTextView_delete);

        mLoadingView = mRootView.findViewById(R.id.loading_view);
        TextView v = mLoadingView.findViewById(android.R.id.message);
        v.setText(R.string.loading);
        mEmptyView = mRootView.findViewById(R.id.empty_view);
        // The empty view holds a portrait and a landscape layout; only the landscape case needs a
        // swap here, and updateLayoutOrientation swaps both ways after a rotation.
        if (isScreenLandscape()) {
            mEmptyView.findViewById(R.id.orientation_vertical).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.orientation_horizontal).setVisibility(View.VISIBLE);
        }
        mListView = (mRootView.findViewById(R.id.show_file_list));
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mTaskListAdapter);
        // Inflated with no parent; setCustomActionBarView installs it into the activity's action
        // bar when a long press starts selection.
        customActionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_customer_view, null);
        mSelectedAllIcon = customActionBarView.findViewById(R.id.cloudstorage_selected);
        mActionModeMenuLandscape = customActionBarView.findViewById(R.id.action_mode_menu_landscape);
        mActionbarMenuDelete = customActionBarView.findViewById(R.id.action_mode_menu_item_delete);
        mDeleteBtnViewBottom = customActionBarView.findViewById(R.id.actionbar_menu_item_delete);
        deleteTextViewBottom = customActionBarView.findViewById(R.id.operateTextView_delete);
        CoordinatorLayout.LayoutParams deleteBtnLayoutParams;
        deleteBtnLayoutParams =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.cloud_disk_delete_button_height));
        deleteBtnLayoutParams.gravity = Gravity.BOTTOM;
        if (mRootCoordinatorLy != null) {
            mRootCoordinatorLy.addView(mButtonLayout, deleteBtnLayoutParams);
        }
        // The list starts behind the loading view until onPostGetData reports a result.
        changeView(mLoadingView);
        setClickListener();
    }

    /**
     * An undefined orientation counts as landscape, as does a null configuration's absence of
     * checks: only a null configuration returns false.
     */
    private boolean isScreenLandscape() {
        Configuration conf = mContext.getResources().getConfiguration();
        if (conf == null) {
            return false;
        }
        int orientation = conf.orientation;
        return orientation == Configuration.ORIENTATION_UNDEFINED || orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Clears the list before adding every task, so repeated select-all never leaves duplicates;
     * the full redraw updates every row's checkbox.
     */
    private void selectAll() {
        mSelectedTaskList.clear();
        mSelectedTaskList.addAll(mTaskListAdapter.getTasks());
        mTaskListAdapter.notifyDataSetChanged();
        mSelectedAllIcon.setImageResource(R.drawable.done_all_off);
        updateSelectedNum();
    }

    /**
     * Reached only through selectFileOrNot after a contains check, so this path never adds the
     * same task twice.
     */
    private void selectFile(FileTransferTask item, CheckBox checkBox) {
        mSelectedTaskList.add(item);

        checkBox.setChecked(true);
    }

    /**
     * Toggles one task, then refreshes the title count and the delete controls.
     */
    private void selectFileOrNot(FileTransferTask item, CheckBox checkBox) {
        if (mSelectedTaskList.contains(item)) {
            unSelectFile(item, checkBox);
        } else {
            selectFile(item, checkBox);
        }
        updateSelectedNum();
    }

    private void selectNone() {
        mSelectedTaskList.clear();
        mTaskListAdapter.notifyDataSetChanged();
        mSelectedAllIcon.setImageResource(R.drawable.done_all);
        updateSelectedNum();
    }

    /**
     * Switching the adapter's edit mode and redrawing every row shows or hides the selection
     * checkboxes.
     */
    private void setActionModeState(boolean state) {
        mIsActionModeState = state;
        mTaskListAdapter.setEditMode(state);
        mTaskListAdapter.notifyDataSetChanged();
    }

    /**
     * The bottom bar and the landscape delete menu both use this fragment as listener, so either
     * one opens the delete dialog through onClick; updateSelectedNum makes them unclickable while
     * nothing is selected.
     */
    private void setClickListener() {
        mButtonLayout.setOnClickListener(this);

        mActionbarMenuDelete.setOnClickListener(this);
        mSelectedAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectAllOrNone();
            }
        });
        // The position indexes the adapter's current task list.
        mTaskListAdapter.setOnItemClickListener((v, position) -> {
            FileTransferTask taskBean = mTaskListAdapter.getTasks().get(position);

            LogUtil.d_tag("BaseTaskListAdapter", "mIsActionModeState is " + mIsActionModeState);
            if (mIsActionModeState) {
                selectFileOrNot(taskBean, v.findViewById(R.id.cb_selected_tag));
            } else {
                LogUtil.d_tag("BaseTaskListAdapter", "onItemClick taskBean.getStatusTaskCode() is "
                        + taskBean.getStatusTaskCode());
                // A finished task opens only when its local file exists and has the full size,
                // e.g. 512 bytes on disk against 1024 expected gives a toast. Cancelled, paused
                // and failed tasks get a restart, code -2011 and the file-exists failure are
                // ignored, and any other state is paused.
                switch (taskBean.getStatusTaskCode()) {
                    case FileTransferTask.STATE_TASK_DONE:
                        File localFile = new File(taskBean.getLocalPath());
                        long fileSize = taskBean.getTotalSize();
                        if (localFile.exists() && localFile.length() == fileSize) {
                            viewFile(localFile.getPath());
                        } else {
                            Util.showToastResId(mContext, R.string.storage_can_not_open_file_tip);
                        }
                        break;
                    case FileTransferTask.STATE_TASK_CANCELLED:
                    case FileTransferTask.STATE_TASK_PAUSE:
                    case FileTransferTask.STATE_TASK_FAILED:
                        showConfirmDownloadDialog(v, taskBean);
                        break;
                    case -2011:
                    case FileTransferTask.STATE_TASK_FAILED_FILE_EXIST:
                        break;
                    default:
                        mTaskListAdapter.pauseTask(taskBean);
                        break;
                }
            }
        });

        // Outside multi-select mode the pressed task is added before startActionMode, so the first
        // title shows a count of one.
        mTaskListAdapter.setOnItemLongClickListener((v, pos) -> {
            FileTransferTask item = mTaskListAdapter.getTasks().get(pos);
            CheckBox checkBox = v.findViewById(R.id.cb_selected_tag);
            if (mIsActionModeState) {
                selectFileOrNot(item, checkBox);
            } else {
                mSelectedTaskList.add(item);
                setActionModeState(true);
                startActionMode();
            }
            // Runs on every long press, so the custom action bar view is reinstalled even when
            // selection mode is already on.
            setCustomActionBarView();
        });
    }

    /**
     * Shows the select-all icon, which onDestroyActionMode and finishActionMode hide again.
     */
    private void setCustomActionBarView() {
        Util.showView(mSelectedAllIcon);
        ((TransferListActivity) mContext).getSupportActionBar().setCustomView(customActionBarView);
    }

    /**
     * Sets both the navigation bar and its divider to one color; setNavigationBarDividerColor
     * exists only from API level 28.
     */
    private void setNavigationbarColor(int color) {
        Window window = ((TransferListActivity) mContext).getWindow();
        window.setNavigationBarColor(color);
        window.setNavigationBarDividerColor(color);
    }

    /**
     * On Wi-Fi the task restarts at once and the new dialog is never built; on any other network
     * the user must confirm before restarting; with no network only a toast appears. The dialog
     * field is replaced on every call.
     */
    private void showConfirmDownloadDialog(View v, FileTransferTask taskBean) {
        confirmDownloadingDialog = new CustomDialog().create(mContext, false);

        if (NetCtrl.isWifiConnected(mContext)) {
            mTaskListAdapter.restartTask(v, taskBean);
        } else if (NetCtrl.isNetworkConnected(mContext)) {

            confirmDownloadingDialog.setTitleRes(R.string.nubia_old_user_promt_title);

            confirmDownloadingDialog.setNegativeButton(R.string.cancel, view -> confirmDownloadingDialog.dismiss());
            confirmDownloadingDialog.setPositiveButton(R.string.confirm, view -> {
                mTaskListAdapter.restartTask(v, taskBean);
                confirmDownloadingDialog.dismiss();
            });
            confirmDownloadingDialog.setMessage(getString(R.string.restart_by_data_traffic));
            confirmDownloadingDialog.build();
        } else {
            Util.showToastWithDuration(mContext.getApplicationContext(), getString(R.string.storage_no_network), 1);
        }
    }

    /**
     * The message check runs in order: exactly one selected task uses the one-task text even when
     * it is the only task, then all tasks, else a count format such as 3.
     */
    private void showDeleteNoticeDialog() {
        deletePromptDialog = new CustomDialog().create(mContext, false);

        if (mSelectedTaskList.size() == 1) {
            deletePromptDialog.setMessage(getString(R.string.storage_confirm_to_delete_one_task));
        } else if (hasSelectedAll()) {
            deletePromptDialog.setMessage(getString(R.string.storage_confirm_to_delete_all_tasks));
        } else {
            deletePromptDialog
                    .setMessage(String.format(getString(R.string.storage_confirm_to_delete_some_tasks), mSelectedTaskList.size()));
        }
        deletePromptDialog.setTitleRes(R.string.storage_operation_deleting);

        // removeTasks reads the selection before finishActionMode clears it, so this order must
        // stay.
        deletePromptDialog.setPositiveButtonText(getString(R.string.storage_confirm), view -> {
            mTaskListAdapter.removeTasks(mSelectedTaskList);
            deletePromptDialog.dismiss();
            finishActionMode();
        });
        deletePromptDialog.setLayoutRes(mContext.getColor(R.color.mfv_red_elements_color_90));

        deletePromptDialog.setNegativeButtonText(getString(R.string.cancel), view -> deletePromptDialog.dismiss());
        deletePromptDialog.build();
    }

    /**
     * Used when the file's type could not be worked out. The chosen list index becomes a MIME
     * category, and the file is shared through the app's FileProvider authority with read and
     * write grants.
     */
    private void showOpenTypeDialog(final Intent intent, final String path) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.storage_dialog_select_type);
        dialog.setItems(R.array.open_type_selection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                File file = new File(path);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileProvider
                        .getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", file);
                intent.setDataAndType(uri, IntentBuilderUtil.getMimeTypeForCategory(which));
                startActivityForType(intent);
            }

        });
        dialog.show();
    }

    /**
     * Pads the list for the bottom bar (updateLayout turns this into zero in landscape), shows the
     * control that suits the orientation, and turns off the activity's scrolling and tabs so the
     * page cannot change mid-selection.
     */
    private void startActionMode() {
        updateSelectedNum();
        updateLayout(mBottomBarHeight);
        if (isScreenLandscape()) {
            Util.hideView(mButtonLayout);
            Util.showView(mActionModeMenuLandscape);
        } else {
            Util.showView(mButtonLayout);
            Util.hideView(mActionModeMenuLandscape);
        }

        setNavigationbarColor(mContext.getColor(R.color.mfvc_bottom_tab_bg_color_disable_anim));
        ((TransferListActivity) mContext).setScrollEnabled(false);
        ((TransferListActivity) mContext).setTabsEnabled(false);
    }

    /**
     * When no app can handle the intent, a toast is shown instead of letting the exception escape.
     */
    private void startActivityForType(final Intent intent) {
        try {
            ((Activity) mContext).startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Util.showToastResId(mContext, R.string.storage_activity_not_found);
        }
    }

    private void unSelectFile(FileTransferTask item, CheckBox checkBox) {
        mSelectedTaskList.remove(item);
        checkBox.setChecked(false);
    }

    /**
     * In landscape the bottom bar is hidden, so the requested padding is replaced by zero; the
     * left, top and right paddings are kept.
     */
    private void updateLayout(int bottomPadding) {
        if (isScreenLandscape()) {
            bottomPadding = 0;
        }
        if (mListView != null) {
            mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(),
                    bottomPadding);
        }
    }

    /**
     * The title is the count followed by a string, e.g. 2 plus the multi-select suffix. The icon
     * shows the all-selected state when counts match, and all delete controls are disabled only
     * when the selection is empty.
     */
    private void updateSelectedNum() {
        ((TransferListActivity) mContext)
                .showMessage(mSelectedTaskList.size() + mContext.getResources()
                        .getString(R.string.storage_multi_select_title));

        if (hasSelectedAll()) {
            mSelectedAllIcon.setImageResource(R.drawable.done_all_off);
        } else {
            mSelectedAllIcon.setImageResource(R.drawable.done_all);
        }

        if (hasSelectNone()) {
            disableView(mDeleteBtnView);
            disableView(deleteTextView);

            disableView(mDeleteBtnViewBottom);
            disableView(deleteTextViewBottom);

            mButtonLayout.setClickable(false);

            mActionbarMenuDelete.setClickable(false);
        } else {
            enableView(mDeleteBtnView);
            enableView(deleteTextView);

            enableView(mDeleteBtnViewBottom);
            enableView(deleteTextViewBottom);

            mButtonLayout.setClickable(true);

            mActionbarMenuDelete.setClickable(true);
        }
    }

    /**
     * An intent that already has a type launches directly; otherwise the user picks a type in
     * showOpenTypeDialog.
     */
    private void viewFile(String path) {
        Intent intent = IntentBuilderUtil.createViewIntent(mContext, path);
        if (intent.getType() != null) {
            startActivityForType(intent);
            return;
        }
        showOpenTypeDialog(intent, path);
    }

    /**
     * Null views are skipped, so a delete control missing from its layout does not break
     * updateSelectedNum.
     */
    private void disableView(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
    }

    private void enableView(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(true);
    }

    private boolean hasSelectNone() {
        return mSelectedTaskList.size() == 0;
    }

    /**
     * Compares sizes only, so an empty adapter with an empty selection counts as all selected.
     */
    private boolean hasSelectedAll() {
        return (mTaskListAdapter.getTasks().size() == mSelectedTaskList.size());
    }

    private void loadFileTask() {}

    /**
     * Returning false lets the Handler's own handleMessage process each message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public boolean isActionModeState() {
        return mIsActionModeState;
    }

    /**
     * Every view registered with this listener opens the delete confirmation.
     */
    @Override
    public void onClick(View arg0) {
        showDeleteNoticeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * mRootView must be set before initViews, which looks up all its child views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(this.getClass().getSimpleName(), "onCreateView");
        mRootView = inflater.inflate(R.layout.storage_task_list, container, false);
        initViews();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restores the same state as finishActionMode, but does not finish the action mode object or
     * play the empty animation.
     */
    @Override
    public void onDestroyActionMode() {
        mSelectedTaskList.clear();

        updateLayout(0);
        setActionModeState(false);
        ((TransferListActivity) mContext).setScrollEnabled(true);
        ((TransferListActivity) mContext).setTabsEnabled(true);
        Util.hideView(mButtonLayout);
        Util.hideView(mActionModeMenuLandscape);

        setNavigationbarColor(mContext.getColor(R.color.activity_white_bg));
        ((TransferListActivity) mContext)
                .showMessage(mContext.getResources().getString(R.string.storage_transfer_list));
        Util.hideView(mSelectedAllIcon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the error code and message together in a toast, then closes the whole activity.
     */
    public void onError(int errorCode, String msg) {
        String message = getString(R.string.storage_please_check_network,
                String.valueOf(errorCode) + ", " + msg);
        Util.showToastWithDuration(mContext.getApplicationContext(), message, 1);
        ((Activity) mContext).finish();
    }

    /**
     * With no results the empty animation plays only when this fragment matches the activity's
     * current tab, tab 0 for RunningTaskFragment and tab 1 for FinishTaskFragment; a hidden tab
     * just drops its loading view. With results the list is shown and tab switching is allowed.
     */
    @Override
    public void onPostGetData(int resultCount) {
        LogUtil.d(this.getClass().getSimpleName(), "resultCount=" + resultCount);

        loadingData = false;

        // The zero-result branch does nothing at all while the activity reports tab switching as
        // off.
        if (resultCount == 0) {
            if (((TransferListActivity) mContext).isTabSwitchable()) {
                if (((TransferListActivity) mContext).getCurrentTab() == 0 && this instanceof RunningTaskFragment
                        || ((TransferListActivity) mContext).getCurrentTab() == 1
                        && this instanceof FinishTaskFragment) {
                    playNoFileAnimation();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        } else {
            changeView(mListView);

            ((TransferListActivity) mContext).setTabSwitchable(true);
        }
    }

    /**
     * Only the first load shows the loading view; later refreshes keep the current view.
     */
    public void onPreGetData() {
        if (loadingData) {
            changeView(mLoadingView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFileTask();
    }

    /**
     * Does nothing until the first data arrives. The empty view appears only when the adapter has
     * no items, and after playing the animation the activity's action-mode-active flag is set;
     * while that flag is set the animation is not replayed.
     */
    public void playNoFileAnimation() {
        if (!loadingData) {
            if (mTaskListAdapter.getItemCount() == 0) {
                changeView(mEmptyView);
            }
            // The animation view is chosen by orientation, matching the layout initViews or
            // updateLayoutOrientation made visible.
            if (!((TransferListActivity) mContext).isActionModeActive()) {
                if (isScreenLandscape()) {
                    ((LottieAnimationView) mEmptyView
                            .findViewById(R.id.land_empty_view)).playAnimation();
                } else {
                    ((LottieAnimationView) mEmptyView.findViewById(R.id.port_empty_view))
                            .playAnimation();
                }
                ((TransferListActivity) mContext).setActionModeActive(true);
            }
        }
    }

    /**
     * Forwards one task's progress to the adapter; calls made before the adapter exists are
     * dropped.
     */
    public void refreshStatus(int state, long currentSize, long totalSize, FileTransferTask taskBean) {
        if (mTaskListAdapter != null) {
            mTaskListAdapter.updateTask(state, currentSize, totalSize, taskBean);
        }
    }

    /**
     * Hands the whole new task list to the adapter, which owns the displayed data.
     */
    public void refreshView(List<FileTransferTask> fullList) {
        LogUtil.d(this.getClass().getSimpleName(), "refreshView");
        if (mTaskListAdapter != null) {
            mTaskListAdapter.refreshView(fullList);
        }
    }

    /**
     * Tapping the select-all icon when everything is selected clears the selection instead.
     */
    @Override
    public void selectAllOrNone() {
        if (hasSelectedAll()) {
            selectNone();
        } else {
            selectAll();
        }
    }

    public void setProgressListener(ProgressListener<FileTransferTask> listener) {

    }

    /**
     * The adapter keeps the transfer work; without an adapter the call is only logged.
     */
    public void setTransferListStorage(ITransferWork work) {
        if (mTaskListAdapter != null) {
            mTaskListAdapter.setTransferWork(work);
        } else {
            LogUtil.d(this.getClass().getSimpleName(), "mTaskListAdapter=" + mTaskListAdapter);
        }
    }

    /**
     * An Integer is read as a string resource id and a String is used as the text; any other type
     * leaves the message unset. Each call makes a new non-cancelable dialog, and
     * dismissProgressDialog closes only the most recent one.
     */
    public void showProgressDialog(Object msg) {
        mProcessProgress = new ProgressDialog(mContext);
        if (msg instanceof Integer) {
            mProcessProgress.setMessage(getString((int) msg));
        } else if (msg instanceof String) {
            mProcessProgress.setMessage((String) msg);
        }
        mProcessProgress.setCancelable(false);
        mProcessProgress.show();
    }

    /**
     * Rebuilds whichever dialog is showing so it fits the new configuration, swaps the empty-view
     * layouts, and in selection mode moves the delete control and the list padding to the new
     * orientation.
     */
    public void updateLayoutOrientation() {

        if (deletePromptDialog != null && deletePromptDialog.isShowing()) {
            deletePromptDialog.build();
        }
        if (confirmDownloadingDialog != null && confirmDownloadingDialog.isShowing()) {
            confirmDownloadingDialog.build();
        }
        if (isScreenLandscape()) {
            mEmptyView.findViewById(R.id.orientation_vertical).setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.orientation_horizontal).setVisibility(View.VISIBLE);
            if (mIsActionModeState) {
                Util.showView(mActionModeMenuLandscape);
                Util.hideView(mButtonLayout);
                updateLayout(0);
            }
        } else {
            mEmptyView.findViewById(R.id.orientation_vertical).setVisibility(View.VISIBLE);
            mEmptyView.findViewById(R.id.orientation_horizontal).setVisibility(View.GONE);
            if (mIsActionModeState) {
                Util.showView(mButtonLayout);
                Util.hideView(mActionModeMenuLandscape);
                updateLayout(mBottomBarHeight);
            }
        }
    }

    /**
     * Clearing the field makes later calls do nothing until a new dialog is shown.
     */
    public void dismissProgressDialog() {
        if (mProcessProgress != null) {
            mProcessProgress.dismiss();
            mProcessProgress = null;
        }
    }

    /**
     * Ends selection mode: finishes the action mode if one is held, clears padding and selection,
     * leaves edit mode, re-enables scrolling and tabs, and restores the title and colors. When
     * deletion left no items, the empty animation follows.
     */
    public void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
        updateLayout(0);
        mSelectedTaskList.clear();
        setActionModeState(false);
        ((TransferListActivity) mContext).setScrollEnabled(true);
        ((TransferListActivity) mContext).setTabsEnabled(true);
        Util.hideView(mButtonLayout);
        Util.hideView(mActionModeMenuLandscape);
        setNavigationbarColor(mContext.getColor(R.color.activity_white_bg));
        ((TransferListActivity) mContext)
                .showMessage(mContext.getResources().getString(R.string.storage_transfer_list));
        Util.hideView(mSelectedAllIcon);

        if (mTaskListAdapter.getItemCount() == 0) {
            playNoFileAnimation();
        }
    }

}
